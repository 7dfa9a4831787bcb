package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;

/**
 * Part of the backend stand-in: live lessons (keyed by course id in liveLessons; the name and teacher come from
 * the course catalogue), the entry and exit log, the chat of each live room and the slides of each lesson.
 * A lesson's live password goes out encoded as the app decodes it (each character XOR 't'), and its key kValue
 * carries the room's terms for the live-video SDK's stand-in: "SHA-256 hex of the password:start time in epoch
 * ms:capacity". A lesson with no password has no live room yet and gets an empty key.
 */
class LiveRoutes {
	private final Backend backend;

	private LiveRoutes(Backend backend) {
		this.backend = backend;
	}

	static void register(final Backend backend) {
		final LiveRoutes live = new LiveRoutes(backend);
		backend.route("/app/live/getHpCourse.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				return live.lesson(r.get("courseId"), backend.user(r.get("sessionId")));
			}
		});
		backend.route("/app/live/liveLog.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject user = backend.user(r.get("sessionId"));
				if (user == null) {
					return new JSONObject().put("code", "401").put("msg", "登录已失效");
				}
				backend.data.getJSONArray("liveLogs").put(new JSONObject().put("userId", user.optString("userId"))
						.put("liveId", r.get("liveId")).put("courseId", r.get("courseId")).put("type", r.get("type"))
						.put("time", HomeRoutes.now()));
				return new JSONObject().put("code", "200");
			}
		});
		backend.route("/app/live/getLiveChatMessage.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				return new JSONObject().put("liveChatList", live.chat(r.get("liveId"),
						Integer.parseInt(r.get("pageIndex")), Integer.parseInt(r.get("pageSize"))));
			}
		});
		backend.route("/app/live/sendLiveChatMessage.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject user = backend.user(r.get("sessionId"));
				if (user == null) {
					return new JSONObject().put("code", "401").put("msg", "登录已失效");
				}
				if (live.room(r.get("liveId")) == null || r.get("hpclcDesc").trim().length() == 0) {
					return new JSONObject().put("code", "300").put("msg", "发送失败");
				}
				JSONObject chats = backend.data.getJSONObject("liveChats");
				if (!chats.has(r.get("liveId"))) {
					chats.put(r.get("liveId"), new JSONArray());
				}
				chats.getJSONArray(r.get("liveId")).put(new JSONObject().put("user", user.optString("userId"))
						.put("text", r.get("hpclcDesc")).put("time", HomeRoutes.now()).put("toUser", r.get("toUser")));
				return new JSONObject().put("code", "200");
			}
		});
		backend.route("/app/live/getLiveCourseware.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				return new JSONObject().put("liveCourseWareList", live.slides(r.get("courseId"),
						Integer.parseInt(r.get("pageIndex")), Integer.parseInt(r.get("pageSize"))));
			}
		});
	}

	/** The lesson as the live screen reads it, or a message alone where the course or the session is unknown. */
	private JSONObject lesson(String courseId, JSONObject user) throws Exception {
		JSONObject lesson = backend.data.getJSONObject("liveLessons").optJSONObject(courseId);
		JSONObject course = backend.find("courses", "id", courseId);
		if (user == null) {
			return new JSONObject().put("msg", "登录已失效");
		}
		if (lesson == null || course == null) {
			return new JSONObject().put("msg", "直播课程不存在");
		}
		String password = lesson.optString("password");
		String start = lesson.getString("liveStartTime");
		String key = password.length() == 0 ? "" : sha256(password) + ":"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(start).getTime() + ":" + lesson.getInt("capacity");
		return new JSONObject().put("courseName", course.getString("title")).put("teacherName", course.getString("teacher"))
				.put("liveStartTime", start).put("suitScope", lesson.getString("suitScope"))
				.put("courseDesc", lesson.getString("courseDesc")).put("liveId", lesson.getString("liveId"))
				.put("livePassword", encode(password)).put("kValue", key).put("uid", user.getString("userId"));
	}

	/** The lesson whose live room has this id, or null. */
	private JSONObject room(String liveId) throws Exception {
		JSONObject lessons = backend.data.getJSONObject("liveLessons");
		for (java.util.Iterator<String> it = lessons.keys(); it.hasNext();) {
			JSONObject lesson = lessons.getJSONObject(it.next());
			if (lesson.getString("liveId").equals(liveId)) {
				return lesson;
			}
		}
		return null;
	}

	/** One page of the room's chat, the newest message first. */
	private JSONArray chat(String liveId, int page, int size) throws Exception {
		JSONArray messages = backend.data.getJSONObject("liveChats").optJSONArray(liveId);
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; messages != null && i < page * size && i < messages.length(); i++) {
			JSONObject message = messages.getJSONObject(messages.length() - 1 - i);
			JSONObject user = backend.find("users", "userId", message.getString("user"));
			list.put(new JSONObject().put("FROMUSER", message.getString("user"))
					.put("FROMUSERNAME", user == null ? JSONObject.NULL : user.getString("name"))
					.put("FROMIMG", user == null ? "" : user.optString("face"))
					.put("MESSDESC", message.getString("text")).put("SENDTIME", message.getString("time")));
		}
		return list;
	}

	/** One page of the lesson's slides as they were uploaded, each with its page number and the page count. */
	private JSONArray slides(String courseId, int page, int size) throws Exception {
		JSONArray slides = backend.data.getJSONObject("liveCourseware").optJSONArray(courseId);
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; slides != null && i < page * size && i < slides.length(); i++) {
			JSONObject slide = slides.getJSONObject(i);
			list.put(new JSONObject().put("HCLC_ID", slide.getString("id")).put("HCLC_COURSE_ID", courseId)
					.put("HCLC_IMG_PATH", slide.getString("img")).put("HCLC_NUM", slide.getInt("num"))
					.put("HCLC_TOTAL", slides.length()));
		}
		return list;
	}

	/** The live password's transform, its own inverse: each character XOR 't'. */
	static String encode(String password) {
		char[] a = password.toCharArray();
		for (int i = 0; i < a.length; i++) {
			a[i] = (char) (a[i] ^ 't');
		}
		return new String(a);
	}

	private static String sha256(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
