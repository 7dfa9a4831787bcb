package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.util.Random;

/**
 * Part of the backend stand-in: what the offline part fetches. Each seed chapter's media (its path,
 * /media/<course>-<n>.mp4 or .mp3) and XutilsDownLoad's test file (/link) answer placeholder bytes, the same for
 * the same path (a download resumed with a Range gets the rest, see Backend); getCourseByCourseId.html answers a
 * course as the players read it (lineContent and chapterList) under "result", wrapped in the callback it is
 * asked for, as a JSONP reply.
 */
class OfflineRoutes {
	static void register(final Backend backend) throws Exception {
		JSONArray courses = backend.data.getJSONArray("courses");
		for (int i = 0; i < courses.length(); i++) {
			JSONArray chapters = courses.getJSONObject(i).getJSONArray("chapterList");
			for (int j = 0; j < chapters.length(); j++) {
				media(backend, new URI(chapters.getJSONObject(j).getString("path")).getPath());
			}
		}
		media(backend, "/link");
		backend.route("/app/classRoom/getCourseByCourseId.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject course = backend.find("courses", "id", r.get("courseId"));
				if (course == null) {
					return null;
				}
				JSONObject result = DetailRoutes.course(course);
				// the app names no callback: the reply then starts "null(", which it cuts off
				return r.params.get("callback") + "(" + new JSONObject().put("result", result) + ")";
			}
		});
	}

	private static void media(Backend backend, final String path) {
		backend.route(path, new Backend.Route() {
			public Object answer(Backend.Request r) {
				return bytes(path);
			}
		});
	}

	/** A media file's placeholder: 96 to 160 KB of bytes drawn from a generator seeded by its path. */
	static byte[] bytes(String path) {
		Random random = new Random(path.hashCode());
		byte[] bytes = new byte[98304 + random.nextInt(65536)];
		random.nextBytes(bytes);
		return bytes;
	}
}
