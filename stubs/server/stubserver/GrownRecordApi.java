/*
 * Stand-in web service: growth records and uploads. GrownRecord_List pages the records
 * of the signed-in parent's baby, newest first; GrownRecord_Photo gives the baby's head image, the
 * days since it came to school and the photos of its latest records; UploadFile stores a file
 * chunk by chunk and serves it back under /files/; FileGrowth adds a record from uploaded names.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class GrownRecordApi {

	private static final int PAGE_SIZE = 10;
	private static final int TOP_PHOTOS = 5;
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private GrownRecordApi() {
	}

	static void register() {
		StubServer.register("GrownRecord_List", (p, body) -> list(p.get("userid"), p.get("curPage")));
		StubServer.register("GrownRecord_Photo", (p, body) -> topPhotos(p.get("userid")));
		StubServer.register("UploadFile", (p, body) -> upload(p));
		StubServer.register("FileGrowth", (p, body) -> addRecord(p.get("userid"), p.get("txtWord"), p.get("photo"),
				p.get("video")));
	}

	private static JSONObject grownRecord() throws Exception {
		return StubServer.data.getJSONObject("grownrecord");
	}

	/** The records of the parent's baby, newest first; empty for an unknown parent. */
	private static List<JSONObject> records(String userid) throws Exception {
		List<JSONObject> records = new ArrayList<JSONObject>();
		JSONObject parent = StubServer.parentById(userid);
		if (parent == null) {
			return records;
		}
		JSONArray all = grownRecord().getJSONArray("records");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("babyID").equals(parent.getString("babyID"))) {
				records.add(all.getJSONObject(i));
			}
		}
		records.sort((a, b) -> a.optString("date").equals(b.optString("date"))
				? b.optInt("id") - a.optInt("id") : b.optString("date").compareTo(a.optString("date")));
		return records;
	}

	private static String list(String userid, String curPage) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject record : records(userid)) {
			LocalDateTime date = LocalDateTime.parse(record.getString("date"), DATE);
			JSONObject item = new JSONObject();
			item.put("id", record.getString("id"));
			item.put("time", date.getMonthValue() + "-" + date.getDayOfMonth());
			item.put("hourminute", date.getHour() + "-" + String.format("%02d", date.getMinute()));
			item.put("txtword", record.optString("txtword"));
			item.put("photo", record.optString("photo"));
			item.put("video", record.optString("video"));
			item.put("type", record.getString("type"));
			items.put(item);
		}
		return StubServer.page(items, curPage, PAGE_SIZE).toString();
	}

	private static String topPhotos(String userid) throws Exception {
		JSONObject parent = StubServer.parentById(userid);
		JSONObject baby = parent == null ? null : grownRecord().getJSONObject("babies").optJSONObject(parent.getString("babyID"));
		if (baby == null) {
			return new JSONObject().toString();
		}
		JSONArray photos = new JSONArray();
		for (JSONObject record : records(userid)) {
			for (String url : record.optString("photo").split(",")) {
				if (!url.isEmpty() && photos.length() < TOP_PHOTOS) {
					photos.put(new JSONObject().put("photo", url));
				}
			}
		}
		JSONObject answer = new JSONObject();
		answer.put("babyIntoSchool",
				String.valueOf(ChronoUnit.DAYS.between(LocalDate.parse(baby.getString("intoSchool")), LocalDate.now())));
		answer.put("babyHead", baby.getString("babyHead"));
		answer.put("photos", photos);
		return answer.toString();
	}

	/**
	 * One chunk of a file, its fields read from the form as the service reads them. Tag 0 starts
	 * the file anew, tag n appends when chunks 0..n-1 are stored; the answer is the stored tag, or
	 * -1 to resend.
	 */
	private static String upload(Map<String, String> fields) throws Exception {
		int stored = -1;
		try {
			String path = "/files/" + fields.get("filename");
			int tag = Integer.parseInt(fields.get("tag"));
			byte[] chunk = Base64.getMimeDecoder().decode(fields.get("filestr"));
			JSONObject chunks = grownRecord().getJSONObject("chunks");
			if (!fields.get("filename").isEmpty() && (tag == 0 || chunks.optInt(path, -1) == tag - 1)) {
				ByteArrayOutputStream file = new ByteArrayOutputStream();
				if (tag > 0) {
					file.write(StubServer.files.get(path));
				}
				file.write(chunk);
				StubServer.files.put(path, file.toByteArray());
				chunks.put(path, tag);
				stored = tag;
			}
		} catch (RuntimeException e) {
			stored = -1;
		}
		return new JSONObject().put("tag", stored).toString();
	}

	private static String addRecord(String userid, String txtWord, String photo, String video) throws Exception {
		JSONObject parent = StubServer.parentById(userid);
		if (parent == null) {
			return "false";
		}
		List<String> urls = new ArrayList<String>();
		for (String name : photo == null ? new String[0] : photo.split(",")) {
			urls.add(name.isEmpty() ? "" : StubServer.BASE + "files/" + name);
		}
		JSONObject grownRecord = grownRecord();
		int id = grownRecord.getInt("nextId");
		grownRecord.put("nextId", id + 1);
		JSONObject record = new JSONObject();
		record.put("id", String.valueOf(id));
		record.put("babyID", parent.getString("babyID"));
		record.put("date", LocalDateTime.now().format(DATE));
		record.put("txtword", txtWord == null ? "" : txtWord);
		record.put("photo", String.join(",", urls));
		record.put("video", video == null || video.isEmpty() ? "" : StubServer.BASE + "files/" + video);
		record.put("type", "3");
		grownRecord.getJSONArray("records").put(record);
		return "true";
	}

}
