/*
 * Stand-in web service: main screen's first tab and its six tiles. Data under the seed's
 * "home" key: home-school records by parent (userid), photos, class notices, lessons and weekly
 * activities by the parent's ClassID, school announcements and menus by his schoolName. A notice's
 * page, pages/article.html?type=class|school&id=..., shows that notice's title, date and content.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class HomeApi {

	/** Items a page of the paged lists. */
	static final int PAGE_SIZE = 10;

	private HomeApi() {
	}

	static void register() {
		StubServer.register("Baby_GrownRecord_List", (p, body) -> StubServer.page(
				select("gongyu", "userid", p.get("userid")), p.get("curPage"), PAGE_SIZE).toString());
		StubServer.register("Baby_GrownRecord_Operation", (p, body) -> gongyuFavorite(p));
		StubServer.register("WonderfulMoment_List_s", (p, body) -> shunjianList(p));
		StubServer.register("WonderfulMoment_Operation", (p, body) -> shunjianFavorite(p));
		StubServer.register("ArticleClass_List", (p, body) -> StubServer.page(
				select("tongzhi", "ClassID", parentField(p, "ClassID")), p.get("page"), PAGE_SIZE).toString());
		StubServer.register("ArticleSchool_List", (p, body) -> StubServer.page(
				select("gonggao", "schoolName", parentField(p, "schoolName")), p.get("curPage"), PAGE_SIZE).toString());
		StubServer.register("DayCourse_List", (p, body) -> lessions(p));
		StubServer.register("CookBook_List", (p, body) -> cookBook(p));
		StubServer.register("WeeklyActivities_List", (p, body) -> StubServer.page(
				select("huodong", "ClassID", parentField(p, "ClassID")), p.get("curPage"), PAGE_SIZE).toString());
		StubServer.register("WeeklyActivities_Details", (p, body) -> huodongDetails(p));
		StubServer.registerPage("/pages/article.html", (p, body) -> article(p.get("type"), p.get("id")));
	}

	/** A field of the parent the request's userid names, or null when there is no such parent. */
	private static String parentField(Map<String, String> p, String field) throws Exception {
		JSONObject parent = StubServer.parentById(p.get("userid"));
		return parent == null ? null : parent.optString(field);
	}

	/** The items of home's list whose field equals value, in seed order. */
	private static JSONArray select(String list, String field, String value) throws Exception {
		JSONArray items = StubServer.data.getJSONObject("home").getJSONArray(list);
		JSONArray result = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			if (value != null && value.equals(items.getJSONObject(i).optString(field))) {
				result.put(items.getJSONObject(i));
			}
		}
		return result;
	}

	private static JSONObject find(JSONArray items, String idField, String id) throws Exception {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).optString(idField).equals(id)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** The page of a class notice (type "class") or a school announcement ("school"); null when there is none. */
	private static String article(String type, String id) throws Exception {
		JSONObject home = StubServer.data.getJSONObject("home");
		JSONObject item = "class".equals(type) ? find(home.getJSONArray("tongzhi"), "articleID", id)
				: "school".equals(type) ? find(home.getJSONArray("gonggao"), "ID", id) : null;
		if (item == null) {
			return null;
		}
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + item.getString("title") + "</title></head>\n<body><h3>"
				+ item.getString("title") + "</h3><p>" + item.getString("createTime") + "</p><p>" + item.getString("content")
				+ "</p></body></html>";
	}

	/** IsFavorite is the record's state before the tap: "true" takes the favourite off, "false" puts it on. */
	private static String gongyuFavorite(Map<String, String> p) throws Exception {
		JSONObject record = find(select("gongyu", "userid", p.get("userid")), "baby_GrownRecord_ID", p.get("GrownRecordid"));
		String state = p.get("IsFavorite");
		if (record == null || !("true".equals(state) || "false".equals(state))) {
			return "false";
		}
		record.put("IsFavorite", "true".equals(state) ? "0" : "1");
		return "true";
	}

	/** The class's photos, IsHot telling whether this parent has them among his favourites. */
	private static String shunjianList(Map<String, String> p) throws Exception {
		JSONArray page = StubServer.page(select("shunjian", "ClassID", parentField(p, "ClassID")), p.get("curPage"), PAGE_SIZE);
		JSONArray result = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			JSONObject photo = page.getJSONObject(i);
			JSONObject item = new JSONObject();
			for (String field : new String[] { "GrownRecordID", "Photo", "createTime", "height", "Width" }) {
				item.put(field, photo.get(field));
			}
			item.put("IsHot", indexOf(photo.getJSONArray("favoritedBy"), p.get("userid")) >= 0 ? "1" : "0");
			result.put(item);
		}
		return result.toString();
	}

	private static String shunjianFavorite(Map<String, String> p) throws Exception {
		JSONObject photo = find(select("shunjian", "ClassID", parentField(p, "ClassID")), "GrownRecordID",
				p.get("wonDerfulMoment_ID"));
		String state = p.get("IsFavorite");
		if (photo == null || !("true".equals(state) || "false".equals(state))) {
			return "false";
		}
		JSONArray by = photo.getJSONArray("favoritedBy");
		int at = indexOf(by, p.get("userid"));
		if ("true".equals(state) && at >= 0) {
			by.remove(at);
		} else if ("false".equals(state) && at < 0) {
			by.put(p.get("userid"));
		}
		return "true";
	}

	private static int indexOf(JSONArray values, String value) throws Exception {
		for (int i = 0; i < values.length(); i++) {
			if (values.getString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/** The class's lessons of one weekday, 1 = Monday ... 7 = Sunday. */
	private static String lessions(Map<String, String> p) throws Exception {
		JSONArray result = new JSONArray();
		JSONArray lessions = select("lessions", "ClassID", parentField(p, "ClassID"));
		for (int i = 0; i < lessions.length(); i++) {
			if (lessions.getJSONObject(i).optString("weekDayNum").equals(p.get("weekDayNum"))) {
				result.put(lessions.getJSONObject(i));
			}
		}
		return result.toString();
	}

	/** The school's menu of one weekday (1 = Monday ... 7 = Sunday); an empty menu when there is none. */
	private static String cookBook(Map<String, String> p) throws Exception {
		JSONArray menus = select("cookbook", "schoolName", parentField(p, "schoolName"));
		JSONObject menu = find(menus, "weekDayNum", p.get("weekDayNum"));
		JSONObject answer = new JSONObject();
		answer.put("title", menu == null ? "" : menu.getString("title"));
		answer.put("foodList", menu == null ? new JSONArray() : menu.getJSONArray("foodList"));
		return answer.toString();
	}

	/** One activity of the parent's class; its texts go out escaped, as JavaScript's escape() does. */
	private static String huodongDetails(Map<String, String> p) throws Exception {
		JSONObject activity = find(select("huodong", "ClassID", parentField(p, "ClassID")), "ID", p.get("id"));
		JSONObject answer = new JSONObject();
		if (activity == null) {
			return answer.toString();
		}
		for (String field : new String[] { "title", "publishTime", "publisher", "inDate", "address", "peoples" }) {
			answer.put(field, activity.getString(field));
		}
		for (String field : new String[] { "content", "evaluation", "significance" }) {
			answer.put(field, escape(activity.getString(field)));
		}
		return answer.toString();
	}

	private static String escape(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c < 128 && (Character.isLetterOrDigit(c) || "@*_+-./".indexOf(c) >= 0)) {
				sb.append(c);
			} else if (c < 256) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(String.format("%%u%04X", (int) c));
			}
		}
		return sb.toString();
	}

}
