/*
 * Tests the settings screen against the Serving rule, opening it each time through MyPage for
 * either a system-id account (20160001) or a phone-number account (13900000003). The version check
 * reads the backend's appVersion record, which a test may edit between clicks. The update popup is
 * found through the application shadow's latest PopupWindow. The other tests follow the about,
 * change-password and log-out rows to the activity each one starts.
 */
package com.cydetec.myfunction.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydetec.login.LandingActivity;
import com.cydetec.myfunction.MyPage;
import com.torneza.ljabc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	@Rule
	public Serving serving = new Serving();

	private SettingActivity open(String account) throws Exception {
		Intent intent = new MyPage(serving, account).open(R.id.myself_setting);
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	private static PopupWindow latestPopup() {
		// Null until the screen has shown a popup, which is why the wait below checks for null
		// first.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void checksForANewVersion() throws Exception {
		final SettingActivity activity = open("20160001");
		activity.findViewById(R.id.check_version).performClick();
		Serving.until(() -> "当前已为最新版本，无需更新".equals(ShadowToast.getTextOfLatestToast()));
		// The button must be clickable again once the answer is in, so that a second check can
		// follow.
		assertTrue(activity.findViewById(R.id.check_version).isClickable());

		// 4.3.0 is above the 4.2.3 that the about screen shows, so the next check offers an update
		// with this detail text.
		serving.backend.data.getJSONObject("appVersion").put("number", "4.3.0").put("updateDetail", "新增学分排名");
		activity.findViewById(R.id.check_version).performClick();
		Serving.until(() -> latestPopup() != null && latestPopup().isShowing());
		View popup = latestPopup().getContentView();
		assertEquals("新增学分排名", ((TextView) popup.findViewById(R.id.new_versioin_msg)).getText().toString());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.ignore_btn).getVisibility());
		// Updating starts an ACTION_VIEW intent for the download and dismisses the popup.
		popup.findViewById(R.id.updata_btn).performClick();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertFalse(latestPopup().isShowing());
	}

	@Test
	public void aCheckThatCannotReachTheServerCanBeTriedAgain() throws Exception {
		final SettingActivity activity = open("20160001");
		// With the server unreachable, the check ends in a failure toast and still leaves the
		// button clickable for another try.
		MyPage.offline();
		activity.findViewById(R.id.check_version).performClick();
		Serving.until(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(activity.findViewById(R.id.check_version).isClickable());
	}

	@Test
	public void aboutShowsTheAppVersion() throws Exception {
		SettingActivity activity = open("20160001");
		activity.findViewById(R.id.about_weixiao).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals("版本：4.2.3", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
		((ViewGroup) about.findViewById(R.id.about_title)).getChildAt(1).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void thePasswordScreenOnlyForUsersWithoutASystemId() throws Exception {
		// The row is gone for an account with a system id and opens ChangePasswordActivity for a
		// phone-number account.
		assertEquals(View.GONE, open("20160001").findViewById(R.id.ig_change_password).getVisibility());
		SettingActivity activity = open("13900000003");
		activity.findViewById(R.id.ig_change_password).performClick();
		assertEquals(ChangePasswordActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logOutGoesToTheLoginScreen() throws Exception {
		SettingActivity activity = open("20160001");
		activity.findViewById(R.id.out_now).performClick();
		assertEquals(LandingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// true is the default here, so the assertion only passes if logging out wrote false under
		// islanding.
		assertFalse(activity.getSharedPreferences("LJabc", 0).getBoolean("islanding", true));
	}
}
