/*
 * Drives the download manager screens end to end under Robolectric. It covers a download queued
 * from a player, the finished and loading tabs, deleting by checkbox and by swipe menu, purging
 * expired rows, and the chapter overview. Rows go straight into the DbUtils database that the
 * activities read, and most get a matching file in the app's private debug directory so that
 * deletion can be checked on disk. Media comes from the Serving rule's backend, where gate can
 * hold one path's request until the test releases it, so a download can be paused while it runs.
 * Most effects on screen appear only after the main looper is idled.
 */
package com.pelbezo.downview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.QuareTo.integrate.SDK_WebAppTest;
import com.example.H5PlusPlugin.XutilsHelper;
import com.lidroid.xutils.DbUtils;
import com.pelbezo.download.DownloadReceiver;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * A new Serving for each test; its backend answers the app's URLs, and single paths can be
	 * rerouted on it.
	 */
	@Rule
	public Serving serving = new Serving();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The activities and these helpers share the database returned for this application, so rows
	 * saved here are the rows the screens load.
	 */
	private final DbUtils db = XutilsHelper.getDb(app);

	/** What the stand-in answers at path. */
	static byte[] fetch(Serving serving, String path) throws Exception {
		// Reads the whole answer into memory; read returns -1 at the end of the stream, which ends
		// the loop, and the 8192-byte buffer only bounds each chunk.
		InputStream in = new URL(serving.backend.url() + path).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The course as the catalogue hands it to the players. */
	static String course(Serving serving, String id) throws Exception {
		// The reply wraps a JSON object: substring(5, length - 1) drops five leading characters
		// and the last one, so a reply of length 120 keeps characters 5 to 118; the string under
		// result is what the players get as their json extra.
		String reply = new String(fetch(serving, "/app/classRoom/getCourseByCourseId.html?courseId=" + id), "UTF-8");
		return new JSONObject(reply.substring(5, reply.length() - 1)).getString("result");
	}

	/** The media at path answered only once the gate opens. */
	static CountDownLatch gate(Serving serving, String path) throws Exception {
		// The answer is captured before the route is replaced, because a fetch made after the
		// reroute would wait on the latch forever.
		final byte[] bytes = fetch(serving, path);
		final CountDownLatch gate = new CountDownLatch(1);
		// Every later request to path blocks on this one latch. A single countDown releases all of
		// them, and later requests answer at once, so a paused and resumed download needs a fresh
		// gate.
		serving.backend.route(path, new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				gate.await();
				return bytes;
			}
		});
		return gate;
	}

	private VideoBean row(String videoid) throws Exception {
		// Reads the row the download code keeps for videoid, so isdownload shows the download
		// thread's latest write.
		return DownloadReceiver.find(db, videoid);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Whether row i, bound again as a scroll back to it binds it, shows its box ticked. */
	static boolean ticked(ListView list, int i) {
		// Passes the row's current view back in as the recycled view, as happens on a scroll back,
		// so the tick must come from what the adapter remembers. getChildAt(i) matches position i
		// only while the list sits at its top.
		View row = list.getAdapter().getView(i, list.getChildAt(i), list);
		return ((CheckBox) row.findViewById(R.id.cb_chose)).isChecked();
	}

	/** A download row as the download thread leaves it, with its file where it has one. */
	private VideoBean saved(String videoid, String chapterid, String isdownload, int size, String effectiveTime)
			throws Exception {
		VideoBean vb = new VideoBean();
		vb.setVideoid(videoid);
		vb.setChapterid(chapterid);
		vb.setIsdownload(isdownload);
		vb.setFilelength(size);
		// downloadsize equals filelength only for state "1"; every other state records 0 bytes
		// downloaded.
		vb.setDownloadsize("1".equals(isdownload) ? size : 0);
		vb.setEffectiveTime(effectiveTime);
		vb.setVideoname("课程" + chapterid);
		vb.setName("章节" + videoid);
		// Ids starting with m get an .mp3 path and all others .mp4; the swipe test relies on this
		// to see the audio player open.
		vb.setPath("http://app.courses.example/media/" + videoid + (videoid.startsWith("m") ? ".mp3" : ".mp4"));
		// Each file is named by its videoid under the private debug directory, so no two rows
		// share a file.
		vb.setStoragepath(new File(app.getDir("debug", Context.MODE_PRIVATE), videoid).getPath());
		// Only finished rows get a file, filled with size zero bytes, so a deletion can be checked
		// by the file no longer existing.
		if ("1".equals(isdownload)) {
			Files.write(new File(vb.getStoragepath()).toPath(), new byte[size]);
		}
		db.save(vb);
		return vb;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aChapterDownloadedFromThePlayerPausesResumesAndMovesToTheFinishedTab() throws Exception {
		// The full media is read first, while the route still answers at once, so it can later be
		// compared with the downloaded file.
		byte[] media = fetch(serving, "/media/101-2.mp4");
		CountDownLatch gate = gate(serving, "/media/101-2.mp4");
		Intent catalogue = new Intent(app, TestVideoPlayer.class).putExtra("faclass", "plugtest")
				.putExtra("json", course(serving, "101")).putExtra("id", "10102");
		// setup runs the player up to resumed; the download control then queues chapter 10102 for
		// the download thread.
		Robolectric.buildActivity(TestVideoPlayer.class, catalogue).setup().get().findViewById(R.id.click_down).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The row reads "2" while the gate holds the download's request.
		assertEquals("2", row("10102").getIsdownload());

		// the manager's second tab
		Loading loading = Robolectric.buildActivity(Loading.class, new Intent(app, Loading.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) loading.findViewById(R.id.lv_download);
		// Only the gated, unfinished chapter appears on this tab.
		assertEquals(1, list.getAdapter().getCount());
		View item = list.getChildAt(0);
		assertEquals("商务礼仪入门 第2讲 商务礼仪入门", text(item, R.id.tv_tittle) + " " + text(item, R.id.tv_videoname));
		// Tapping the control of a running download pauses it: the label changes and the row's
		// state becomes "4".
		item.findViewById(R.id.iv_control).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂停", text(item, R.id.tv_wancheng));
		assertEquals("4", row("10102").getIsdownload());
		// Releasing the first gate lets the paused request end on the server side; the new gate
		// then catches the request made on resume.
		gate.countDown();
		CountDownLatch resumed = gate(serving, "/media/101-2.mp4");

		// on mobile data it asks first
		item.findViewById(R.id.iv_control).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the download thread hears it and goes on; the reports of the download then wait on the main thread
		idle();
		// Released only after the dialog is confirmed and the looper idled, so this gate holds the
		// resumed request until now.
		resumed.countDown();
		// the row follows the first report of the download
		File file = new File(row("10102").getStoragepath());
		// Polls the file in 10 ms steps, for up to ten seconds, until it holds as many bytes as
		// the media.
		for (long end = System.currentTimeMillis() + 10000; file.length() < media.length && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		ProgressBar bar = (ProgressBar) item.findViewById(R.id.progressBar);
		// Runs queued main-thread tasks one at a time, at most 100, until the bar's max equals the
		// media length. The bar is looked up again each time because rebinding can replace the
		// list's first child; the old bar is kept while the list is empty.
		for (int i = 0; i < 100 && bar.getMax() != media.length; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			bar = list.getChildCount() == 0 ? bar : (ProgressBar) list.getChildAt(0).findViewById(R.id.progressBar);
		}
		// A max of the media length with progress still 0 shows that the row now reflects the
		// first report.
		assertEquals(media.length + " 0", bar.getMax() + " " + bar.getProgress());
		// Once the row is marked finished it leaves this tab, and the file holds exactly the
		// served bytes.
		Serving.until(() -> "1".equals(row("10102").getIsdownload()));
		assertEquals(0, list.getAdapter().getCount());
		assertArrayEquals(media, Files.readAllBytes(file.toPath()));

		// the first tab
		Loaddone done = Robolectric.buildActivity(Loaddone.class, new Intent(app, Loaddone.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView chapters = (ListView) done.findViewById(R.id.lv_download);
		assertEquals(1, chapters.getAdapter().getCount());
		View chapter = chapters.getChildAt(0);
		// The size is bytes over 1048576, shown with two decimals; for example, 1572864 bytes
		// gives 1.50M.
		assertEquals("商务礼仪入门 1 " + String.format("%.2fM", media.length / 1048576.0),
				text(chapter, R.id.tv_name) + " " + text(chapter, R.id.tv_downcount) + " " + text(chapter, R.id.tv_totalsize));
		// Usage is shown in gigabytes with two decimals, so a few megabytes still reads 0.00G.
		assertEquals("已下载0.00G", text(done.getWindow().getDecorView(), R.id.tv_usesize));
		assertTrue(text(done.getWindow().getDecorView(), R.id.tv_freesizes).startsWith("手机可用空间"));
	}

	@Test
	public void finishedChaptersAreGroupedWithCountsAndSizesAndATickedChapterIsDeleted() throws Exception {
		// Chapter c1 has two finished rows and one paused row, c2 has one finished row, and c3 has
		// only a row in state "3".
		VideoBean a1 = saved("a1", "c1", "1", 1048576, "永久");
		VideoBean a2 = saved("a2", "c1", "1", 524288, "永久");
		saved("a3", "c1", "4", 0, "永久");
		saved("b1", "c2", "1", 2097152, "永久");
		saved("d1", "c3", "3", 0, "永久");
		// The manager is built first because its delete button later switches this tab to
		// checkboxes.
		VideoListTab manager = Robolectric.buildActivity(VideoListTab.class).setup().get();
		Loaddone done = Robolectric.buildActivity(Loaddone.class, new Intent(app, Loaddone.class)).setup().get();
		idle();
		ListView list = (ListView) done.findViewById(R.id.lv_download);
		// c3 has no finished row and is left out, so two chapters are listed.
		assertEquals(2, list.getAdapter().getCount());
		// 2/3 is finished rows over all rows of the chapter. The size adds the finished files:
		// 1048576 + 524288 = 1572864 bytes, shown as 1.50M.
		assertEquals("课程c1 2/3 1.50M", text(list.getChildAt(0), R.id.tv_name) + " " + text(list.getChildAt(0), R.id.tv_downcount)
				+ " " + text(list.getChildAt(0), R.id.tv_totalsize));
		// When every row of a chapter is finished, the count is just the number; 2097152 bytes
		// give 2.00M.
		assertEquals("课程c2 1 2.00M", text(list.getChildAt(1), R.id.tv_name) + " " + text(list.getChildAt(1), R.id.tv_downcount)
				+ " " + text(list.getChildAt(1), R.id.tv_totalsize));
		// 3.5M in all is about 0.0034G, which rounds to 0.00G.
		assertEquals("已下载0.00G", text(done.getWindow().getDecorView(), R.id.tv_usesize));

		manager.findViewById(R.id.iv_delete).performClick();
		idle();
		list.getChildAt(0).findViewById(R.id.cb_chose).performClick();
		assertTrue(ticked(list, 0)); // scrolled away and back
		done.findViewById(R.id.tv_suredelete).performClick();
		// The deletion completes within 200 ms of virtual time on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("课程c2", text(list.getChildAt(0), R.id.tv_name));
		assertFalse(new File(a1.getStoragepath()).exists() || new File(a2.getStoragepath()).exists());
		// Five rows minus the two finished rows of c1 leaves three.
		assertEquals(3, db.findAll(VideoBean.class).size()); // the unfinished a3 stays
	}

	@Test
	public void theLoadingTabKeepsATickedRowAndHearsNetworkChangesWithoutAMobileRadio() throws Exception {
		saved("w1", "c1", "4", 0, "永久");
		saved("w2", "c1", "3", 0, "永久");
		// With no mobile network info at all, the tab has to cope with a null network when it
		// handles the connectivity broadcast below.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Loading loading = Robolectric.buildActivity(Loading.class, new Intent(app, Loading.class)).setup().get();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// This broadcast shows the checkboxes on the loading tab, as the manager's delete button
		// does.
		app.sendBroadcast(new Intent("com.download.showcheckbox"));
		idle();
		ListView list = (ListView) loading.findViewById(R.id.lv_download);
		list.getChildAt(1).findViewById(R.id.cb_chose).performClick();
		// Only the tapped row is ticked, and it stays ticked when bound again.
		assertTrue(ticked(list, 1) && !ticked(list, 0));
	}

	/** Swipes the list's row i to the left and taps its menu's item: 0 "Open", 1 delete. */
	private static void swipeMenu(ListView list, int i, int item) {
		View row = list.getChildAt(i);
		// Drags along the row's vertical middle from x 300 to 20 within 150 ms, a 280-pixel move
		// to the left made in two steps, then lifts.
		float y = row.getTop() + row.getHeight() / 2f;
		long now = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 20, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 20, y, 0));
		// The menu is the row's second child; a negative translationX shows it slid in before its
		// item is tapped.
		View menu = ((ViewGroup) row).getChildAt(1);
		assertTrue(menu.getTranslationX() < 0);
		((ViewGroup) menu).getChildAt(item).performClick();
	}

	@Test
	public void theSwipeMenuOpensAndDeletesTheSwipedChapter() throws Exception {
		// c1 holds two finished rows, and c2 holds one paused row and two finished audio rows
		// (their ids start with m).
		saved("x1", "c1", "1", 10, "永久");
		saved("x2", "c1", "1", 10, "永久");
		saved("y0", "c2", "4", 0, "永久");
		VideoBean m1 = saved("m1", "c2", "1", 10, "永久");
		VideoBean m2 = saved("m2", "c2", "1", 10, "永久");
		Loaddone done = Robolectric.buildActivity(Loaddone.class, new Intent(app, Loaddone.class)).setup().get();
		idle();
		ListView list = (ListView) done.findViewById(R.id.lv_download);
		// Row 1 is chapter c2; its Open item starts a player for the chapter's first finished row.
		swipeMenu(list, 1, 0);
		Intent player = shadowOf(done).getNextStartedActivity();
		// m1's .mp3 path selects the audio player, which gets faclass "loaddone" and the row with
		// its local file.
		assertEquals(TestMp3Player.class.getName(), player.getComponent().getClassName());
		assertEquals("loaddone " + m1.getStoragepath(), player.getStringExtra("faclass") + " "
				+ ((VideoBean) player.getSerializableExtra("videobean")).getStoragepath());

		// The delete item removes the swiped chapter's finished rows and their files.
		swipeMenu(list, 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("课程c1", text(list.getChildAt(0), R.id.tv_name));
		assertFalse(new File(m1.getStoragepath()).exists() || new File(m2.getStoragepath()).exists());
		assertNull(row("m1"));
		assertNull(row("m2"));
		// The chapter's paused row stays in the database with its state unchanged.
		assertEquals("4", row("y0").getIsdownload());
	}

	@Test
	public void expiredDownloadsArePurgedWhenTheManagerOpensOnItsTwoTabs() throws Exception {
		// effectiveTime is written per day as yyyy-MM-dd; 86400000 ms is one day.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long now = System.currentTimeMillis();
		VideoBean yesterday = saved("e1", "c1", "1", 10, day.format(new Date(now - 86400000L)));
		VideoBean today = saved("e2", "c1", "1", 10, day.format(new Date(now)));
		saved("e3", "c1", "1", 10, day.format(new Date(now + 86400000L)));
		saved("e4", "c2", "1", 10, "永久");
		// Opening the manager purges rows whose day is today or earlier, with their files; rows
		// for later days and rows with the literal used elsewhere are kept.
		VideoListTab manager = Robolectric.buildActivity(VideoListTab.class).setup().get();
		List<VideoBean> left = db.findAll(VideoBean.class);
		assertEquals("e3 e4", left.get(0).getVideoid() + " " + left.get(1).getVideoid());
		assertFalse(new File(yesterday.getStoragepath()).exists() || new File(today.getStoragepath()).exists());

		TabHost tabs = manager.getTabHost();
		// Each tab's content is an intent, which ShadowTabSpec returns; the first tab hosts
		// Loaddone and the second Loading.
		assertEquals(Loaddone.class.getName(), ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs).getSpecByTag("TAB_A"))).getContentAsIntent().getComponent().getClassName());
		assertEquals(Loading.class.getName(), ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs).getSpecByTag("TAB_B"))).getContentAsIntent().getComponent().getClassName());
		manager.findViewById(R.id.radio1).performClick();
		assertEquals("TAB_B", tabs.getCurrentTabTag());
	}

	@Test
	public void theOverviewListsEveryChapterAndOpensTheManager() throws Exception {
		// c1 has one finished 1048576-byte row and one row in state "3"; c2 has only a row in
		// state "3".
		saved("a1", "c1", "1", 1048576, "永久");
		saved("a2", "c1", "3", 0, "永久");
		saved("b1", "c2", "3", 0, "永久");
		// SDK_WebAppTest.opened gives the intent started for the downloadList action, and that
		// intent must target ChapterList.
		Intent opened = SDK_WebAppTest.opened("downloadList");
		assertEquals(ChapterList.class.getName(), opened.getComponent().getClassName());
		ActivityController<ChapterList> controller = Robolectric.buildActivity(ChapterList.class, opened).setup();
		ChapterList overview = controller.get();
		idle();
		ListView list = (ListView) overview.findViewById(R.id.lv_download);
		// Unlike the finished tab, the overview lists every chapter; c1 shows 1/2, and 1048576
		// bytes as 1.00M.
		assertEquals("课程c1 1/2 1.00M", text(list.getChildAt(0), R.id.tv_name) + " " + text(list.getChildAt(0), R.id.tv_downcount)
				+ " " + text(list.getChildAt(0), R.id.tv_totalsize));
		// A chapter with no finished rows shows 0/1 and a size of 0M, with no decimals.
		assertEquals("0/1 0M", text(list.getChildAt(1), R.id.tv_downcount) + " " + text(list.getChildAt(1), R.id.tv_totalsize));
		// Tapping a chapter opens the manager for that chapter, passing its chapterid.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent manager = shadowOf(overview).getNextStartedActivity();
		assertEquals(VideoListTab.class.getName(), manager.getComponent().getClassName());
		assertEquals("c2", manager.getStringExtra("chapterid"));

		// every download deleted in the manager, the overview shown again lists none
		db.deleteAll(VideoBean.class);
		// Pausing and resuming makes the overview load again from the now empty table.
		controller.pause().resume();
		idle();
		assertEquals(0, list.getChildCount());
	}
}
