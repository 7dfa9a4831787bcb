package com.lidroid.xutils;

import com.cydetec.utils.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement of xUtils 2's HttpUtils (the xUtils jar is served by no registry): sends a request and hands
 * the reply's text to a RequestCallBack, or downloads a URL into a file, resuming a partial file with a Range
 * request. Requests run on a background thread, the callbacks on the main thread (see HttpHandler). Where the
 * JVM property app.server is set (e.g. http://127.0.0.1:8091), it replaces the scheme, host and port of every
 * URL through the app's HttpUtil.server. GET replies are kept for the expiry set by configCurrentHttpCacheExpiry
 * (none by default) and answered from that cache meanwhile.
 */
public class HttpUtils {
	private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();

	/**
	 * Starts at 0, so nothing is cached until configCurrentHttpCacheExpiry sets a positive time,
	 * where xUtils 2 keeps GET replies for a default expiry without that call.
	 */
	private long currentCacheExpiry;

	public HttpUtils() {
	}

	/** How long (ms) the replies to this object's next GET requests are kept. */
	public void configCurrentHttpCacheExpiry(long currentExpiry) {
		this.currentCacheExpiry = currentExpiry;
	}

	public HttpHandler<String> send(final HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		// Every URL passes through the app's HttpUtil.server before use, where xUtils 2 sends to
		// the URL as given.
		final String address = HttpUtil.server(url);
		final long expiry = currentCacheExpiry;
		return new HttpHandler<String>(new HttpHandler.Transfer<String>() {
			@Override
			public String run(HttpHandler.Run run) throws Exception {
				String cached = cached(address);
				if (cached != null) {
					return cached;
				}
				HttpURLConnection conn = open(address);
				conn.setRequestMethod(method.name());
				int code = check(conn);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (!copy(conn.getInputStream(), out, 0, length(conn), run)) {
					return null;
				}
				conn.disconnect();
				String body = out.toString(charset(conn));
				if (expiry > 0 && method == HttpRequest.HttpMethod.GET && code == HttpURLConnection.HTTP_OK) {
					synchronized (CACHE) {
						CACHE.put(address, new Object[] { body, System.currentTimeMillis() + expiry });
					}
				}
				return body;
			}
		}, callBack);
	}

	/**
	 * Downloads url into target. autoResume: a partial target is continued from its length (a server that
	 * ignores the Range gets the file written anew). autoRename: the file then takes the name the reply's
	 * Content-Disposition gives, where it gives one and no such file exists.
	 */
	public HttpHandler<File> download(String url, final String target, final boolean autoResume, final boolean autoRename,
			RequestCallBack<File> callBack) {
		final String address = HttpUtil.server(url);
		return new HttpHandler<File>(new HttpHandler.Transfer<File>() {
			@Override
			public File run(HttpHandler.Run run) throws Exception {
				File file = new File(target);
				long have = autoResume && file.isFile() ? file.length() : 0;
				HttpURLConnection conn = open(address);
				if (have > 0) {
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				}
				if (have > 0 && conn.getResponseCode() == 416) {
					// nothing is left past the partial file's length: it is whole
					conn.disconnect();
					return file;
				}
				int code = check(conn);
				if (code != HttpURLConnection.HTTP_PARTIAL) {
					have = 0;
				}
				if (run.isStopped()) {
					// stopped while waiting for the reply: the file stays as it was
					conn.disconnect();
					return null;
				}
				long length = length(conn);
				File dir = file.getAbsoluteFile().getParentFile();
				if (dir != null) {
					dir.mkdirs();
				}
				if (!copy(conn.getInputStream(), new FileOutputStream(file, have > 0), have, length < 0 ? -1 : have + length, run)) {
					return null;
				}
				conn.disconnect();
				return autoRename ? rename(file, conn.getHeaderField("Content-Disposition")) : file;
			}
		}, callBack);
	}

	private static String cached(String address) {
		synchronized (CACHE) {
			Object[] entry = CACHE.get(address);
			if (entry != null && (Long) entry[1] > System.currentTimeMillis()) {
				return (String) entry[0];
			}
			CACHE.remove(address);
			return null;
		}
	}

	private static HttpURLConnection open(String address) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		return conn;
	}

	/** The reply's status, a failure from 300 on. */
	private static int check(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		if (code >= 300) {
			conn.disconnect();
			throw new HttpException(code + " " + conn.getResponseMessage(), null);
		}
		return code;
	}

	private static long length(HttpURLConnection conn) {
		try {
			return Long.parseLong(conn.getHeaderField("Content-Length"));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String charset(HttpURLConnection conn) {
		String type = conn.getContentType();
		int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
		return at < 0 ? "UTF-8" : type.substring(at + 8).replace("\"", "").split(";")[0].trim();
	}

	/** Copies in to out, reporting the bytes had (done before it included); false where the run was stopped. */
	private static boolean copy(InputStream in, OutputStream out, long done, long total, HttpHandler.Run run)
			throws IOException {
		try {
			byte[] buf = new byte[8192];
			run.loading(total, done);
			for (int n; (n = in.read(buf)) > 0;) {
				if (run.isStopped()) {
					return false;
				}
				out.write(buf, 0, n);
				done += n;
				run.loading(total, done);
			}
			if (total < 0) {
				run.loading(done, done);
			}
			return !run.isStopped();
		} finally {
			in.close();
			out.close();
		}
	}

	private static File rename(File file, String disposition) {
		int at = disposition == null ? -1 : disposition.indexOf("filename=");
		if (at < 0) {
			return file;
		}
		String name = new File(disposition.substring(at + 9).replace("\"", "").split(";")[0].trim()).getName();
		File renamed = new File(file.getAbsoluteFile().getParentFile(), name);
		return name.length() > 0 && !renamed.exists() && file.renameTo(renamed) ? renamed : file;
	}
}
