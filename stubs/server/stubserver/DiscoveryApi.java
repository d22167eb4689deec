/*
 * Stand-in web service: the second tab, the update check and the discovery screens.
 * Lists are the signed-in parent's (an unknown userid gets no payload, which the app reads as an
 * error); praise, favourites and new questions change the data.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

final class DiscoveryApi {

	private static final int PAGE_SIZE = 10;

	private DiscoveryApi() {
	}

	static void register() {
		StubServer.register("VersionInfo", (p, body) -> versionInfo(p.get("version")));
		StubServer.register("DiscoveryTop_Photo", (p, body) -> topPhotos(p.get("userid")));
		StubServer.register("SchoolNew_List", (p, body) -> articles("news", p.get("userid"), p.get("curPage")));
		StubServer.register("ExcitingActivities_List", (p, body) -> articles("exciting", p.get("userid"), p.get("curPage")));
		StubServer.register("TeachingKnow", (p, body) -> zhidaoList(p.get("userid"), p.get("curPage")));
		StubServer.register("ParentAinuo_Details", (p, body) -> zhidaoDetail(p.get("userid"), p.get("id")));
		StubServer.register("TeachingKnowAdd", (p, body) -> zhidaoPraise(p.get("userid"), p.get("id")));
		StubServer.register("QuestionInfo_List",
				(p, body) -> questionList(p.get("userid"), p.get("questionType"), p.get("curPage")));
		StubServer.register("QuestionInfo", (p, body) -> questionInfo(p.get("userid"), p.get("id")));
		StubServer.register("Question_Operation", (p, body) -> favorite(p.get("userid"), p.get("id"), p.get("IsFavorite")));
		StubServer.register("QuestionMe", (p, body) -> myQuestions(p.get("userid"), p.get("curPage")));
		StubServer.register("QuestionAdd", (p, body) -> addQuestion(p));
		StubServer.register("BabySign_List", (p, body) -> arrivals(p.get("userid"), p.get("curPage")));
		StubServer.register("SchoolIntroduction", (p, body) -> school(p.get("userid")));
		StubServer.register("TeacherStyle_List", (p, body) -> teachers(p.get("userid")));
	}

	private static JSONObject discovery() throws Exception {
		return StubServer.data.getJSONObject("discovery");
	}

	/** The published version when it is newer than the one sent, else an empty object. */
	private static String versionInfo(String version) throws Exception {
		JSONObject published = StubServer.data.getJSONObject("version");
		int client;
		try {
			client = Integer.parseInt(version);
		} catch (NumberFormatException e) {
			client = 0;
		}
		JSONObject answer = new JSONObject();
		if (client < published.getInt("versionCode")) {
			answer.put("app", published.getString("app"));
			answer.put("info", published.getString("info"));
			answer.put("publicVersion", published.getString("publicVersion"));
		}
		return answer.toString();
	}

	private static String topPhotos(String userid) throws Exception {
		if (StubServer.parentById(userid) == null) {
			return "";
		}
		JSONArray photos = new JSONArray();
		JSONArray urls = discovery().getJSONArray("topPhotos");
		for (int i = 0; i < urls.length(); i++) {
			photos.put(new JSONObject().put("photo", urls.getString(i)));
		}
		return new JSONObject().put("photos", photos).toString();
	}

	/** News or activities: the headline's picture and title, and a page of the articles. */
	private static String articles(String key, String userid, String curPage) throws Exception {
		if (StubServer.parentById(userid) == null) {
			return "";
		}
		JSONObject articles = discovery().getJSONObject(key);
		JSONObject answer = new JSONObject();
		answer.put("keypicture", articles.getString("keypicture"));
		answer.put("title", articles.getString("title"));
		answer.put("details", StubServer.page(articles.getJSONArray("details"), curPage, PAGE_SIZE));
		return answer.toString();
	}

	private static JSONObject byId(JSONArray items, String id) throws Exception {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("id").equals(id)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	private static boolean contains(JSONArray values, String value) throws Exception {
		for (int i = 0; i < values.length(); i++) {
			if (values.getString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static String zhidaoList(String userid, String curPage) throws Exception {
		if (StubServer.parentById(userid) == null) {
			return "";
		}
		JSONArray list = new JSONArray();
		JSONArray items = StubServer.page(discovery().getJSONArray("zhidao"), curPage, PAGE_SIZE);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			list.put(new JSONObject().put("id", item.getString("id")).put("title", item.getString("title"))
					.put("Creater_Time", item.getString("createrTime"))
					.put("PraisedCount", String.valueOf(item.getJSONArray("praisedBy").length())));
		}
		return list.toString();
	}

	private static String zhidaoDetail(String userid, String id) throws Exception {
		JSONObject item = byId(discovery().getJSONArray("zhidao"), id);
		if (StubServer.parentById(userid) == null || item == null) {
			return "";
		}
		JSONArray praisedBy = item.getJSONArray("praisedBy");
		JSONObject answer = new JSONObject();
		for (String field : new String[] { "ainuocourseType", "title", "course", "coursePhoto", "summary", "Creater",
				"createrTime" }) {
			answer.put(field, item.getString(field));
		}
		answer.put("PraisedCount", String.valueOf(praisedBy.length()));
		answer.put("isPraised", contains(praisedBy, userid) ? "1" : "0");
		return answer.toString();
	}

	/** "true" when the parent's praise is counted; a second praise of the same item is refused. */
	private static String zhidaoPraise(String userid, String id) throws Exception {
		JSONObject item = byId(discovery().getJSONArray("zhidao"), id);
		if (StubServer.parentById(userid) == null || item == null || contains(item.getJSONArray("praisedBy"), userid)) {
			return "false";
		}
		item.getJSONArray("praisedBy").put(userid);
		return "true";
	}

	/**
	 * Type 0 is every question, 1-4 one category, 10 the parent's favourites; the first question is
	 * the headline and the others are paged below it.
	 */
	private static String questionList(String userid, String type, String curPage) throws Exception {
		if (StubServer.parentById(userid) == null) {
			return "";
		}
		JSONArray questions = discovery().getJSONArray("questions");
		JSONArray chosen = new JSONArray();
		for (int i = 0; i < questions.length(); i++) {
			JSONObject question = questions.getJSONObject(i);
			if ("0".equals(type) || String.valueOf(question.getInt("type")).equals(type)
					|| "10".equals(type) && contains(question.getJSONArray("favoritedBy"), userid)) {
				chosen.put(question);
			}
		}
		JSONObject answer = new JSONObject().put("id", "");
		JSONArray rest = new JSONArray();
		for (int i = 0; i < chosen.length(); i++) {
			JSONObject question = chosen.getJSONObject(i);
			if (i == 0) {
				answer = listed(question, userid).put("requester", question.getString("askerName"))
						.put("responder", question.getString("responder"));
			} else {
				rest.put(listed(question, userid));
			}
		}
		return answer.put("questions", StubServer.page(rest, curPage, PAGE_SIZE)).toString();
	}

	private static JSONObject listed(JSONObject question, String userid) throws Exception {
		return new JSONObject().put("id", question.getString("id")).put("title", question.getString("title"))
				.put("content", question.getString("content")).put("answer", question.getString("answer"))
				.put("headImg", question.getString("headImg"))
				.put("favorite", contains(question.getJSONArray("favoritedBy"), userid) ? "1" : "0");
	}

	private static String questionInfo(String userid, String id) throws Exception {
		JSONObject question = byId(discovery().getJSONArray("questions"), id);
		if (StubServer.parentById(userid) == null || question == null) {
			return "";
		}
		JSONObject answer = listed(question, userid);
		for (String field : new String[] { "publishTime", "tcontent", "ttime", "askerName" }) {
			answer.put(field, question.getString(field));
		}
		return answer.put("type", String.valueOf(question.getInt("type"))).toString();
	}

	/** IsFavorite is the current state: "true" removes the favourite, "false" adds it. */
	private static String favorite(String userid, String id, String isFavorite) throws Exception {
		JSONObject question = byId(discovery().getJSONArray("questions"), id);
		if (StubServer.parentById(userid) == null || question == null) {
			return "false";
		}
		JSONArray favoritedBy = question.getJSONArray("favoritedBy");
		JSONArray kept = new JSONArray();
		for (int i = 0; i < favoritedBy.length(); i++) {
			if (!favoritedBy.getString(i).equals(userid)) {
				kept.put(favoritedBy.getString(i));
			}
		}
		if ("false".equals(isFavorite)) {
			kept.put(userid);
		}
		question.put("favoritedBy", kept);
		return "true";
	}

	private static String myQuestions(String userid, String curPage) throws Exception {
		if (StubServer.parentById(userid) == null) {
			return "";
		}
		JSONArray questions = discovery().getJSONArray("questions");
		JSONArray mine = new JSONArray();
		for (int i = 0; i < questions.length(); i++) {
			JSONObject question = questions.getJSONObject(i);
			if (question.getString("askerId").equals(userid)) {
				mine.put(new JSONObject().put("id", question.getString("id")).put("title", question.getString("title"))
						.put("IsQuestion", question.getString("answer").isEmpty() ? "False" : "True"));
			}
		}
		return StubServer.page(mine, curPage, PAGE_SIZE).toString();
	}

	/** A new question goes first, unanswered, in the category sent (1-4). */
	private static String addQuestion(Map<String, String> p) throws Exception {
		JSONObject parent = StubServer.parentById(p.get("userid"));
		int type;
		try {
			type = Integer.parseInt(p.get("questionType"));
		} catch (NumberFormatException e) {
			type = 0;
		}
		String title = p.get("title");
		if (parent == null || type < 1 || type > 4 || title == null || title.isEmpty()) {
			return "false";
		}
		JSONObject discovery = discovery();
		int next = discovery.optInt("nextQuestionId", 100);
		discovery.put("nextQuestionId", next + 1);
		JSONObject question = new JSONObject().put("id", "Q" + next).put("type", type).put("title", title)
				.put("content", p.containsKey("content") ? p.get("content") : "")
				.put("publishTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
				.put("askerId", parent.getString("userid")).put("askerName", parent.getString("ParentName"))
				.put("headImg", parent.getString("headImg")).put("answer", "").put("tcontent", "").put("ttime", "")
				.put("responder", "").put("favoritedBy", new JSONArray());
		JSONArray questions = discovery.getJSONArray("questions");
		JSONArray updated = new JSONArray().put(question);
		for (int i = 0; i < questions.length(); i++) {
			updated.put(questions.get(i));
		}
		discovery.put("questions", updated);
		return "true";
	}

	/** The child's arrivals, newest first; the weekday (Monday 1) is worked out from the date. */
	private static String arrivals(String userid, String curPage) throws Exception {
		JSONObject parent = StubServer.parentById(userid);
		if (parent == null) {
			return "";
		}
		JSONArray times = discovery().getJSONObject("arrivals").optJSONArray(parent.getString("babyID"));
		JSONArray list = new JSONArray();
		JSONArray page = StubServer.page(times == null ? new JSONArray() : times, curPage, PAGE_SIZE);
		for (int i = 0; i < page.length(); i++) {
			String time = page.getString(i);
			list.put(new JSONObject().put("comein_time", time)
					.put("week", String.valueOf(LocalDate.parse(time.substring(0, 10)).getDayOfWeek().getValue())));
		}
		return list.toString();
	}

	private static String school(String userid) throws Exception {
		return StubServer.parentById(userid) == null ? "" : discovery().getJSONObject("school").toString();
	}

	private static String teachers(String userid) throws Exception {
		return StubServer.parentById(userid) == null ? "" : discovery().getJSONArray("teachers").toString();
	}

}
