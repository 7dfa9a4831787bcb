/*
 * Tests the live lesson screen against the Serving backend. Each screen is started the way the web
 * app starts it, through SDK_WebAppTest, with a logged-in user and a course id. Screens made by
 * start are kept in a static list and destroyed after every test, because the live rooms and
 * network watchers belong to the process. LiveTabsTest starts screens the same way and shares that
 * cleanup. Helpers read state from views, the latest AlertDialog, window flags and the player's
 * audioPaused field. network sends a connectivity broadcast and idles the main looper, so the
 * screen reacts before the next step.
 */
package com.cydetec.showview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.QuareTo.integrate.SDK_WebAppTest;
import com.cydetec.utils.MD5Util;
import com.torneza.ljabc.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TVShowActivityTest {
	@Rule
	public Serving serving = new Serving();

	/** The screens a test opened: the SDK's rooms and the network watchers are the process's, not the test's. */
	private static final List<ActivityController<TVShowActivity>> opened = new ArrayList<ActivityController<TVShowActivity>>();

	/** The live screen as the web app starts it, for a user logged in on the backend. */
	public static ActivityController<TVShowActivity> start(Serving serving, String systemId, String courseId) {
		// The user is found by systemId and logged in on the backend, and the resulting intent is
		// what the web app's showLive call opens for courseId.
		Intent intent = SDK_WebAppTest.opened("showLive",
				serving.backend.login(serving.backend.find("users", "systemId", systemId)), courseId);
		assertEquals(TVShowActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<TVShowActivity> screen = Robolectric.buildActivity(TVShowActivity.class, intent).setup();
		// Added right after setup and before any wait, so close destroys the screen even if the
		// test fails later.
		opened.add(screen);
		return screen;
	}

	/** Closes what a test left open, also where it failed, so the next test meets no old viewer or watcher. */
	@After
	public void close() {
		for (ActivityController<TVShowActivity> screen : opened) {
			// Screens that a test already destroyed itself are skipped, so each one is destroyed
			// only once.
			if (!screen.get().isDestroyed()) {
				screen.destroy();
			}
		}
		// Cleared so that the next test's close sees only its own screens.
		opened.clear();
	}

	private ActivityController<TVShowActivity> joined(String systemId, String courseId) throws Exception {
		final ActivityController<TVShowActivity> screen = start(serving, systemId, courseId);
		// A joined screen counts at least its own viewer, so a label that has left the zero count
		// marks the join as done.
		Serving.until(() -> !audience(screen.get()).equals("人气:0"));
		return screen;
	}

	private static String audience(TVShowActivity a) {
		return ((TextView) a.findViewById(R.id.show_person_number)).getText().toString();
	}

	/** The hint over the video, or null. */
	private static View hint(TVShowActivity a) {
		// The hint is the add_view child inside group_btn_show.
		return a.findViewById(R.id.group_btn_show).findViewById(R.id.add_view);
	}

	private static String hintText(TVShowActivity a) {
		View hint = hint(a);
		return hint == null ? null : ((TextView) hint).getText().toString();
	}

	private static boolean spinning(TVShowActivity a) {
		ViewGroup group = (ViewGroup) a.findViewById(R.id.group_btn_show);
		// Any ProgressBar among the video group's children counts as the spinner.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof ProgressBar)
				return true;
		}
		return false;
	}

	private static String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog was shown or the latest one has been dismissed, so tests can assert
		// that a dialog has gone.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idles the main looper, so the work the button posts is done before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean keepsScreenOn(TVShowActivity a) {
		// Tests the FLAG_KEEP_SCREEN_ON bit, which these tests expect to be set only while the
		// lesson plays.
		return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	/** Whether the live player's sound is off, as the SDK's stand-in holds it. */
	private static boolean muted(TVShowActivity a) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(a, "player"), "audioPaused");
	}

	private static int icon(TVShowActivity a, int id) {
		// Resource id that the image's drawable was made from, used to tell the play, stop and
		// full-screen icons apart.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void joiningDecodesTheServersPasswordCountsTheAudienceAndLogsEntryAndExit() throws Exception {
		ActivityController<TVShowActivity> first = joined("20160001", "107");
		TVShowActivity a = first.get();
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		assertEquals("人气:1", audience(a));
		// The server sends the password encoded; decoded, it is the one the live room accepted.
		assertNotEquals("Room107", a.livePassword);
		// convertMD5 turns the received livePassword into the room's password, which differs from
		// the value as sent.
		assertEquals("Room107", MD5Util.convertMD5(a.livePassword));
		JSONArray logs = serving.backend.data.getJSONArray("liveLogs");
		// The entry log reaches the backend after the join, so the test waits for it.
		Serving.until(() -> logs.length() == 1);
		assertEquals("0|live107|107|20160001", log(logs, 0));

		ActivityController<TVShowActivity> second = joined("20160002", "107");
		assertEquals("人气:2", audience(second.get()));
		Serving.until(() -> "人气:2".equals(audience(a)));

		second.pause().stop().destroy();
		// Three logs by now: both entries and the second viewer's exit, whose course id is empty.
		Serving.until(() -> "人气:1".equals(audience(a)) && logs.length() == 3);
		assertEquals("1|live107||20160002", log(logs, 2));
		first.pause().stop().destroy();
	}

	private static String log(JSONArray logs, int i) throws Exception {
		// Joins type, liveId, courseId and userId with "|"; as the assertions show, type 0 is an
		// entry and 1 an exit.
		return logs.getJSONObject(i).getString("type") + "|" + logs.getJSONObject(i).getString("liveId") + "|"
				+ logs.getJSONObject(i).getString("courseId") + "|" + logs.getJSONObject(i).getString("userId");
	}

	@Test
	public void eachJoinResultOfTheLiveRoomHasItsMessage() throws Exception {
		// Not started yet: the dialog closes the screen.
		final ActivityController<TVShowActivity> early = start(serving, "20160001", "114");
		// Course 114's room has not started, so a dialog comes up and its positive button finishes
		// the screen.
		Serving.until(() -> "直播未开始".equals(dialog()));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(early.get().isFinishing());
		early.destroy();

		// A lesson whose live room isn't set up: the join fails; tapping the hint shows the spinner.
		final ActivityController<TVShowActivity> failed = start(serving, "20160001", "128");
		Serving.until(() -> "连接失败".equals(hintText(failed.get())));
		hint(failed.get()).performClick();
		// Tapping removes the hint, and the spinner takes its place.
		assertEquals(null, hint(failed.get()));
		assertTrue(spinning(failed.get()));
		failed.destroy();

		// A room for one viewer that already holds one.
		ActivityController<TVShowActivity> alone = joined("20160001", "121");
		final ActivityController<TVShowActivity> full = start(serving, "20160002", "121");
		Serving.until(() -> "人数已经满了".equals(hintText(full.get())));
		// The refused viewer is not counted.
		assertEquals("人气:0", audience(full.get()));
		full.destroy();
		alone.destroy();

		// The same user joins from elsewhere: the earlier screen is told and closes.
		final ActivityController<TVShowActivity> before = joined("20160001", "107");
		ActivityController<TVShowActivity> after = joined("20160001", "107");
		// The second join by the same user makes the first screen show a dialog. After its
		// positive button, only the first screen closes.
		Serving.until(() -> "账号已在其它地方登录".equals(dialog()));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(before.get().isFinishing());
		assertFalse(after.get().isFinishing());
		assertEquals("人气:1", audience(after.get()));
		before.destroy();
		after.destroy();

		// A course with no live lesson.
		ActivityController<TVShowActivity> none = start(serving, "20160001", "101");
		// Course 101 has no live lesson, so the screen shows a data-error dialog.
		Serving.until(() -> "数据错误，请重新进入".equals(dialog()));
		none.destroy();
	}

	@Test
	public void pauseAndResumeAndFullScreenAndBack() throws Exception {
		ActivityController<TVShowActivity> screen = joined("20160001", "107");
		TVShowActivity a = screen.get();
		View stop = a.findViewById(R.id.bootom_stop);
		// Pausing shows the play icon and lets the screen turn off.
		stop.performClick();
		assertEquals(R.drawable.play, icon(a, R.id.bootom_stop));
		assertFalse(keepsScreenOn(a));
		// Leaving the app and coming back keeps it paused, sound included.
		screen.pause().stop().restart().start().resume();
		assertFalse(keepsScreenOn(a));
		// The sound also stays paused after coming back.
		assertTrue(muted(a));
		// A second press resumes playback: the stop icon returns and the screen is kept on again.
		stop.performClick();
		assertEquals(R.drawable.stop, icon(a, R.id.bootom_stop));
		assertTrue(keepsScreenOn(a));

		// A tap on the video hides the controls, another shows them.
		a.findViewById(R.id.gsvideoview).performClick();
		assertEquals(View.GONE, stop.getVisibility());
		a.findViewById(R.id.gsvideoview).performClick();
		assertEquals(View.VISIBLE, stop.getVisibility());

		// Saved to check that leaving full screen restores the portrait height.
		int portraitHeight = a.findViewById(R.id.gsvideoview).getLayoutParams().height;
		a.findViewById(R.id.imageview_land_show).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, a.findViewById(R.id.gsvideoview).getLayoutParams().height);
		assertEquals(View.GONE, a.findViewById(R.id.back_press_put).getVisibility());
		assertEquals(R.drawable.suoxiao, icon(a, R.id.imageview_land_show));
		Configuration land = new Configuration(a.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Requesting landscape does not change the configuration by itself, so the landscape
		// configuration is passed to the screen explicitly.
		screen.configurationChange(land);

		// Back in full screen returns to the portrait video rather than leaving.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertEquals(portraitHeight, a.findViewById(R.id.gsvideoview).getLayoutParams().height);
		assertEquals(View.VISIBLE, a.findViewById(R.id.back_press_put).getVisibility());
		assertEquals(R.drawable.quanping, icon(a, R.id.imageview_land_show));
		screen.destroy();
	}

	private static void network(int type) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type means no active network; any other value gives a connected network of
		// that type.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mobileDataAsksBeforePlayingOnAndALostNetworkOffersARetry() throws Exception {
		ActivityController<TVShowActivity> screen = joined("20160001", "107");
		TVShowActivity a = screen.get();
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals("是否使用流量观看", dialog());
		// While the question shows, playback waits and the screen may turn off.
		assertFalse(keepsScreenOn(a));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(null, dialog());
		assertTrue(keepsScreenOn(a));

		// -1 drops the network, so the screen offers a retry hint.
		network(-1);
		assertEquals("网络连接断开，请点击刷新", hintText(a));
		hint(a).performClick();
		assertTrue(spinning(a));
		network(ConnectivityManager.TYPE_WIFI);
		// A returning wifi network clears both the hint and the spinner without another tap.
		assertEquals(null, hint(a));
		assertFalse(spinning(a));

		// Mobile data again, and the viewer declines: the screen closes.
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals("是否使用流量观看", dialog());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		screen.destroy();
	}

	@Test
	public void backOnWifiPlaysAgainWhatMobileDataPaused() throws Exception {
		ActivityController<TVShowActivity> screen = joined("20160001", "107");
		TVShowActivity a = screen.get();
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals("是否使用流量观看", dialog());
		// Mobile data pauses the sound while the question is shown.
		assertTrue(muted(a));
		// Wifi dismisses the question and plays again.
		network(ConnectivityManager.TYPE_WIFI);
		assertEquals(null, dialog());
		assertFalse(muted(a));
		assertTrue(keepsScreenOn(a));
		screen.destroy();
	}

	@Test
	public void aClosedScreenNoLongerWatchesTheNetwork() throws Exception {
		ActivityController<TVShowActivity> screen = joined("20160001", "107");
		// The viewer leaves for another app and comes back before closing the lesson: each onResume
		// used to add one more observer, and onDestroy removes only the last.
		screen.pause().stop().restart().start().resume();
		screen.pause().stop().destroy();
		// If any observer of the destroyed screen were left, a mobile broadcast would bring up the
		// question.
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals(null, dialog());
	}
}
