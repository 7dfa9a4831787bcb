package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Part of the backend stand-in: the main screen (daily question, open log, analytics profile, play records; its
 * version check is MineRoutes'), the home page, the categories, the course lists, search, the new-house channel
 * and the day's exam. Courses come from the catalogue (courses.json); the daily questions and the exam days from
 * home.json. Open logs and play records that arrive are kept in the state ("openLogs", "playRecords");
 * a play record, like a course detail opened (DetailRoutes), puts its course first in the user's "viewed" list,
 * which search answers with an empty key.
 */
class HomeRoutes {
	/** Courses a home group shows; its "more" lists them all. */
	static final int HOME_SIZE = 4;
	/** The app takes a shorter search page as the last one. */
	static final int SEARCH_PAGE = 8;
	/** The new-house channel: its id, the page size, and the first label of each level that stands for all. */
	static final String CHANNEL = "10";
	static final int CHANNEL_PAGE = 10;
	static final String ALL = "全部";
	/** The channel filter's course types, bit i of the app's filter being type i + 1. */
	static final List<String> COURSE_TYPES = Arrays.asList("线上", "线下", "直播");

	private final Backend backend;

	private HomeRoutes(Backend backend) {
		this.backend = backend;
	}

	static void register(final Backend backend) {
		final HomeRoutes home = new HomeRoutes(backend);
		backend.route("/app/userapp/getDailyQuestion.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONArray questions = backend.data.getJSONArray("dailyQuestions");
				if (backend.user(r.get("sessionId")) == null) {
					return expired();
				}
				if (questions.length() == 0) {
					return new JSONObject().put("code", "404").put("msg", "今天没有每日学");
				}
				JSONObject question = questions.getJSONObject((int) (LocalDate.now().toEpochDay() % questions.length()));
				return new JSONObject().put("code", "200").put("picUrl", question.getString("picUrl"));
			}
		});
		backend.route("/app/userapp/saveOpenLog2.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject user = backend.user(r.get("sessionId"));
				if (user == null) {
					return expired();
				}
				home.keep("openLogs", new JSONObject().put("userId", user.optString("userId")).put("time", now()));
				return new JSONObject().put("code", "200");
			}
		});
		backend.route("/app/userInformation/personalInfoForGIO.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject user = backend.user(r.get("sessionId"));
				JSONObject xinxi = new JSONObject();
				if (user != null) {
					xinxi.put("syUserId", user.optString("userId")).put("gender", user.optString("gender"))
							.put("setId", user.optString("setId")).put("depName", user.optString("depName"))
							.put("jobCode", user.optString("jobCode")).put("jobName", user.optString("jobName"));
				}
				return new JSONObject().put("code", user == null ? "401" : "200").put("xinxi", xinxi);
			}
		});
		backend.route("/app/classRoom/addVideoPlayInfo.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject user = backend.user(r.get("sessionId"));
				if (user == null) {
					return expired();
				}
				JSONObject record = new JSONObject(r.params).put("userId", user.optString("userId")).put("time", now());
				home.keep("playRecords", record);
				if (backend.find("courses", "id", r.get("courseId")) != null) {
					viewed(user, r.get("courseId"));
				}
				return new JSONObject().put("code", "200");
			}
		});
		backend.route("/CourceRecommendAction/getRecommendCourceAndBannerV4221.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				return home.recommend(0, HOME_SIZE);
			}
		});
		backend.route("/app/userapp/searchCourseResultForRefresh.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				if (backend.user(r.get("sessionId")) == null) {
					return expired();
				}
				return home.recommend(number(r.get("pageIndex"), 0), number(r.get("pageSize"), HOME_SIZE));
			}
		});
		backend.route("/app/userapp/searchCourseResultForCate.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				if (backend.user(r.get("sessionId")) == null) {
					return expired();
				}
				return list(page(home.group(number(r.get("sourceId"), -1)), r.get("pageIndex"), number(r.get("pageSize"), 10)));
			}
		});
		backend.route("/app/userapp/searchCourseResultForProto.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject course : home.courses()) {
					String cate = course.optString("cate");
					if (cate.equals(r.get("courseCate")) || cate.startsWith(r.get("courseCate") + "_")) {
						found.add(course);
					}
				}
				return list(page(found, r.get("pageIndex"), number(r.get("pageSize"), 10)));
			}
		});
		backend.route("/app/userapp/searchCourseResultForYS.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject user = backend.user(r.get("sessionId"));
				if (user == null) {
					return expired();
				}
				List<JSONObject> found = home.search(user, r.get("courseName"));
				return list(page(found, r.get("pageIndex"), SEARCH_PAGE)).put("count", String.valueOf(found.size()));
			}
		});
		backend.route("/app/userapp/getDailyPXBUrl.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject exam = backend.data.getJSONObject("dailyExam");
				LocalDate today = LocalDate.now();
				JSONArray weekdays = exam.getJSONArray("weekdays");
				for (int i = 0; i < weekdays.length(); i++) {
					if (weekdays.getInt(i) == today.getDayOfWeek().getValue()) {
						return new JSONObject().put("code", "200").put("url", String.format(exam.getString("url"), today));
					}
				}
				return new JSONObject().put("code", "404").put("msg", "今天没有考试");
			}
		});
		backend.route("/app/courseCate/getOneCateTagV4230.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONArray levels = new JSONArray();
				JSONArray categories = backend.data.getJSONArray("categories");
				for (int i = 0; i < categories.length(); i++) {
					JSONObject level = categories.getJSONObject(i);
					levels.put(new JSONObject().put("HPCC_ID", level.getString("HPCC_ID"))
							.put("HPCC_SRC", level.optString("HPCC_SRC")).put("HPCC_NAME", level.getString("HPCC_NAME")));
				}
				return levels;
			}
		});
		backend.route("/app/courseCate/getNextCateTagV4230.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject level = backend.find("categories", "HPCC_ID", r.get("firstCateId"));
				return new JSONObject().put("resultList", level == null ? new JSONArray() : level.getJSONArray("children"));
			}
		});
		backend.route("/app/classRoom/getChannelCate.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				return new JSONObject().put("result", new JSONObject().put("coreCourseClass",
						CHANNEL.equals(r.get("fatherCateId")) ? home.channelLabels() : new JSONArray()));
			}
		});
		backend.route("/app/classRoom/getChannelCourse.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONArray lectures = new JSONArray();
				if (CHANNEL.equals(r.get("channel"))) {
					for (JSONObject course : page(home.channel(r.get("courseCate"), r.get("courseType"), r.get("searchOrder")),
							r.get("pageIndex"), CHANNEL_PAGE)) {
						lectures.put(new JSONObject().put("id", course.getString("id")).put("price", course.optString("price"))
								.put("title", course.optString("title")).put("HPCOTYPE", course.optString("type"))
								.put("img", course.optString("img")).put("PEOPLENUM", course.optString("playCount")));
					}
				}
				return new JSONObject().put("lectureList", lectures);
			}
		});
	}

	/**
	 * The home groups with batch number `batch` of `size` courses each (taken round the group's list, so every
	 * batch is full), and the banners. The group of new courses is the newest first, the others the most
	 * learned first. The app reads a course's kind from courseType here.
	 */
	JSONObject recommend(int batch, int size) throws Exception {
		JSONArray groups = new JSONArray();
		JSONArray homeGroups = backend.data.getJSONArray("homeGroups");
		for (int i = 0; i < homeGroups.length(); i++) {
			JSONObject group = homeGroups.getJSONObject(i);
			List<JSONObject> courses = group(group.getInt("resultType"));
			JSONArray items = new JSONArray();
			for (int j = 0; j < Math.min(size, courses.size()); j++) {
				JSONObject course = courses.get((batch * size + j) % courses.size());
				items.put(new JSONObject().put("id", course.getString("id")).put("price", course.optString("price"))
						.put("title", course.optString("title")).put("courseType", course.optString("type"))
						.put("img", course.optString("img")).put("playCount", course.optString("playCount")));
			}
			groups.put(new JSONObject().put("resultName", group.getString("resultName"))
					.put("resultType", group.getInt("resultType")).put("resultList", items));
		}
		return new JSONObject().put("result", groups).put("banner", backend.data.getJSONArray("banners"));
	}

	/** The courses of a source group: the new ones (4) newest first, the others most learned first. */
	List<JSONObject> group(int source) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject course : courses()) {
			JSONArray sources = course.optJSONArray("source");
			for (int i = 0; sources != null && i < sources.length(); i++) {
				if (sources.getInt(i) == source) {
					found.add(course);
				}
			}
		}
		Collections.sort(found, source == 4 ? by("created") : by("playCount"));
		return found;
	}

	/** With a key, the courses whose title or introduction holds it; without, the user's recent views. */
	List<JSONObject> search(JSONObject user, String key) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (key.length() == 0) {
			JSONArray viewed = user.optJSONArray("viewed");
			for (int i = 0; viewed != null && i < viewed.length(); i++) {
				found.add(backend.find("courses", "id", viewed.getString(i)));
			}
			return found;
		}
		for (JSONObject course : courses()) {
			if (course.optString("title").contains(key) || course.optString("content").contains(key)) {
				found.add(course);
			}
		}
		return found;
	}

	/** Each first level of the channel with a first label that stands for all its second levels. */
	JSONArray channelLabels() throws Exception {
		JSONArray labels = new JSONArray();
		JSONArray cates = backend.data.getJSONArray("channelCategories");
		for (int i = 0; i < cates.length(); i++) {
			JSONObject father = cates.getJSONObject(i);
			JSONArray sons = new JSONArray().put(new JSONObject().put("id", father.getString("id")).put("className", ALL));
			JSONArray own = father.getJSONArray("sonCourseCateList");
			for (int j = 0; j < own.length(); j++) {
				sons.put(own.get(j));
			}
			labels.put(new JSONObject().put("id", father.getString("id")).put("className", father.getString("className"))
					.put("sonCourseCateList", sons));
		}
		return labels;
	}

	/**
	 * The channel's courses in the label "father,son" ("" or the label for all: the whole first level), of the
	 * course types asked ("1,3"; none: all), in the order asked (most learned, newest, or the catalogue's).
	 */
	List<JSONObject> channel(String cate, String types, String order) throws Exception {
		String[] label = cate.split(",");
		List<String> kinds = new ArrayList<String>();
		for (String type : types.split(",")) {
			int bit = number(type, 0);
			if (bit >= 1 && bit <= COURSE_TYPES.size()) {
				kinds.add(COURSE_TYPES.get(bit - 1));
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject course : courses()) {
			String[] own = course.optString("channel").split(",");
			boolean inLabel = cate.length() == 0 || (own[0].equals(label[0])
					&& (label.length < 2 || ALL.equals(label[1]) || (own.length > 1 && own[1].equals(label[1]))));
			if (inLabel && (kinds.isEmpty() || kinds.contains(course.optString("courseType")))) {
				found.add(course);
			}
		}
		if ("peopleNum".equals(order)) {
			Collections.sort(found, by("playCount"));
		} else if ("HPCO_CREATE_TIME".equals(order)) {
			Collections.sort(found, by("created"));
		}
		return found;
	}

	List<JSONObject> courses() throws Exception {
		List<JSONObject> courses = new ArrayList<JSONObject>();
		JSONArray all = backend.data.getJSONArray("courses");
		for (int i = 0; i < all.length(); i++) {
			courses.add(all.getJSONObject(i));
		}
		return courses;
	}

	/** Largest first: numbers as numbers, dates as text. */
	static Comparator<JSONObject> by(final String field) {
		return new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				String x = a.optString(field), y = b.optString(field);
				return x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(y), Long.parseLong(x)) : y.compareTo(x);
			}
		};
	}

	/** Page pageIndex (from 1) of size rows. */
	static List<JSONObject> page(List<JSONObject> all, String pageIndex, int size) {
		int from = (Math.max(number(pageIndex, 1), 1) - 1) * size;
		return from >= all.size() ? new ArrayList<JSONObject>() : all.subList(from, Math.min(from + size, all.size()));
	}

	/** A course list as the app's list readers take it. */
	static JSONObject list(List<JSONObject> courses) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject course : courses) {
			rows.put(new JSONObject().put("id", course.getString("id")).put("price", course.optString("price"))
					.put("title", course.optString("title")).put("courseType", course.optString("courseType"))
					.put("type", course.optString("type")).put("img", course.optString("img"))
					.put("playCount", course.optString("playCount")).put("content", course.optString("content")));
		}
		return new JSONObject().put("Play_recordContent", rows);
	}

	/** Puts the course first in the user's recent views. */
	static void viewed(JSONObject user, String courseId) throws Exception {
		JSONArray old = user.optJSONArray("viewed");
		JSONArray viewed = new JSONArray().put(courseId);
		for (int i = 0; old != null && i < old.length(); i++) {
			if (!courseId.equals(old.getString(i))) {
				viewed.put(old.getString(i));
			}
		}
		user.put("viewed", viewed);
	}

	void keep(String table, JSONObject row) throws Exception {
		if (!backend.data.has(table)) {
			backend.data.put(table, new JSONArray());
		}
		backend.data.getJSONArray(table).put(row);
	}

	static JSONObject expired() throws Exception {
		return new JSONObject().put("code", "401").put("msg", "登录已失效，请重新登录");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
