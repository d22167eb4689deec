/*
 * Stand-in web service: contacts. ContactsList answers the contacts of the signed-in
 * parent's class, grouped as the seed orders them, without the parent himself; an unknown userid
 * gets no list.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class ContactsApi {

	private ContactsApi() {
	}

	static void register() {
		StubServer.register("ContactsList", (p, body) -> contacts(p.get("userid")));
	}

	private static String contacts(String userid) throws Exception {
		JSONObject parent = StubServer.parentById(userid);
		if (parent == null) {
			return "";
		}
		JSONArray rows = StubServer.data.getJSONObject("contacts").optJSONArray(parent.getString("ClassID"));
		JSONArray result = new JSONArray();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			if (!rows.getJSONObject(i).getString("personId").equals(parent.getString("personId"))) {
				result.put(rows.getJSONObject(i));
			}
		}
		return result.toString();
	}

}
