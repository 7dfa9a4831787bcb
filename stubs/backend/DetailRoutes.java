package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Part of the backend stand-in: a course's detail and chapters, its play count, and its comments with replies
 * and praise. Comments are kept per course in data.comments (rows {id, parent (0 for a comment), user, text, time,
 * praisedBy[]}), newest first in every list; the names and faces of those who wrote them come from users or
 * data.commenters.
 */
class DetailRoutes {
	static final int PAGE = 10;
	private final Backend backend;

	private DetailRoutes(Backend backend) {
		this.backend = backend;
	}

	static void register(final Backend backend) {
		final DetailRoutes detail = new DetailRoutes(backend);
		backend.route("/app/classRoom/getCourseByCourseIdForProto.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject course = backend.find("courses", "id", r.get("courseId"));
				JSONObject user = backend.user(r.get("sessionId"));
				if (user == null) {
					return new JSONObject().put("code", 401).put("msg", "登录已失效，请重新登录");
				}
				if (course == null) {
					return new JSONObject().put("code", 404).put("msg", "课程不存在");
				}
				HomeRoutes.viewed(user, course.getString("id"));
				return new JSONObject().put("code", 200).put("isTrainLimit", "0").put("result", course(course));
			}
		});
		backend.route("/app/classRoom/addCoursePlayCountForSimulate.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject course = backend.find("courses", "id", r.get("courseId"));
				if (backend.user(r.get("sessionId")) == null || course == null) {
					return new JSONObject().put("code", 400).put("msg", "未计入");
				}
				return new JSONObject().put("code", 200).put("playCount", detail.played(course));
			}
		});
		backend.route("/app/myCourse/getMainCommentList.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				return detail.mainList(r);
			}
		});
		backend.route("/app/myCourse/getSecondCommentList.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				return detail.secondList(r);
			}
		});
		backend.route("/app/myCourse/saveUserVideosAnswer.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				return detail.save(r);
			}
		});
		backend.route("/app/myCourse/deleteUserVideosAnswer.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				return detail.delete(r);
			}
		});
		backend.route("/app/myCourse/saveClickPrise.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				return detail.praise(r, true);
			}
		});
		backend.route("/app/myCourse/cancelClickPrise.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				return detail.praise(r, false);
			}
		});
	}

	/** The detail's result: lineContent (the cover is videoUrl, the play count saleQty) and chapterList. */
	static JSONObject course(JSONObject course) throws Exception {
		// adaptObject: "1" for a course meant for one group of staff, "2" for one meant for all
		String audience = "全体员工".equals(course.optString("adaptObject")) ? "2" : "1";
		JSONObject line = new JSONObject().put("id", course.getString("id")).put("videoName", course.optString("title"))
				.put("videoUrl", course.optString("img")).put("detail", course.optString("detail"))
				.put("teacher", course.optString("teacher")).put("adaptObject", audience)
				.put("effectiveTime", course.optString("effectiveTime")).put("saleQty", course.optString("playCount"));
		return new JSONObject().put("lineContent", line).put("chapterList", course.getJSONArray("chapterList"));
	}

	private synchronized String played(JSONObject course) throws Exception {
		course.put("playCount", String.valueOf(Integer.parseInt(course.optString("playCount", "0")) + 1));
		return course.getString("playCount");
	}

	private JSONArray rows(String courseId) throws Exception {
		JSONObject all = backend.data.optJSONObject("comments");
		if (all == null) {
			all = new JSONObject();
			backend.data.put("comments", all);
		}
		if (!all.has(courseId)) {
			all.put(courseId, new JSONArray());
		}
		return all.getJSONArray(courseId);
	}

	/** The rows under parent (0: the course's comments), newest first. */
	private List<JSONObject> children(JSONArray rows, int parent) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			if (rows.optJSONObject(i).optInt("parent") == parent) {
				list.add(rows.optJSONObject(i));
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("id") - a.optInt("id");
			}
		});
		return list;
	}

	/** The course id and row of a comment or reply, or null. */
	private Object[] locate(int id) throws Exception {
		JSONObject all = backend.data.optJSONObject("comments");
		for (Iterator<String> keys = all == null ? null : all.keys(); keys != null && keys.hasNext();) {
			String courseId = keys.next();
			JSONArray rows = all.getJSONArray(courseId);
			for (int i = 0; i < rows.length(); i++) {
				if (rows.getJSONObject(i).optInt("id") == id) {
					return new Object[] { courseId, rows.getJSONObject(i) };
				}
			}
		}
		return null;
	}

	/** The writer's profile: an account in users, or one of data.commenters. */
	private JSONObject person(String userId) {
		JSONObject user = backend.find("users", "userId", userId);
		return user != null ? user : backend.find("commenters", "userId", userId);
	}

	/** One row as the app's parser reads it; a comment with its replies (all of them, or the page given). */
	private JSONObject item(JSONArray rows, JSONObject row, String userId, List<JSONObject> replies) throws Exception {
		JSONObject who = person(row.optString("user"));
		JSONArray praisedBy = row.optJSONArray("praisedBy");
		boolean praised = false;
		for (int i = 0; praisedBy != null && i < praisedBy.length(); i++) {
			praised |= userId.equals(praisedBy.optString(i));
		}
		JSONObject item = new JSONObject().put("HPUA_ID", row.getInt("id")).put("HPUA_ASK_QUES", row.optString("text"))
				.put("HPUA_ASK_USER", row.optString("user")).put("SYUS_NAME", who == null ? "" : who.optString("name"))
				.put("USER_FACE", who == null ? "" : who.optString("face")).put("ANSWER_TIME", row.optString("time"))
				.put("HPUA_UPDATE_TIME", row.optString("time"))
				.put("CLICKPRAISE_CNT", praisedBy == null ? 0 : praisedBy.length())
				.put("ANSER_CNT", children(rows, row.getInt("id")).size());
		if (replies != null) {
			item.put("IF_CLICKPRAISE", praised ? 1 : 0);
			JSONArray son = new JSONArray();
			for (JSONObject reply : replies) {
				son.put(item(rows, reply, userId, null));
			}
			item.put("sonPinglunList", son);
		}
		return item;
	}

	private static JSONObject list(JSONObject user, int total, JSONArray result) throws Exception {
		return new JSONObject().put("code", 200).put("userId", user.optString("userId"))
				.put("user_photo", user.optString("face")).put("total", total).put("maxPage", (total + PAGE - 1) / PAGE)
				.put("result", result);
	}

	/** A page of the course's comments; from page 2 on, only those not newer than breakMaxId (page 1's first). */
	private synchronized JSONObject mainList(Backend.Request r) throws Exception {
		JSONObject user = backend.user(r.get("sessionId"));
		if (user == null) {
			return new JSONObject().put("code", 401).put("msg", "登录已失效，请重新登录");
		}
		JSONArray rows = rows(r.get("courseId"));
		List<JSONObject> mains = children(rows, 0);
		if (r.get("breakMaxId").length() > 0) {
			int max = Integer.parseInt(r.get("breakMaxId"));
			for (Iterator<JSONObject> it = mains.iterator(); it.hasNext();) {
				if (it.next().optInt("id") > max) {
					it.remove();
				}
			}
		}
		JSONArray result = new JSONArray();
		for (JSONObject main : HomeRoutes.page(mains, r.get("page"), PAGE)) {
			result.put(item(rows, main, user.optString("userId"), children(rows, main.optInt("id"))));
		}
		return list(user, mains.size(), result);
	}

	/** The comment hpuaId with a page of its replies; an empty result once the comment is gone. */
	private synchronized JSONObject secondList(Backend.Request r) throws Exception {
		JSONObject user = backend.user(r.get("sessionId"));
		if (user == null) {
			return new JSONObject().put("code", 401).put("msg", "登录已失效，请重新登录");
		}
		JSONArray rows = rows(r.get("courseId"));
		JSONObject main = null;
		for (JSONObject row : children(rows, 0)) {
			if (r.get("hpuaId").equals(row.optString("id"))) {
				main = row;
			}
		}
		JSONArray result = new JSONArray();
		int total = 0;
		if (main != null) {
			List<JSONObject> replies = children(rows, main.getInt("id"));
			total = replies.size();
			result.put(item(rows, main, user.optString("userId"), HomeRoutes.page(replies, r.get("page"), PAGE)));
		}
		return list(user, total, result);
	}

	/** A new comment (parantId "0") or a reply to the comment parantId. */
	private synchronized JSONObject save(Backend.Request r) throws Exception {
		JSONObject user = backend.user(r.get("sessionId"));
		String text = r.get("question").trim();
		int parent = r.get("parantId").length() == 0 ? 0 : Integer.parseInt(r.get("parantId"));
		if (user == null) {
			return new JSONObject().put("code", 401).put("msg", "登录已失效，请重新登录");
		}
		if (text.length() == 0 || text.length() > 140) {
			return new JSONObject().put("code", 400).put("msg", "评论内容为1到140个字");
		}
		if (backend.find("courses", "id", r.get("courseId")) == null) {
			return new JSONObject().put("code", 404).put("msg", "课程不存在");
		}
		Object[] father = parent == 0 ? null : locate(parent);
		if (parent != 0 && (father == null || !r.get("courseId").equals(father[0]))) {
			return new JSONObject().put("code", 404).put("msg", "评论已删除");
		}
		int id = 1;
		JSONObject all = backend.data.optJSONObject("comments");
		for (Iterator<String> keys = all == null ? null : all.keys(); keys != null && keys.hasNext();) {
			JSONArray rows = all.getJSONArray(keys.next());
			for (int i = 0; i < rows.length(); i++) {
				id = Math.max(id, rows.getJSONObject(i).optInt("id") + 1);
			}
		}
		JSONObject row = new JSONObject().put("id", id).put("parent", parent).put("user", user.optString("userId"))
				.put("text", text).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		if (parent == 0) {
			row.put("praisedBy", new JSONArray());
		}
		rows(r.get("courseId")).put(row);
		return new JSONObject().put("code", 200).put("msg", "发布成功").put("hpuaId", id);
	}

	/** Deletes one's own comment (with its replies) or reply. */
	private synchronized JSONObject delete(Backend.Request r) throws Exception {
		JSONObject user = backend.user(r.get("sessionId"));
		Object[] found = r.get("hpuaId").matches("[0-9]+") ? locate(Integer.parseInt(r.get("hpuaId"))) : null;
		if (user == null) {
			return new JSONObject().put("code", 401).put("msg", "登录已失效，请重新登录");
		}
		if (found == null) {
			return new JSONObject().put("code", 404).put("msg", "评论已删除");
		}
		JSONObject row = (JSONObject) found[1];
		if (!user.optString("userId").equals(row.optString("user"))) {
			return new JSONObject().put("code", 403).put("msg", "只能删除自己的评论");
		}
		JSONArray rows = rows((String) found[0]);
		for (int i = rows.length() - 1; i >= 0; i--) {
			JSONObject each = rows.getJSONObject(i);
			if (each == row || each.optInt("parent") == row.getInt("id")) {
				rows.remove(i);
			}
		}
		return new JSONObject().put("code", 200).put("msg", "删除成功");
	}

	/** Praises the comment answerId, or takes the praise back. */
	private synchronized JSONObject praise(Backend.Request r, boolean give) throws Exception {
		JSONObject user = backend.user(r.get("sessionId"));
		Object[] found = r.get("answerId").matches("[0-9]+") ? locate(Integer.parseInt(r.get("answerId"))) : null;
		if (user == null) {
			return new JSONObject().put("code", 401).put("msg", "登录已失效，请重新登录");
		}
		if (found == null || !((JSONObject) found[1]).has("praisedBy")) {
			return new JSONObject().put("code", 404).put("msg", "评论已删除");
		}
		JSONArray praisedBy = ((JSONObject) found[1]).getJSONArray("praisedBy");
		String userId = user.optString("userId");
		for (int i = praisedBy.length() - 1; i >= 0; i--) {
			if (userId.equals(praisedBy.optString(i))) {
				praisedBy.remove(i);
			}
		}
		if (give) {
			praisedBy.put(userId);
		}
		return new JSONObject().put("code", 200).put("praiseCnt", praisedBy.length());
	}
}
