package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the backend stand-in: the monthly contest results the web app's grade share shows, and the record of a
 * share query. A result is the user's score in his company's contest of a month, the share of the colleagues in
 * that contest he beat, and the division that share reaches.
 */
class WebAppRoutes {
	private WebAppRoutes() {
	}

	static void register(final Backend backend) {
		backend.route("/erudite/getEruditeInfoNative.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject user = backend.user(r.get("sessionId"));
				JSONObject contest = user == null ? null : contest(backend, user, r.get("testDate"));
				if (contest == null) {
					return new JSONObject().put("result", "0").put("msg", user == null ? "登录已失效，请重新登录" : "暂无成绩");
				}
				return new JSONObject().put("result", "1").put("face_src", user.optString("face"))
						.put("cjObject", result(backend, contest, user.optString("userId")));
			}
		});
		backend.route("/erudite/saveEruditeCjQuery.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject user = backend.user(r.get("sessionId"));
				if (user == null) {
					return new JSONObject().put("result", "0").put("msg", "登录已失效，请重新登录");
				}
				backend.data.getJSONArray("eruditeQueries").put(new JSONObject().put("userId", user.optString("userId"))
						.put("type", r.get("type")).put("testDate", r.get("testDate")));
				return new JSONObject().put("result", "1").put("msg", "记录成功");
			}
		});
	}

	/** The contest of the month (the latest the user took part in where none is given), or null. */
	private static JSONObject contest(Backend backend, JSONObject user, String testDate) throws Exception {
		JSONArray contests = backend.data.getJSONArray("eruditeContests");
		JSONObject found = null;
		for (int i = 0; i < contests.length(); i++) {
			JSONObject contest = contests.getJSONObject(i);
			if (contest.optString("setId").equals(user.optString("setId"))
					&& (testDate.length() == 0 || testDate.equals(contest.optString("testDate")))
					&& entry(contest, user.optString("userId")) != null) {
				found = contest;
			}
		}
		return found;
	}

	private static JSONObject entry(JSONObject contest, String userId) throws Exception {
		JSONArray scores = contest.getJSONArray("scores");
		for (int i = 0; i < scores.length(); i++) {
			if (scores.getJSONObject(i).optString("userId").equals(userId)) {
				return scores.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject result(Backend backend, JSONObject contest, String userId) throws Exception {
		JSONObject mine = entry(contest, userId);
		double score = Double.parseDouble(mine.getString("score"));
		JSONArray scores = contest.getJSONArray("scores");
		int others = scores.length() - 1;
		int beaten = 0;
		for (int i = 0; i < scores.length(); i++) {
			if (Double.parseDouble(scores.getJSONObject(i).getString("score")) < score) {
				beaten++;
			}
		}
		long share = others == 0 ? 100 : Math.round(100.0 * beaten / others);
		String division = "";
		JSONArray divisions = backend.data.getJSONArray("eruditeDivisions");
		for (int i = 0; i < divisions.length(); i++) {
			if (share >= divisions.getJSONObject(i).getInt("from")) {
				division = divisions.getJSONObject(i).getString("text");
			}
		}
		return new JSONObject().put("userName", mine.optString("userName")).put("rvalue", share + "%")
				.put("testDate", contest.optString("testDate")).put("setName", contest.optString("setName"))
				.put("score", mine.optString("score")).put("divisionText", division);
	}
}
