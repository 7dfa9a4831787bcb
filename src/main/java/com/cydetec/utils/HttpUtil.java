/*
 * Every public method funnels into request(). request() runs on a shared thread pool, rewrites the
 * address through server(), adds an optional MD5 token header, and posts params as a UTF-8 form
 * when there are any. Without params the request goes out as a plain GET. The body is then read
 * and posted to the main thread. getCacheJson also stores each 200 body in the "HttpCash"
 * preferences and replays it when a later call with the same key fails. Requests run in parallel,
 * so callbacks arrive in completion order, not call order.
 */
package com.cydetec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.MyAppLication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：请求在后台线程发出，结果回到主线程的 ResultBack。
 * 系统属性 app.server（如 http://127.0.0.1:8091）设置后，替换每个请求地址的协议、主机和端口。
 */
public class HttpUtil {
	/**
	 * A cached pool starts a thread for each concurrent request and reuses idle ones, so calls
	 * never queue behind each other.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public interface ResultBack {
		void resultSucceed(String json);

		void faile(int code, String message);
	}

	/** 以表单提交 params（可为 null），返回原始文本 */
	public static void getJson(String url, HashMap<String, String> params, ResultBack back) {
		request(url, params, null, null, back);
	}

	/** 同 getJson；网络失败时用这个请求上次成功的结果回答 */
	public static void getCacheJson(String url, HashMap<String, String> params, ResultBack back) {
		// The params pass through a TreeMap so the key ignores insertion order: {b=2, a=1} and
		// {a=1, b=2} both give url + "{a=1, b=2}".
		request(url, params, null, url + new TreeMap<String, String>(params == null ? new HashMap<String, String>() : params), back);
	}

	/** 学分接口：参数在 url 里，key 随请求发出 */
	public static void getDemoSelfCredit(String url, String key, ResultBack back) {
		request(url, null, key, null, back);
	}

	/** 学分接口：key 随请求发出，params 以表单提交 */
	public static void getCreditDetail(String key, String url, HashMap<String, String> params, ResultBack back) {
		request(url, params, key, null, back);
	}

	private static void request(final String url, final HashMap<String, String> params, final String key,
			final String cacheKey, final ResultBack back) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				// This stays -1 when connecting or writing throws, so the failure callback then
				// gets -1 and the exception's text.
				int code = -1;
				String body;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(server(url)).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(15000);
					if (key != null) {
						conn.setRequestProperty("token", md5(key));
					}
					// Without params the connection keeps its default GET method and sends no
					// body.
					if (params != null) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(form(params).getBytes("UTF-8"));
						out.close();
					}
					code = conn.getResponseCode();
					// Status 400 and above is read from the error stream, so failure callbacks
					// still carry the server's text, and read() turns a null stream into an empty
					// string.
					body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
					conn.disconnect();
				} catch (IOException e) {
					body = e.toString();
				}
				SharedPreferences cache = cacheKey == null ? null
						: MyAppLication.getInstance().getSharedPreferences("HttpCash", Context.MODE_PRIVATE);
				// Only exactly 200 counts as success; any other code, even another 2xx, goes to
				// the cache or to faile.
				if (code == HttpURLConnection.HTTP_OK) {
					if (cache != null) {
						// commit() writes before returning; this runs on the worker thread, not
						// the UI thread.
						cache.edit().putString(cacheKey, body).commit();
					}
					post(back, true, code, body);
				} else if (cache != null && cache.contains(cacheKey)) {
					// A failed call that has a cached body is reported as success with the old
					// text, and the caller cannot tell it from a fresh response.
					post(back, true, code, cache.getString(cacheKey, ""));
				} else {
					post(back, false, code, body);
				}
			}
		});
	}

	private static void post(final ResultBack back, final boolean ok, final int code, final String body) {
		// Posting through a main-looper Handler means both callbacks always run on the UI thread,
		// whichever pool thread finished.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					back.resultSucceed(body);
				} else {
					back.faile(code, body);
				}
			}
		});
	}

	/** app.server 设置时，换掉地址的协议、主机和端口 */
	public static String server(String url) {
		String server = System.getProperty("app.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		int host = url.indexOf("://");
		// When there is no "://", the search for a slash starts at index 0, so everything from the
		// first slash on is kept.
		int path = url.indexOf('/', host < 0 ? 0 : host + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	private static String form(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Entries with null values are left out entirely rather than sent as empty fields.
			if (e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Pairs follow the map's iteration order, which for a HashMap is not insertion order.
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			// The loop stops at -1, end of stream, and also on a read that returns 0 bytes.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		return out.toString("UTF-8");
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// b & 0xff keeps each byte non-negative so %02x gives exactly two hex digits, 32
				// characters for the whole digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// If hashing fails, the key itself is sent as the token.
			return text;
		}
	}
}
