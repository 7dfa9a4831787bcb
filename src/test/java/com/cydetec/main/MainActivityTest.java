/*
 * Tests the main screen's start-up work against the Serving backend: tab switching, the version
 * check popup with an optional or forced update, the once-a-day question popup, the analytics
 * variables and open log sent for the user, and resending a stored play record. login runs before
 * every test and writes the preferences the login screen leaves, with data set to today so the
 * daily question stays away unless a test clears it. popup answers the latest popup window of the
 * application, so each check sees whichever popup opened last.
 */
package com.cydetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydetec.utils.YearUtils;
import com.growingio.android.sdk.collection.GrowingIO;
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
import org.robolectric.shadows.ShadowToast;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public Serving serving = new Serving();
	private final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("LJabc", Context.MODE_PRIVATE);
	private String sessionId;

	/** Logged in as the login screen leaves it, the daily question already seen today. */
	@Before
	public void login() {
		sessionId = serving.backend.login(serving.backend.find("users", "systemId", "20160001"));
		sp.edit().putBoolean("islanding", true).putString("phone", "20160001").putString("sessionId", sessionId)
				.putString("weibuUser", "1").putString("data", YearUtils.getSimpleData()).commit();
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * The served appVersion object; tests change it in place before the screen asks for it.
	 */
	private JSONObject version() throws Exception {
		return serving.backend.data.getJSONObject("appVersion");
	}

	@Test
	public void theTabsSwitchPages() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.main_viewpager);
		main.findViewById(R.id.class_radio).performClick();
		assertEquals(1, pager.getCurrentItem());
		main.findViewById(R.id.myself_radio).performClick();
		assertEquals(2, pager.getCurrentItem());
		main.findViewById(R.id.home_radio).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void aNewerVersionIsOfferedAndCanBeIgnoredThenTheDailyQuestionShows() throws Exception {
		// A served number above the installed one brings up the update popup, and clearing data
		// lets the daily question follow it.
		version().put("number", "4.3.0");
		sp.edit().putString("data", "").commit();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Serving.until(() -> popup() != null && popup().isShowing());
		View view = popup().getContentView();
		assertEquals(version().getString("updateDetail"), ((TextView) view.findViewById(R.id.new_versioin_msg)).getText().toString());
		// group_click stays visible while the update popup is up and is hidden once the update is
		// ignored.
		assertEquals(View.VISIBLE, main.findViewById(R.id.group_click).getVisibility());
		view.findViewById(R.id.updata_btn).performClick();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(version().getString("path"), download.getDataString());

		// Ignoring closes the update popup; the daily question popup then opens and today's date
		// is stored so it will not come again today.
		view.findViewById(R.id.ignore_btn).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.group_click).getVisibility());
		Serving.until(() -> popup().getContentView().getId() == R.id.linearlayout_main_popup);
		assertEquals(YearUtils.getSimpleData(), sp.getString("data", ""));
		popup().getContentView().performClick();
		assertFalse(popup().isShowing());
	}

	@Test
	public void anUpdateBelowTheOldestServedVersionIsForced() throws Exception {
		// With minNumber also at the served number the installed version is below the oldest one
		// served, so the ignore button is hidden and the update cannot be skipped.
		version().put("number", "4.3.0").put("minNumber", "4.3.0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Serving.until(() -> popup() != null && popup().isShowing());
		assertEquals(View.GONE, popup().getContentView().findViewById(R.id.ignore_btn).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.group_click).getVisibility());
	}

	@Test
	public void theCurrentVersionStaysQuietAndTheDailyQuestionShowsOnceADay() throws Exception {
		// With data cleared the first start shows the daily question at once.
		sp.edit().putString("data", "").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		Serving.until(() -> popup() != null);
		assertEquals(R.id.linearlayout_main_popup, popup().getContentView().getId());
		popup().dismiss();
		// The second start finds today's date stored, so the latest popup is still the dismissed
		// one.
		Robolectric.buildActivity(MainActivity.class).setup();
		// The sleep and the always-true wait leave time for a popup that must not open.
		Thread.sleep(500);
		Serving.until(() -> true);
		assertFalse(popup().isShowing());
	}

	@Test
	public void theOpenLogAndTheAnalyticsProfileAreSent() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Serving.until(() -> "朝阳区域".equals(GrowingIO.getInstance().getVariables().get("dept_name")));
		assertEquals("20160001", GrowingIO.getInstance().getVariables().get("emp_no"));
		assertEquals("J03", GrowingIO.getInstance().getVariables().get("jobCode"));
		// The open log appears once per start; waiting after it shows checks that no second entry
		// is added.
		Serving.until(() -> serving.backend.data.has("openLogs"));
		Thread.sleep(300);
		Serving.until(() -> true);
		JSONArray logs = serving.backend.data.getJSONArray("openLogs");
		assertEquals(1, logs.length());
		assertEquals("20160001", logs.getJSONObject(0).getString("userId"));
	}

	@Test
	public void aProfileReplyWithoutTheUserLeavesTheAnalyticsAlone() throws Exception {
		final boolean[] asked = { false };
		// The profile route now answers with only a 401 code, and asked records that the screen
		// did call it.
		serving.backend.route("/app/userInformation/personalInfoForGIO.html", r -> {
			asked[0] = true;
			return new JSONObject().put("code", "401");
		});
		Robolectric.buildActivity(MainActivity.class).setup();
		Serving.until(() -> asked[0]);
		Thread.sleep(300);
		Serving.until(() -> true);
		assertTrue(GrowingIO.getInstance().getVariables().isEmpty());
	}

	@Test
	public void aStoredPlayRecordIsSentAgain() throws Exception {
		String record = new JSONObject().put("sessionId", sessionId).put("courseId", "103").put("playTime", "120").toString();
		// A stored record flagged as not yet sent, under the keys the app reads, hasRecoder and
		// recorder.
		sp.edit().putBoolean("hasRecoder", true).putString("recorder", record).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// The flag turns false only once the record is sent; the backend adds the userId from the
		// session.
		Serving.until(() -> !sp.getBoolean("hasRecoder", true));
		JSONObject sent = serving.backend.data.getJSONArray("playRecords").getJSONObject(0);
		assertEquals("103", sent.getString("courseId"));
		assertEquals("120", sent.getString("playTime"));
		assertEquals("20160001", sent.getString("userId"));
	}

	@Test
	public void withTheServerUnreachableTheCheckFailsAndThePlayRecordIsKept() throws Exception {
		String record = new JSONObject().put("sessionId", sessionId).put("courseId", "103").toString();
		sp.edit().putBoolean("hasRecoder", true).putString("recorder", record).commit();
		// With the backend stopped every request fails: the version check toasts its failure and
		// the stored record must stay flagged.
		serving.backend.stop();
		Robolectric.buildActivity(MainActivity.class).setup();
		Serving.until(() -> ShadowToast.showedToast("检查更新失败"));
		Thread.sleep(500);
		Serving.until(() -> true);
		assertTrue(sp.getBoolean("hasRecoder", false));
		// The kept record must hold the same fields and values it was saved with.
		assertEquals(new JSONObject(record).toString(), new JSONObject(sp.getString("recorder", "")).toString());
	}
}
