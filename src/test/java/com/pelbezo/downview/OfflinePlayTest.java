/*
 * Tests offline playback of downloaded chapters, the play history screen and the XutilsDownLoad
 * activity. Rows are saved directly into the app's DbUtils database. finished writes a 100-byte
 * file itself, while downloaded hands the row to the real download thread, which fetches from the
 * Serving backend, and waits for it. The players start from the intents that the list screens
 * emit. Audio binds the real AudioService only while robolectric.bindRealServices is set, and each
 * test clears that property in finally.
 */
package com.pelbezo.downview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.QuareTo.integrate.SDK_WebAppTest;
import com.example.H5PlusPlugin.XutilsDownLoad;
import com.example.H5PlusPlugin.XutilsHelper;
import com.lidroid.xutils.DbUtils;
import com.pelbezo.download.DownloadReceiver;
import com.pelbezo.player.NativePlayRecord;
import com.pelbezo.player.PlayRecord;
import com.pelbezo.player.TestMp3Player;
import com.pelbezo.player.TestVideoPlayer;
import com.pelbezo.player.VideoBean;
import com.torneza.ljabc.R;

import backend.Backend;
import backend.Serving;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/** Downloaded videos played offline, the play history, and XutilsDownLoad. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlayTest {
	@Rule
	public Serving serving = new Serving();
	private final Application app = RuntimeEnvironment.getApplication();
	private final DbUtils db = XutilsHelper.getDb(app);

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Every row sits in chapter 101 under the same course name, so all rows belong to one chapter
	 * list; no file is written here.
	 */
	private VideoBean row(String videoid, String path, String isdownload) throws Exception {
		VideoBean vb = new VideoBean();
		vb.setVideoid(videoid);
		vb.setChapterid("101");
		vb.setIsdownload(isdownload);
		vb.setVideoname("商务礼仪入门");
		vb.setName("第" + videoid + "讲");
		vb.setPath(path);
		vb.setStoragepath(new File(app.getDir("debug", Context.MODE_PRIVATE), videoid).getPath());
		db.save(vb);
		return vb;
	}

	private VideoBean finished(String videoid, String path) throws Exception {
		VideoBean vb = row(videoid, path, "1");
		// Finished rows get 100 zero bytes so that a deletion shows on disk.
		Files.write(new File(vb.getStoragepath()).toPath(), new byte[100]);
		return vb;
	}

	/** Queued as the players queue a chapter, and stored by the download thread. */
	private VideoBean downloaded(final String videoid, String path) throws Exception {
		VideoBean vb = row(videoid, path, "3");
		// This broadcast passes the row to the download thread, as the players do when they queue
		// a chapter.
		app.sendBroadcast(new Intent("com.download.thread").putExtra("thread", "start").putExtra("videobean", vb));
		// Waits until the thread marks the row "1", then reads it again so the returned bean
		// carries what the thread stored.
		Serving.until(() -> "1".equals(DownloadReceiver.find(db, videoid).getIsdownload()));
		return DownloadReceiver.find(db, videoid);
	}

	@Test
	public void aChaptersVideosPlayOfflineFromTheirPlaceAndAreDeletedOneAfterAnother() throws Exception {
		// The audio chapter is really downloaded; the two video rows only get files.
		VideoBean v3 = downloaded("3", "http://app.courses.example/media/103-1.mp3");
		VideoBean v1 = finished("1", "http://app.courses.example/media/101-1.mp4");
		VideoBean v2 = finished("2", "http://app.courses.example/media/101-2.mp4");
		// A NativePlayRecord keeps the offline place of chapter 2, at 42000 ms.
		NativePlayRecord place = new NativePlayRecord();
		place.setVideoid("2");
		place.setPlayposition(42000);
		db.save(place);
		// as Loaddone opens a chapter
		Intent intent = new Intent(app, LoaddoneVideo.class).putExtra("loaddone", new ArrayList<VideoBean>(Arrays.asList(v3, v1, v2)));
		LoaddoneVideo videos = Robolectric.buildActivity(LoaddoneVideo.class, intent).setup().get();
		idle();
		ListView list = (ListView) videos.findViewById(R.id.lv_download);
		// The list's first row is chapter 1, not v3, which came first in the extra, so the screen
		// orders the rows itself.
		assertEquals("商务礼仪入门 第1讲", text(videos.getWindow().getDecorView(), R.id.tv_title) + " "
				+ text(list.getChildAt(0), R.id.tv_videoname));

		// Row 1 is chapter 2, a video, so the video player opens its local file and seeks to the
		// stored 42000 once prepared.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent started = shadowOf(videos).getNextStartedActivity();
		assertEquals(TestVideoPlayer.class.getName(), started.getComponent().getClassName());
		TestVideoPlayer player = Robolectric.buildActivity(TestVideoPlayer.class, started).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.SurfaceView);
		assertEquals(v2.getStoragepath(), shadowOf(video).getVideoPath());
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertEquals(42000, video.getCurrentPosition());
		// Row 2 is the downloaded audio, which opens the audio player instead.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent audio = shadowOf(videos).getNextStartedActivity();
		assertEquals(TestMp3Player.class.getName(), audio.getComponent().getClassName());
		// the downloaded audio: 16 bytes of header, then the served media, which AudioService opens from byte 16
		byte[] file = Files.readAllBytes(new File(v3.getStoragepath()).toPath());
		assertTrue(Arrays.equals(DownloadsTest.fetch(serving, "/media/103-1.mp3"), Arrays.copyOfRange(file, 16, file.length)));
		// The shadow media player keys a file descriptor by this transform. Registering that key
		// with a 600000 ms duration lets AudioService prepare the file at offset 16, and 600000 ms
		// shows as 10:00.
		DataSource.setFileDescriptorTransform((fd, offset) -> "the file from byte " + offset);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("the file from byte 16"), new ShadowMediaPlayer.MediaInfo(600000, 0));
		System.setProperty("robolectric.bindRealServices", "true");
		try {
			TestMp3Player listening = Robolectric.buildActivity(TestMp3Player.class, audio).setup().get();
			idle();
			assertEquals("10:00", text(listening.getWindow().getDecorView(), R.id.video_duration));
		} finally {
			System.clearProperty("robolectric.bindRealServices");
		}

		// Each pass deletes row 0: v1 first, then v2, which has moved up to row 0.
		for (VideoBean gone : new VideoBean[] { v1, v2 }) {
			videos.findViewById(R.id.iv_delete).performClick();
			idle();
			list.getChildAt(0).findViewById(R.id.cb_chose).performClick();
			assertTrue(DownloadsTest.ticked(list, 0));
			videos.findViewById(R.id.tv_suredelete).performClick();
			idle();
			assertFalse(new File(gone.getStoragepath()).exists());
		}
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("第3讲", text(list.getChildAt(0), R.id.tv_videoname));
		assertEquals(1, db.findAll(VideoBean.class).size());
		videos.findViewById(R.id.sys_set_back).performClick();
		// The back control finishes the screen with result code 20.
		assertEquals(20, shadowOf(videos).getResultCode());
	}

	private void record(String courseId, String videoid, String name, int playposition, String date) throws Exception {
		// Saves a history row in session s1 with a date string that the screen sorts by and shows.
		PlayRecord record = new PlayRecord();
		record.setChapterid(courseId);
		record.setVideoid(videoid);
		record.setName(name);
		record.setPlayposition(playposition);
		record.setSessionid("s1");
		record.setDate(date);
		db.save(record);
	}

	@Test
	public void theHistoryListsNewestFirstResumesACourseChapterAndIsCleared() throws Exception {
		record("101", "10102", "第2讲 商务礼仪入门", 65000, "2026-05-01 10:00:00");
		record("103", "10302", "第2讲 时间管理实战", 3725000, "2026-05-02 09:30:00");
		Intent opened = SDK_WebAppTest.opened("playRecord");
		assertEquals(PlayRecordActivity.class.getName(), opened.getComponent().getClassName());
		PlayRecordActivity history = Robolectric.buildActivity(PlayRecordActivity.class, opened).setup().get();
		idle();
		ListView list = (ListView) history.findViewById(R.id.lv_download);
		// The later-dated course 103 comes first. 3725000 ms is 3725 s, that is 1 h 2 min 5 s,
		// shown as 01:02:05; under an hour, 65000 ms shows as 01:05.
		assertEquals("第2讲 时间管理实战 观看进度：01:02:05", text(list.getChildAt(0), R.id.tv_name) + " " + text(list.getChildAt(0), R.id.tv_jindu));
		assertEquals("第2讲 商务礼仪入门 观看进度：01:05 观看时间：2026-05-01 10:00:00", text(list.getChildAt(1), R.id.tv_name) + " "
				+ text(list.getChildAt(1), R.id.tv_jindu) + " " + text(list.getChildAt(1), R.id.tv_time));

		list.performItemClick(list.getChildAt(1), 1, 1);
		final Intent[] started = new Intent[1];
		// The start follows the click later, so Serving.until polls for the intent; it carries the
		// course JSON, the chapter id, the saved place and the session.
		Serving.until(() -> (started[0] = shadowOf(history).getNextStartedActivity()) != null);
		assertEquals(TestVideoPlayer.class.getName(), started[0].getComponent().getClassName());
		assertEquals("101 10102 65000 s1", new JSONObject(started[0].getStringExtra("json")).getJSONObject("lineContent").getString("id")
				+ " " + started[0].getStringExtra("id") + " " + started[0].getIntExtra("playposition", 0) + " "
				+ started[0].getStringExtra("resessionid"));
		TestVideoPlayer player = Robolectric.buildActivity(TestVideoPlayer.class, started[0]).setup().get();
		assertEquals("第2讲 商务礼仪入门", text(player.getWindow().getDecorView(), R.id.tv_title));
		VideoView video = (VideoView) player.findViewById(R.id.SurfaceView);
		// A course chapter plays from its network path rather than a local file, resuming at the
		// recorded 65000 ms.
		assertEquals("http://app.courses.example/media/101-2.mp4", shadowOf(video).getVideoPath());
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertEquals(65000, video.getCurrentPosition());

		// Course 103's chapter opens the audio player instead.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Serving.until(() -> (started[0] = shadowOf(history).getNextStartedActivity()) != null);
		assertEquals(TestMp3Player.class.getName(), started[0].getComponent().getClassName());

		// Clearing asks for confirmation; once confirmed, both the list and the table are empty.
		history.findViewById(R.id.iv_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(db.findAll(PlayRecord.class).isEmpty());
	}

	@Test
	public void xutilsDownLoadPausesResumesAndCancelsItsFile() throws Exception {
		// The bytes are read before /link is rerouted; after that, every request counts itself and
		// waits for a permit.
		final byte[] bytes = DownloadsTest.fetch(serving, "/link");
		// Starts with no permits, so each request blocks until one is released; a permit released
		// before a request arrives is kept for it.
		final Semaphore gate = new Semaphore(0);
		final AtomicInteger asked = new AtomicInteger();
		serving.backend.route("/link", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				asked.incrementAndGet();
				gate.acquire();
				return bytes;
			}
		});
		// without a card there is no download, and the buttons do nothing
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity none = Robolectric.buildActivity(XutilsDownLoad.class).setup().get();
		for (int button : new int[] { R.id.bt_resume, R.id.bt_pause, R.id.bt_cancel }) {
			none.findViewById(button).performClick();
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final File file = new File(Environment.getExternalStorageDirectory(), "debug/test.zip");
		// Creating the screen starts the first request; the pause leaves it unfinished, and the
		// released permit lets it end.
		Activity screen = Robolectric.buildActivity(XutilsDownLoad.class).setup().get();
		screen.findViewById(R.id.bt_pause).performClick();
		gate.release();
		// Resuming makes a second request, and its permit lets the whole file be written.
		screen.findViewById(R.id.bt_resume).performClick();
		gate.release();
		Serving.until(() -> file.length() == bytes.length);
		assertEquals(2, asked.get());
		assertTrue(Arrays.equals(bytes, Files.readAllBytes(file.toPath())));

		file.delete();
		// A fresh screen makes the third request. After cancel, resume starts no new one, which
		// the 300 ms sleep gives time to show, and the file stays empty.
		screen = Robolectric.buildActivity(XutilsDownLoad.class).setup().get();
		screen.findViewById(R.id.bt_cancel).performClick();
		gate.release();
		screen.findViewById(R.id.bt_resume).performClick();
		Thread.sleep(300);
		idle();
		assertEquals(3, asked.get());
		assertTrue(file.length() == 0);
	}
}
