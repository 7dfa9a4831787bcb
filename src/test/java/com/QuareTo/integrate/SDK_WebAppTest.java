/*
 * Tests the web app host activity along the path a page takes. The session and user preferences
 * are stored first, IntentChange.startHTML builds the intent, and the activity is set up with the
 * looper idled. Plugin actions are then called through the JavaScript bridge the runtime installs
 * on the web view. Results are read from the backend's recorded data, the latest popup window,
 * toasts, and the URLs the web view was asked to load. opened is public so other tests can see
 * which screen a plugin action starts.
 */
package com.QuareTo.integrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydetec.utils.IntentChange;
import com.torneza.ljabc.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Serving;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

@RunWith(RobolectricTestRunner.class)
public class SDK_WebAppTest {
	/**
	 * Base of the packaged web app's pages; every expected URL is this base plus the page name and
	 * its query.
	 */
	private static final String WWW = "file:///android_asset/apps/H54505368/www/";
	private static final String GRADE = "http://app.courses.example/erudite/getEruditeInfoNative.html";

	@Rule
	public Serving serving = new Serving();
	private String sessionId;
	/**
	 * Kept so tests can send new intents to the open activity; only open sets it, the static start
	 * does not.
	 */
	private ActivityController<SDK_WebApp> controller;

	@Before
	public void login() {
		// Logs in the user with systemId 20160001 and stores the session along with the logged-in
		// flag, phone and weibuUser preferences that startHTML reads.
		sessionId = serving.backend.login(serving.backend.find("users", "systemId", "20160001"));
		RuntimeEnvironment.getApplication().getSharedPreferences("LJabc", Context.MODE_PRIVATE).edit()
				.putBoolean("islanding", true).putString("phone", "13800000001").putString("sessionId", sessionId)
				.putString("weibuUser", "1").commit();
	}

	/** Opens the web app the way the exam entry does, through IntentChange.startHTML. */
	private static ActivityController<SDK_WebApp> start() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The %s placeholders are filled from the stored preferences in order: the session id, the
		// phone as uId, then weibuUser, as the first test's expected URL shows.
		IntentChange.startHTML(from, "learnedKnowledge.html?sessionId=%s&uId=%s&weibuUser=%s&isbx=0");
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(SDK_WebApp.class.getName(), intent.getComponent().getClassName());
		ActivityController<SDK_WebApp> controller = Robolectric.buildActivity(SDK_WebApp.class, intent).setup();
		// Runs the posts that setup queued, so the splash has closed by the time webView checks
		// for it.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private SDK_WebApp open() {
		controller = start();
		return controller.get();
	}

	/** A page of the web app calls the app's plugin through the bridge that the runtime gave its web view. */
	private static void call(SDK_WebApp activity, String action, Object... args) {
		// plusBridge is the name the runtime registered its interface under, and exec takes the
		// arguments as one JSON array string, one element per argument.
		SDK.Bridge bridge = (SDK.Bridge) shadowOf(webView(activity)).getJavascriptInterface("plusBridge");
		bridge.exec("NativePlugin", action, new JSONArray(Arrays.asList(args)).toString());
		// Replies posted back to the main thread run here; replies still waiting on the network
		// need Serving.until.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that a page of a running web app opens with that call. */
	public static Intent opened(String action, Object... args) {
		SDK_WebApp activity = start().get();
		call(activity, action, args);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static WebView webView(SDK_WebApp activity) {
		// Once the splash is removed, the content root's first child holds the web view alone; a
		// second child means the splash is still up.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("the splash is closed", 1, root.getChildCount());
		return (WebView) root.getChildAt(0);
	}

	private static PopupWindow popup() {
		// This is the latest popup the app created, which may already be dismissed, so callers
		// check isShowing.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String text(PopupWindow popup, int id) {
		return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
	}

	@Test
	public void startHtmlOpensTheWebAppPageWithTheStoredSession() {
		WebView web = webView(open());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(WWW + "learnedKnowledge.html?sessionId=" + sessionId + "&uId=13800000001&weibuUser=1&isbx=0",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void gradeShareShowsTheResultRecordsTheQueryAndOpensTheSharePage() throws Exception {
		SDK_WebApp activity = open();
		call(activity, "gradeShare", GRADE);
		Serving.until(() -> popup() != null && popup().isShowing());
		PopupWindow popup = popup();
		assertEquals("王晓明", text(popup, R.id.tv_name));
		assertEquals("海岸集团2017年6月搏学争霸赛", text(popup, R.id.tv_date));
		assertEquals("92分", text(popup, R.id.tv_grade));
		assertEquals("战胜了本公司84%的考生", text(popup, R.id.tv_rank));
		assertEquals("荣获「搏学举人」称号", text(popup, R.id.tv_medal));
		ImageView medal = (ImageView) popup.getContentView().findViewById(R.id.img_medal);
		assertEquals(R.drawable.dialog_badge_3, shadowOf(medal.getDrawable()).getCreatedFromResId());
		// The backend appends every query that the grade share makes; one entry with the user,
		// type 1 and the contest month shows the query was recorded exactly once.
		JSONArray queries = serving.backend.data.getJSONArray("eruditeQueries");
		Serving.until(() -> queries.length() == 1);
		JSONObject query = queries.getJSONObject(0);
		assertEquals("20160001 1 2017-6", query.getString("userId") + " " + query.getString("type") + " "
				+ query.getString("testDate"));

		// The detail button both dismisses the popup and loads the share page into the same web
		// view.
		popup.getContentView().findViewById(R.id.imgbtn_detail).performClick();
		assertFalse(popup.isShowing());
		assertEquals(WWW + "shareEruditeResult.html", shadowOf(webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void gradeShareWithoutAResultShowsNothing() throws Exception {
		String phoneUser = serving.backend.login(serving.backend.find("users", "phone", "13900000003"));
		RuntimeEnvironment.getApplication().getSharedPreferences("LJabc", Context.MODE_PRIVATE).edit()
				.putString("sessionId", phoneUser).commit();
		call(open(), "gradeShare", GRADE);
		// The fixed sleep lets the background request finish, and until with an always-true
		// condition idles the looper once, so any reply has been handled before the checks run.
		Thread.sleep(300);
		Serving.until(() -> true);
		assertNull(popup());
		assertEquals(0, serving.backend.data.getJSONArray("eruditeQueries").length());
	}

	@Test
	public void theBadgeAndItsHighlightFollowTheShareBeaten() throws Exception {
		SDK_WebApp activity = open();
		// This is the user's entry in the second contest; changing its score in the backend data
		// serves each case without reopening the page.
		JSONObject mine = serving.backend.data.getJSONArray("eruditeContests").getJSONObject(1)
				.getJSONArray("scores").getJSONObject(0);
		// 19 colleagues: 16 between 60 and 90, then 94, 96, 98.
		// Score, share beaten, badge, the highlighted part of the division text.
		String[][] cases = { { "50", "0%", "5", "再接再厉" }, { "61", "5%", "4", "「搏学秀才」" },
				{ "67", "21%", "3", "「搏学举人」" }, { "95", "89%", "2", "「搏学进士」" }, { "97", "95%", "1", "「搏学状元」" } };
		// Index 0 is unused so that a case's badge number, 1 to 5, picks its drawable directly.
		int[] badges = { 0, R.drawable.dialog_badge_1, R.drawable.dialog_badge_2, R.drawable.dialog_badge_3,
				R.drawable.dialog_badge_4, R.drawable.dialog_badge_5 };
		// The share beaten is the number of colleagues below the score out of 19, rounded. For
		// example, 67 beats 4, and 4/19 gives 21%. Score 95 beats 17, and 17/19 is 89.5%, shown as
		// 89%. Score 97 beats 18, and 18/19 is 94.7%, shown as 95%.
		for (String[] c : cases) {
			mine.put("score", c[0]);
			call(activity, "gradeShare", GRADE);
			Serving.until(() -> popup() != null && popup().isShowing());
			PopupWindow popup = popup();
			assertEquals("战胜了本公司" + c[1] + "的考生", text(popup, R.id.tv_rank));
			ImageView medal = (ImageView) popup.getContentView().findViewById(R.id.img_medal);
			// The share is passed as the assertion message, so a failure names its case.
			assertEquals(c[1], badges[Integer.parseInt(c[2])], shadowOf(medal.getDrawable()).getCreatedFromResId());
			Spanned medalText = (Spanned) ((TextView) popup.getContentView().findViewById(R.id.tv_medal)).getText();
			Object span = medalText.getSpans(0, medalText.length(), ForegroundColorSpan.class)[0];
			assertEquals(c[1], c[3], medalText.subSequence(medalText.getSpanStart(span), medalText.getSpanEnd(span))
					.toString());
			// Dismissed so that the next case's until waits for a new popup instead of passing at
			// once on this one.
			popup.dismiss();
		}
	}

	@Test
	public void backOnTheSharePageReturnsToTheStartPageAndLeavesElsewhere() {
		SDK_WebApp activity = open();
		WebView web = webView(activity);
		String start = shadowOf(web).getLastLoadedUrl();
		web.loadUrl(WWW + "shareEruditeResult.html");
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back on the share page reloads the start URL rather than stepping back through history
		// or closing the screen.
		assertEquals(start, shadowOf(web).getLastLoadedUrl());
		assertFalse(activity.isFinishing());

		// With no history left and the start page loaded, back has nothing to return to and
		// finishes the activity.
		web.clearHistory();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aNewIntentReachesTheWebAppUnlessItOnlyBringsTheTaskToFront() {
		open();
		final List<Object> heard = new ArrayList<Object>();
		SDK.obtainCurrentApp().registerSysEventListener(new ISysEventListener() {
			@Override
			public boolean onExecute(SysEventType type, Object args) {
				heard.add(args);
				return false;
			}
		}, ISysEventListener.SysEventType.onNewIntent);
		// These are the flags an intent carries when the system only brings the existing task
		// forward; such an intent must not reach the web app.
		Intent toFront = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		controller.newIntent(toFront);
		assertTrue(heard.isEmpty());
		Intent other = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		controller.newIntent(other);
		assertEquals(1, heard.size());
		// A real new intent is passed on as a non-null argument.
		assertNotNull(heard.get(0));
	}

	@Test
	public void weChatShareIsRefusedWithoutAClient() throws Exception {
		SDK_WebApp activity = open();
		// Checked first, so the toast seen later is known to come from the share call.
		assertNull(ShadowToast.getTextOfLatestToast());
		call(activity, "shareWX", true);
		Serving.until(() -> "分享失败，请检查微信客户端".equals(ShadowToast.getTextOfLatestToast()));
	}
}
