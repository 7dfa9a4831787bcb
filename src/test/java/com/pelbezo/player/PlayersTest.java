/*
 * Tests the video and audio players as the course and offline screens start them, along with
 * AudioService and the lock screen. JSON is a course with two chapters whose media paths get their
 * extension through String.format, so one course serves both video and audio tests. Play places
 * are checked in the database: PlayRecord for course chapters and NativePlayRecord for downloaded
 * files. The audio tests register media durations with ShadowMediaPlayer and bind the real
 * AudioService, whose binder returns the service so its playing state and position can be read.
 */
package com.pelbezo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.H5PlusPlugin.XutilsHelper;
import com.lidroid.xutils.DbUtils;
import com.torneza.ljabc.R;

import backend.Serving;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
	/** a chapter queued for download is fetched from the stand-in */
	@Rule
	public Serving serving = new Serving();
	/**
	 * Both %s take the same extension; for example, mp4 gives a.mp4 and b.mp4 paths. The course id
	 * is c1.
	 */
	private static final String JSON = "{\"lineContent\":{\"id\":\"c1\",\"videoName\":\"安全课\",\"videoUrl\":\"http://img.example/c1.png\","
			+ "\"effectiveTime\":\"永久\",\"teacher\":\"王老师\"},\"chapterList\":["
			+ "{\"id\":\"a\",\"name\":\"第一章\",\"path\":\"http://media.example/a.%s\",\"detail\":\"\",\"lookDetail\":\"\"},"
			+ "{\"id\":\"b\",\"name\":\"第二章\",\"path\":\"http://media.example/b.%s\",\"detail\":\"要点\",\"lookDetail\":\"\"}]}";

	private final Application app = RuntimeEnvironment.getApplication();
	private final DbUtils db = XutilsHelper.getDb(app);

	/** As CatalogueFragment and PlayRecordActivity start a player for a course chapter. */
	private Intent plugtest(Class<?> player, String type, String id, int playposition) {
		// faclass plugtest marks a course start: the chapter is chosen by id inside json, and
		// playposition is where playback resumes.
		return new Intent(app, player).putExtra("faclass", "plugtest").putExtra("json", String.format(JSON, type, type))
				.putExtra("id", id).putExtra("playposition", playposition);
	}

	@Test
	public void theVideoPlayerResumesACourseChapterQueuesItsDownloadAndKeepsThePlace() throws Exception {
		ActivityController<TestVideoPlayer> controller = Robolectric
				.buildActivity(TestVideoPlayer.class, plugtest(TestVideoPlayer.class, "mp4", "b", 5000)).setup();
		TestVideoPlayer player = controller.get();
		VideoView video = (VideoView) player.findViewById(R.id.SurfaceView);
		assertEquals("第二章", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://media.example/b.mp4", shadowOf(video).getVideoPath());
		// The test fires onPrepared itself; only then does playback start and seek to 5000 ms.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
		assertEquals(5000, video.getCurrentPosition());

		// Queuing saves one row in state "3" and notifies the download thread with a broadcast.
		player.findViewById(R.id.click_down).performClick();
		List<VideoBean> downloads = db.findAll(VideoBean.class);
		assertEquals(1, downloads.size());
		VideoBean waiting = downloads.get(0);
		assertEquals("b c1 3 第二章 安全课", waiting.getVideoid() + " " + waiting.getChapterid() + " " + waiting.getIsdownload()
				+ " " + waiting.getName() + " " + waiting.getVideoname());
		assertTrue(waiting.getStoragepath().startsWith(app.getDir("debug", 0).getPath()));
		Intent asked = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.download.thread", asked.getAction());
		assertEquals("start", asked.getStringExtra("thread"));
		assertEquals("b", ((VideoBean) asked.getSerializableExtra("videobean")).getVideoid());
		assertEquals("已加入下载", ((TextView) player.findViewById(R.id.click_down)).getText().toString());

		// Pausing the activity stores the place as a PlayRecord, 65000 after this seek.
		video.seekTo(65000);
		controller.pause();
		List<PlayRecord> records = db.findAll(PlayRecord.class);
		assertEquals(1, records.size());
		assertEquals("b c1 第二章 65000", records.get(0).getVideoid() + " " + records.get(0).getChapterid() + " "
				+ records.get(0).getName() + " " + records.get(0).getPlayposition());
	}

	@Test
	public void theVideoPlayerPlaysADownloadedFileAndKeepsItsPlaceApart() throws Exception {
		// Two downloaded rows with local paths and no course data.
		ArrayList<VideoBean> beans = new ArrayList<VideoBean>();
		for (String id : new String[] { "a", "b" }) {
			VideoBean vb = new VideoBean();
			vb.setVideoid(id);
			vb.setName("第" + id + "章");
			vb.setStoragepath("/data/files/" + id + ".mp4");
			beans.add(vb);
		}
		// as LoaddoneVideo starts it
		Intent intent = new Intent(app, TestVideoPlayer.class).putExtra("faclass", "loaddone").putExtra("videobeans", beans)
				.putExtra("index", 1).putExtra("playposition", 2000);
		// faclass loaddone plays the bean at index 1 from its storage path, starting at the given
		// place.
		ActivityController<TestVideoPlayer> controller = Robolectric.buildActivity(TestVideoPlayer.class, intent).setup();
		VideoView video = (VideoView) controller.get().findViewById(R.id.SurfaceView);
		assertEquals("/data/files/b.mp4", shadowOf(video).getVideoPath());
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		controller.pause();
		// The place saved on pause is the 2000 ms sought on prepare, and it goes only to
		// NativePlayRecord.
		assertEquals(2000, db.findAll(NativePlayRecord.class).get(0).getPlayposition());
		assertTrue(db.findAll(PlayRecord.class).isEmpty());
	}

	@Test
	public void theAudioPlayerPlaysThroughAudioServiceAndTheLockScreenMovesItToTheNextChapter() throws Exception {
		for (String id : new String[] { "a", "b" }) {
			// Gives each chapter's media a 600000 ms duration so the shadow player can prepare it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/" + id + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(600000, 0));
		}
		System.setProperty("robolectric.bindRealServices", "true");
		try {
			ActivityController<TestMp3Player> controller = Robolectric
					.buildActivity(TestMp3Player.class, plugtest(TestMp3Player.class, "mp3", "a", 3000)).setup();
			TestMp3Player player = controller.get();
			// The player hands the chapter to AudioService in a started intent: url, title, place
			// 3000, and isLocalSource 0 for network media.
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals("http://media.example/a.mp3 第一章 3000 0", started.getStringExtra("url") + " "
					+ started.getStringExtra("tittle") + " " + started.getIntExtra("playposition", -1) + " "
					+ started.getIntExtra("isLocalSource", -1));
			final AudioService[] service = new AudioService[1];
			// The binder is the service's AudioBinder, which returns the service itself.
			app.bindService(started, new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder binder) {
					service[0] = ((AudioService.AudioBinder) binder).getService();
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			}, Context.BIND_AUTO_CREATE);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(service[0].isAudioPlaying());
			int position = service[0].getAudioCurrentPosition(); // from 3000 on, as the clock goes
			// The shadow player's position advances with the looper clock, so it is at or past
			// 3000 but less than a second beyond.
			assertTrue(position >= 3000 && position < 4000);

			// as ScreenOffActivity's right arrow asks
			app.sendBroadcast(new Intent("com.pelbezo.right").putExtra("name", "demo_user"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("第二章", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
			assertTrue(service[0].isAudioPlaying());
			List<PlayRecord> records = db.findAll(PlayRecord.class);
			assertEquals("a", records.get(0).getVideoid());
			assertTrue(records.get(0).getPlayposition() >= position && records.get(0).getPlayposition() < 4000);

			// Destroying the player saves the second chapter's place as well, two records in all,
			// and stops the service.
			controller.pause().stop().destroy();
			assertEquals(2, db.findAll(PlayRecord.class).size());
			assertEquals(AudioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		} finally {
			System.clearProperty("robolectric.bindRealServices");
		}
	}

	@Test
	public void theStartedAudioServiceRunsInTheForegroundAndOpensTheLockScreenOnTheTrackItChangedTo() throws Exception {
		Intent intent = new Intent(app, AudioService.class).putExtra("url", "http://media.example/a.mp3").putExtra("tittle", "第一章")
				.putExtra("imageurl", "http://img.example/a.png");
		// create and startCommand take the started path, which puts the service in the foreground.
		AudioService service = Robolectric.buildService(AudioService.class, intent).create().startCommand(0, 1).get();
		service.onBind(intent);
		service.changeAudio("http://media.example/b.mp3", "第二章", 0, "http://img.example/b.png", 0);
		// Screen on starts the lock screen with the current track's title and image, here the ones
		// given to changeAudio.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals("第二章 http://img.example/b.png", lock.getStringExtra("tittle") + " " + lock.getStringExtra("imageurl"));
		assertTrue(shadowOf(service).getLastForegroundNotificationId() != 0);
	}

	@Test
	public void theLockScreenShowsThePlayingChapterPausesItAndAsksForTheNext() throws Exception {
		for (String id : new String[] { "a", "b" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/" + id + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(600000, 0));
		}
		System.setProperty("robolectric.bindRealServices", "true");
		try {
			TestMp3Player player = Robolectric.buildActivity(TestMp3Player.class, plugtest(TestMp3Player.class, "mp3", "a", 0))
					.setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			// as AudioService opens it when the screen comes on
			Intent lock = new Intent(app, ScreenOffActivity.class).putExtra("tittle", "第一章").putExtra("imageurl", "http://img.example/c1.png")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The lock screen shows the title and takes the track's duration, 600000, as its
			// seekbar's max.
			ActivityController<ScreenOffActivity> lockScreen = Robolectric.buildActivity(ScreenOffActivity.class, lock).setup();
			ScreenOffActivity screen = lockScreen.get();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("第一章", ((TextView) screen.findViewById(R.id.tv_tittle)).getText().toString());
			assertEquals(600000, ((SeekBar) screen.findViewById(R.id.video_seekbar)).getMax());

			final AudioService[] service = new AudioService[1];
			// Binds to the service that the player started, in order to read its state.
			app.bindService(shadowOf(app).getNextStartedService(), new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder binder) {
					service[0] = ((AudioService.AudioBinder) binder).getService();
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			}, Context.BIND_AUTO_CREATE);
			shadowOf(Looper.getMainLooper()).idle();
			// The pause control toggles: the first tap pauses and the second plays again.
			screen.findViewById(R.id.iv_pause).performClick();
			assertFalse(service[0].isAudioPlaying());
			screen.findViewById(R.id.iv_pause).performClick();
			assertTrue(service[0].isAudioPlaying());
			lockScreen.pause().stop().restart().resume(); // the screen off and on again
			service[0].seekAudioTo(599000); // the first chapter plays to its end
			// Two seconds of looper time let playback run past the end of the first chapter.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// The right arrow moves on to the next chapter; the player and the lock screen both
			// show it, and the seekbar reaches at least 1000.
			screen.findViewById(R.id.iv_right).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals("第二章", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
			assertEquals("第二章", ((TextView) screen.findViewById(R.id.tv_tittle)).getText().toString());
			assertTrue(((SeekBar) screen.findViewById(R.id.video_seekbar)).getProgress() >= 1000);

			// closed by the back key: it lets the service go and its progress stops
			int bound = shadowOf(app).getBoundServiceConnections().size();
			SeekBar progress = (SeekBar) screen.findViewById(R.id.video_seekbar);
			lockScreen.pause().stop().destroy();
			// 1100 ms lets any tick already scheduled run; after that, the progress must not move
			// for three more seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			int at = progress.getProgress();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals((bound - 1) + " " + at, shadowOf(app).getBoundServiceConnections().size() + " " + progress.getProgress());
		} finally {
			System.clearProperty("robolectric.bindRealServices");
		}
	}
}
