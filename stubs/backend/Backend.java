package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on a loopback port. It keeps
 * users, courses and the rest in memory, seeded from the data files in stubs/backend/seed/, routes by path alone
 * (the app writes the same paths under several hosts), reads the parameters from the query string and a form
 * body, and computes every reply from that state and the request.
 * In-process: Backend.start(0) on a free port, then set the JVM property app.server to url().
 * Alone: java backend.Backend [port] (the README's command).
 */
public class Backend {
	public interface Route {
		/** A String is sent as JSON text, a byte[] as it is. */
		Object answer(Request request) throws Exception;
	}

	public static class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, String> headers = new HashMap<String, String>();

		Request(String path) {
			this.path = path;
		}

		/** The parameter, or "" where it isn't sent. */
		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	/** The state: the seed files' top-level keys, changed by the requests. */
	public final JSONObject data = new JSONObject();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	private HttpServer server;

	public Backend() throws Exception {
		File[] seeds = new File("stubs/backend/seed").listFiles();
		Arrays.sort(seeds);
		for (File seed : seeds) {
			JSONObject part = new JSONObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8"));
			for (Iterator<String> keys = part.keys(); keys.hasNext();) {
				String key = keys.next();
				data.put(key, part.get(key));
			}
		}
		LoginRoutes.register(this);
		LiveRoutes.register(this);
		WebAppRoutes.register(this);
		DetailRoutes.register(this);
		OfflineRoutes.register(this);
		MineRoutes.register(this);
		HomeRoutes.register(this);
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	public static Backend start(int port) throws Exception {
		final Backend backend = new Backend();
		backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		backend.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				backend.handle(exchange);
			}
		});
		backend.server.start();
		return backend;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange.getRequestURI().getPath());
		parse(exchange.getRequestURI().getRawQuery(), request.params);
		parse(new String(read(exchange.getRequestBody()), "UTF-8"), request.params);
		for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
			request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
		}
		Route route = routes.get(request.path);
		int status = 200;
		byte[] body;
		try {
			Object answer = route == null ? null : route.answer(request);
			if (answer == null) {
				status = 404;
				body = "not found".getBytes("UTF-8");
			} else {
				body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes("UTF-8");
		}
		// a file asked for from a byte on ("Range: bytes=N-", a download going on) gets the rest from there
		String range = request.headers.get("range");
		if (status == 200 && range != null && range.matches("bytes=\\d+-")) {
			int from = (int) Math.min(Long.parseLong(range.substring(6, range.length() - 1)), body.length);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			status = from < body.length ? 206 : 416;
			body = Arrays.copyOfRange(body, from, body.length);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parse(String query, Map<String, String> into) throws IOException {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The first row of the array data[table] whose field equals value, or null. */
	public JSONObject find(String table, String field, String value) {
		JSONArray rows = data.optJSONArray(table);
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (value != null && value.length() > 0 && value.equals(row.optString(field))) {
				return row;
			}
		}
		return null;
	}

	/** A new session for the user; later calls send its id. */
	public String login(JSONObject user) {
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessionId, user);
		return sessionId;
	}

	/** Points an open session at another user (accounts that were joined). */
	public void move(String sessionId, JSONObject user) {
		sessions.put(sessionId, user);
	}

	/** The user of a session, or null where the session id is unknown. */
	public JSONObject user(String sessionId) {
		return sessions.get(sessionId);
	}

	public static void main(String[] args) throws Exception {
		Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
		System.out.println("backend stand-in at " + backend.url());
	}
}
