/*
 * Stand-in web service: profile, password, feedback and help. The password and the
 * profile fields that sign-in reads (birthday, signature, headImg) live on the seeded parent; the
 * baby's profile, the feedback and the help page's address under "personal". Uploaded heads are
 * kept among the stand-in's served files.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

final class PersonalApi {

	private PersonalApi() {
	}

	static void register() {
		StubServer.register("getBaby_parentAll", (p, body) -> babyParent(p.get("userid")));
		StubServer.register("UpdatePersonInfo", (p, body) -> updatePersonInfo(p));
		StubServer.register("UpdatePassword", (p, body) -> updatePassword(p.get("userid"), p.get("oldpass"), p.get("newpass")));
		StubServer.register("suggestAdd", (p, body) -> suggestAdd(p.get("userid"), p.get("content")));
		StubServer.register("Help", (p, body) -> help(p.get("userid")));
	}

	private static JSONObject personal() throws Exception {
		return StubServer.data.getJSONObject("personal");
	}

	/** The baby of this parent, from "personal"'s babies. */
	private static JSONObject babyOf(JSONObject parent) throws Exception {
		JSONArray babies = personal().getJSONArray("babies");
		for (int i = 0; i < babies.length(); i++) {
			if (babies.getJSONObject(i).getString("babyID").equals(parent.getString("babyID"))) {
				return babies.getJSONObject(i);
			}
		}
		return new JSONObject();
	}

	private static String babyParent(String userid) throws Exception {
		JSONObject parent = StubServer.parentById(userid);
		if (parent == null) {
			return "";
		}
		JSONObject baby = babyOf(parent);
		JSONObject answer = new JSONObject();
		answer.put("babyName", baby.optString("babyName"));
		answer.put("babySex", baby.optString("babySex"));
		answer.put("babyBirthday", baby.optString("babyBirthday"));
		answer.put("babyHead", baby.optString("babyHead"));
		answer.put("parentName", parent.optString("ParentName"));
		answer.put("parentRelation", parent.optString("Relation"));
		answer.put("parentBirthday", parent.optString("birthday"));
		answer.put("parentHead", parent.optString("headImg"));
		answer.put("parentSignature", parent.optString("signature"));
		return answer.toString();
	}

	/**
	 * Heads come as Base64 pictures, the signature as Base64 text; an empty head or birthday is
	 * left as it was. The answer is the parent's new head address when it changed, else "true".
	 */
	private static String updatePersonInfo(Map<String, String> p) throws Exception {
		JSONObject parent = StubServer.parentById(p.get("userid"));
		if (parent == null) {
			return "false";
		}
		if (!isEmpty(p.get("birthday"))) {
			parent.put("birthday", p.get("birthday"));
		}
		if (p.get("signature") != null) {
			parent.put("signature", new String(Base64.getMimeDecoder().decode(p.get("signature")), StandardCharsets.UTF_8));
		}
		if (!isEmpty(p.get("babyHead"))) {
			babyOf(parent).put("babyHead", saveHead(parent.getString("babyID"), p.get("babyHead")));
		}
		if (!isEmpty(p.get("parentHead"))) {
			String url = saveHead(parent.getString("userid"), p.get("parentHead"));
			parent.put("headImg", url);
			return url;
		}
		return "true";
	}

	private static String saveHead(String owner, String base64) throws Exception {
		byte[] picture = Base64.getMimeDecoder().decode(base64);
		String name = "head-" + owner + "-" + Integer.toHexString(base64.hashCode())
				+ (picture.length > 0 && picture[0] == (byte) 0x89 ? ".png" : ".jpg");
		StubServer.files.put("/images/uploads/" + name, picture);
		return StubServer.BASE + "images/uploads/" + name;
	}

	private static String updatePassword(String userid, String oldpass, String newpass) throws Exception {
		JSONObject parent = StubServer.parentById(userid);
		if (parent == null || !parent.getString("password").equals(oldpass) || isEmpty(newpass)) {
			return "false";
		}
		parent.put("password", newpass);
		return "true";
	}

	private static String suggestAdd(String userid, String content) throws Exception {
		if (StubServer.parentById(userid) == null || isEmpty(content)) {
			return "false";
		}
		personal().getJSONArray("suggestions").put(new JSONObject().put("userid", userid).put("content", content));
		return "true";
	}

	private static String help(String userid) throws Exception {
		if (StubServer.parentById(userid) == null) {
			return "";
		}
		return new JSONObject().put("url", personal().getString("helpUrl")).toString();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

}
