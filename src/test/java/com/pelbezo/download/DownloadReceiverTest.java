/*
 * Tests DownloadReceiver through its broadcasts: rows are saved first, a com.download.thread start
 * broadcast carries the VideoBean, and the test then watches the row's isdownload value, the file
 * on disk and the broadcasts sent back. The Serving rule supplies a backend whose routes a test
 * can replace. A route held behind a latch keeps a download in progress while other broadcasts
 * arrive. In these tests a started row moves to 2, a finished one to 1, and a failed one to 4.
 */
package com.pelbezo.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.H5PlusPlugin.XutilsHelper;
import com.lidroid.xutils.DbUtils;
import com.pelbezo.player.VideoBean;

import backend.Backend;
import backend.Serving;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {
	@Rule
	public Serving serving = new Serving();
	private final Application app = RuntimeEnvironment.getApplication();
	private final DbUtils db = XutilsHelper.getDb(app);

	private byte[] media(String path) throws Exception {
		// Fetches the backend's bytes for a path, so expectations match exactly what a download
		// would receive.
		InputStream in = new URL(serving.backend.url() + path).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private VideoBean saved(String videoid, String isdownload, String path) throws Exception {
		VideoBean vb = new VideoBean();
		vb.setVideoid(videoid);
		vb.setChapterid("101");
		vb.setIsdownload(isdownload);
		vb.setPath("http://app.courses.example" + path);
		// Each file goes in the app's private debug directory, named by videoid; the path uses the
		// course host, which the backend is expected to answer.
		vb.setStoragepath(new File(app.getDir("debug", Context.MODE_PRIVATE), videoid).getPath());
		db.save(vb);
		return vb;
	}

	private VideoBean row(String videoid) throws Exception {
		return DownloadReceiver.find(db, videoid);
	}

	/** What Loading and the players send. */
	private void send(String thread, VideoBean vb) {
		app.sendBroadcast(new Intent("com.download.thread").putExtra("thread", thread).putExtra("videobean", vb));
	}

	/**
	 * Lists videoid:downloadLength/fileLength for each broadcast with the action; -1 marks a
	 * missing extra, and a:0/N is a's first progress.
	 */
	private List<String> sent(String action) {
		List<String> found = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getAction().equals(action)) {
				found.add(intent.getStringExtra("videoid") + ":" + intent.getLongExtra("downloadLength", -1) + "/"
						+ intent.getLongExtra("fileLength", -1));
			}
		}
		return found;
	}

	@Test
	public void waitingRowsDownloadOneAfterAnother() throws Exception {
		final byte[] first = media("/media/101-1.mp4");
		byte[] second = media("/media/101-2.mp4");
		final CountDownLatch gate = new CountDownLatch(1);
		// a's response is held until gate opens, keeping a in progress while b is started.
		serving.backend.route("/media/101-1.mp4", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				gate.await();
				return first;
			}
		});
		VideoBean a = saved("a", "3", "/media/101-1.mp4");
		VideoBean b = saved("b", "3", "/media/101-2.mp4");
		send("start", a);
		send("start", b);
		shadowOf(Looper.getMainLooper()).idle();
		// With a held, a is at 2 and b stays at 3, so only one row downloads at a time; one pause
		// broadcast is expected by now.
		assertEquals("2 3", row("a").getIsdownload() + " " + row("b").getIsdownload());
		assertEquals(1, sent("com.download.pause").size());

		gate.countDown();
		// Serving.until polls until b reaches 1, meaning the queue moved on past a.
		Serving.until(() -> "1".equals(row("b").getIsdownload()));
		assertEquals("1 " + first.length + " " + first.length, row("a").getIsdownload() + " " + row("a").getFilelength() + " "
				+ row("a").getDownloadsize());
		assertArrayEquals(first, Files.readAllBytes(new File(a.getStoragepath()).toPath()));
		assertArrayEquals(second, Files.readAllBytes(new File(b.getStoragepath()).toPath()));
		List<String> progress = sent("com.download.process");
		assertEquals("a:0/" + first.length, progress.get(0));
		String done = "a:" + first.length + "/" + first.length;
		// b's first progress report must come right after a's last complete one, so b began only
		// once a had finished.
		assertEquals(progress.lastIndexOf(done) + 1, progress.indexOf("b:0/" + second.length));
	}

	@Test
	public void aPausedPartialFileGoesOnFromWhereItStopped() throws Exception {
		final byte[] bytes = media("/media/101-1.mp4");
		final String[] range = new String[1];
		serving.backend.route("/media/101-1.mp4", new Backend.Route() {
			public Object answer(Backend.Request r) {
				range[0] = r.headers.get("range");
				return bytes;
			}
		});
		VideoBean paused = saved("a", "4", "/media/101-1.mp4");
		// The first 50000 bytes are on disk with status 4; the route records the Range header,
		// which must ask for the rest from byte 50000.
		Files.write(new File(paused.getStoragepath()).toPath(), Arrays.copyOf(bytes, 50000));
		send("start", paused);
		Serving.until(() -> "1".equals(row("a").getIsdownload()));
		assertEquals("bytes=50000-", range[0]);
		assertArrayEquals(bytes, Files.readAllBytes(new File(paused.getStoragepath()).toPath()));
	}

	@Test
	public void aFailedDownloadIsPausedAndARemovedOneStopsAndGoesForTheNext() throws Exception {
		// The backend has no media at this path, so the download fails; the row must end at 4 with
		// one pause broadcast.
		VideoBean missing = saved("x", "3", "/media/none.mp4");
		send("start", missing);
		Serving.until(() -> "4".equals(row("x").getIsdownload()));
		assertEquals(1, sent("com.download.pause").size());

		final CountDownLatch gate = new CountDownLatch(1);
		final byte[] bytes = media("/media/101-1.mp4");
		serving.backend.route("/media/101-1.mp4", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				gate.await();
				return bytes;
			}
		});
		VideoBean removed = saved("r", "3", "/media/101-1.mp4");
		VideoBean next = saved("n", "3", "/media/101-2.mp4");
		send("start", removed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", row("r").getIsdownload());
		// as Loading's delete sends it
		app.sendBroadcast(new Intent("com.download.threadremove").putExtra("rmvideobean", new ArrayList<VideoBean>(Arrays.asList(removed))));
		shadowOf(Looper.getMainLooper()).idle();
		// The removal broadcast above reached r while its response was held; the gate opens only
		// now, after the removal.
		gate.countDown();
		// r's row is gone, and the next waiting row n must still reach 1.
		assertNull(row("r"));
		Serving.until(() -> "1".equals(row("n").getIsdownload()));
		// The 200 ms wait gives the stopped download time to settle before checking that r's file
		// no longer exists.
		Thread.sleep(200);
		assertFalse(new File(removed.getStoragepath()).exists());
	}
}
