/*
 * Exercises xUtils as the app uses it: DbUtils storage of VideoBean rows, and HttpUtils resumed
 * downloads and cached GETs. The HTTP tests start a JDK HttpServer on a free loopback port and
 * point the app.server property at it. Requests to the example hosts are expected to arrive there,
 * which the recorded Range headers and paths check. Callbacks arrive through the main looper, so
 * the tests poll: sleep 10 ms and idle, at most 500 times, until a callback lands. Finally blocks
 * clear the property and stop the server.
 */
package com.lidroid.xutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.example.H5PlusPlugin.XutilsHelper;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelbezo.player.VideoBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XutilsTest {

	/**
	 * Sets only videoid, isdownload and name; the name embeds the id, so bean("2") is named 第2章.
	 */
	private static VideoBean bean(String videoid) {
		VideoBean vb = new VideoBean();
		vb.setVideoid(videoid);
		vb.setIsdownload("3");
		vb.setName("第" + videoid + "章");
		return vb;
	}

	@Test
	public void rowsAreSavedFoundUpdatedByTheirColumnsAndDeletedByWhere() throws Exception {
		DbUtils db = XutilsHelper.getDb(RuntimeEnvironment.getApplication());
		// The quotes in this videoid check that values are bound, not spliced into SQL text: the
		// delete below must remove this row and keep the other.
		VideoBean quoted = bean("1' OR '1'='1");
		VideoBean plain = bean("2");
		db.save(quoted);
		db.save(plain);
		// save must write the generated id back into each bean, and the two ids must differ.
		assertTrue(quoted.getId() > 0);
		assertNotEquals(quoted.getId(), plain.getId());

		plain.setIsdownload("4");
		plain.setName("改名");
		// The trailing column list limits the update: isdownload is written, the new name is not.
		db.update(plain, WhereBuilder.b("id", "=", plain.getId()), "isdownload");
		List<VideoBean> all = db.findAll(VideoBean.class);
		assertEquals(2, all.size());
		// Picks the updated row by id rather than by its position.
		VideoBean found = all.get(1).getId() == plain.getId() ? all.get(1) : all.get(0);
		assertEquals("4", found.getIsdownload());
		assertEquals("第2章", found.getName()); // only the named column was written

		db.delete(VideoBean.class, WhereBuilder.b("videoid", "=", "1' OR '1'='1")); // a value, not SQL
		all = db.findAll(VideoBean.class);
		assertEquals(1, all.size());
		assertEquals("2", all.get(0).getVideoid());
		db.deleteAll(VideoBean.class);
		assertTrue(db.findAll(VideoBean.class).isEmpty());
	}

	@Test
	public void aDownloadGoesOnFromItsPartialFileThroughTheAppServer() throws Exception {
		// Each byte is i*7 cut to 8 bits; i=37 gives 259, stored as 3, so a misplaced offset shows
		// up in the final comparison.
		final byte[] body = new byte[20000];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i * 7);
		}
		final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/media/a.mp4", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			// The header is reduced to its digits: bytes=8000- becomes 8000, and the reply is a
			// 206 with bytes 8000 to 19999, 12000 in all.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("[^0-9]", ""));
			exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
			exchange.getResponseBody().write(body, from, body.length - from);
			exchange.close();
		});
		server.start();
		System.setProperty("app.server", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
		try {
			Application app = RuntimeEnvironment.getApplication();
			File target = new File(app.getFilesDir(), "a.mp4");
			// The first 8000 bytes already on disk give the download a partial file to continue.
			FileOutputStream partial = new FileOutputStream(target);
			partial.write(body, 0, 8000);
			partial.close();
			final List<Object> got = new ArrayList<Object>();
			final long[] loading = new long[2];
			// With resume on, exactly one request with Range bytes=8000- is expected, the whole
			// body on disk afterwards, and progress of 20000 of 20000, counting the bytes already
			// present.
			new HttpUtils().download("http://media.example/media/a.mp4", target.getPath(), true, false, new RequestCallBack<File>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					loading[0] = total;
					loading[1] = current;
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					got.add(responseInfo.result);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					got.add(msg);
				}
			});
			for (int i = 0; i < 500 && got.isEmpty(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(target, got.get(0));
			assertEquals(Collections.singletonList("bytes=8000-"), ranges);
			assertArrayEquals(body, Files.readAllBytes(target.toPath()));
			assertEquals(20000, loading[0]);
			assertEquals(20000, loading[1]);
		} finally {
			System.clearProperty("app.server");
			server.stop(0);
		}
	}

	@Test
	public void aGetReplyIsAnsweredFromTheCacheWhileFreshAndAnErrorStatusFails() throws Exception {
		final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			hits.add(exchange.getRequestURI().toString());
			// Every path gets the same body; only a path ending in gone.html gets a 404 status.
			byte[] reply = "abcde({\"result\":{}})".getBytes("UTF-8");
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("gone.html") ? 404 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		System.setProperty("app.server", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
		try {
			final List<String> got = new ArrayList<String>();
			RequestCallBack<String> callBack = new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					got.add(responseInfo.result);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					got.add("failed " + msg);
				}
			};
			HttpUtils http = new HttpUtils();
			// Replies stay cached for ten seconds, so the repeated course URL should be answered
			// without reaching the server.
			http.configCurrentHttpCacheExpiry(10 * 1000);
			for (String path : new String[] { "/course.html?courseId=1", "/course.html?courseId=1", "/gone.html" }) {
				int before = got.size();
				http.send(HttpRequest.HttpMethod.GET, "http://app.courses.example" + path, callBack);
				// Waits for this request's callback before the next send, so the second GET starts
				// only after the first reply is cached.
				for (int i = 0; i < 500 && got.size() == before; i++) {
					Thread.sleep(10);
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
			assertEquals("abcde({\"result\":{}})", got.get(0));
			assertEquals(got.get(0), got.get(1));
			assertTrue(got.get(2).startsWith("failed 404"));
			// The server saw the course URL once and gone.html once, so the second GET was served
			// from the cache.
			assertEquals(Arrays.asList("/course.html?courseId=1", "/gone.html"), hits);
		} finally {
			System.clearProperty("app.server");
			server.stop(0);
		}
	}
}
