/*
 * Stand-in web service, sign-in: LoginParent checks the seeded accounts.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class CoreApi {

	/** Fields of a seeded parent that the sign-in answer carries. */
	private static final String[] LOGIN_FIELDS = { "userid", "personId", "ParentName", "babyID", "Relation", "headImg",
			"birthday", "signature", "schoolName", "ClassID", "integral", "isUpdate" };

	private CoreApi() {
	}

	static void register() {
		StubServer.register("LoginParent", (p, body) -> login(p.get("username"), p.get("password"), p.get("clientVersion")));
	}

	private static String login(String username, String password, String clientVersion) throws Exception {
		JSONObject answer = new JSONObject();
		JSONArray parents = StubServer.data.getJSONArray("parents");
		JSONObject parent = null;
		for (int i = 0; i < parents.length(); i++) {
			if (parents.getJSONObject(i).getString("username").equals(username)) {
				parent = parents.getJSONObject(i);
			}
		}
		if (parent == null) {
			answer.put("errorcode", "0x0301");
		} else if (!parent.getString("password").equals(password)) {
			answer.put("errorcode", "0x0302");
		} else {
			answer.put("errorcode", "0x0300");
			for (String field : LOGIN_FIELDS) {
				answer.put(field, parent.opt(field));
			}
			int client;
			try {
				client = Integer.parseInt(clientVersion);
			} catch (NumberFormatException e) {
				client = 0;
			}
			answer.put("resultBuild", client < StubServer.data.getJSONObject("version").getInt("versionCode") ? "True" : "False");
		}
		return answer.toString();
	}

}
