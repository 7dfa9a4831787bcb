/*
 * Drives the change-password screen end to end against the Serving backend rule. open reaches it
 * through the settings screen, change fills the three fields and presses the button, and the tests
 * read the answer from the latest toast or RemindDialog. login then starts a fresh landing screen
 * to show which password the backend now accepts. Each test starts from the account's stored
 * password Xyz12345, so the order of calls inside a test matters.
 */
package com.cydetec.myfunction.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cydetec.login.LandingActivity;
import com.cydetec.main.MainActivity;
import com.cydetec.myfunction.MyPage;
import com.cydetec.view.RemindDialog;
import com.torneza.ljabc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
	@Rule
	public Serving serving = new Serving();

	private ChangePasswordActivity activity;

	/**
	 * The phone-number account 13900000003 is used because the change-password row is only shown
	 * to accounts without a system id; the row's click starts the intent this method builds the
	 * activity from.
	 */
	private void open() throws Exception {
		Intent intent = new MyPage(serving, "13900000003").open(R.id.myself_setting);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		setting.findViewById(R.id.ig_change_password).performClick();
		activity = Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(setting).getNextStartedActivity())
				.setup().get();
	}

	private void change(String old, String password, String again) {
		((EditText) activity.findViewById(R.id.et_old_password)).setText(old);
		((EditText) activity.findViewById(R.id.et_new_password)).setText(password);
		((EditText) activity.findViewById(R.id.et_again_password)).setText(again);
		activity.findViewById(R.id.btn_change).performClick();
	}

	private static String dialog() {
		// The cast fails with a ClassCastException if the latest dialog is not a RemindDialog.
		return ((RemindDialog) ShadowDialog.getLatestDialog()).getmMsg();
	}

	private static String login(String phone, String password) throws Exception {
		// Clears earlier toasts, so the mismatch toast from a previous call cannot satisfy the
		// wait below.
		ShadowToast.reset();
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		((EditText) landing.findViewById(R.id.et_number)).setText(phone);
		((EditText) landing.findViewById(R.id.et_password)).setText(password);
		landing.findViewById(R.id.btn_landing).performClick();
		// The condition peeks rather than takes, so the started intent is still there for
		// getNextStartedActivity below.
		Serving.until(() -> shadowOf(landing).peekNextStartedActivity() != null
				|| "账户密码不匹配，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		Intent next = shadowOf(landing).getNextStartedActivity();
		// Returns the started screen's class name after a successful login, or the toast text
		// after a refused one.
		return next == null ? ShadowToast.getTextOfLatestToast() : next.getComponent().getClassName();
	}

	@Test
	public void theNewPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		open();
		change("Xyz12345", "Abc98765", "Abc98765");
		Serving.until(() -> "密码修改成功，\n请使用新密码登陆".equals(ShadowToast.getTextOfLatestToast()));
		// A successful change sends the user back to LandingActivity.
		assertEquals(LandingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("账户密码不匹配，请重新输入", login("13900000003", "Xyz12345"));
		assertEquals(MainActivity.class.getName(), login("13900000003", "Abc98765"));
	}

	@Test
	public void aChangeThatCannotReachTheServerCanBeTriedAgain() throws Exception {
		open();
		// app.server is saved before MyPage.offline and restored after the failure toast. The same
		// screen's second attempt then reaches the backend, which shows that a failed attempt
		// leaves the screen usable.
		String server = System.getProperty("app.server");
		MyPage.offline();
		change("Xyz12345", "Abc98765", "Abc98765");
		Serving.until(() -> "无法连接服务器，请检查网络 ".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("app.server", server);
		change("Xyz12345", "Abc98765", "Abc98765");
		Serving.until(() -> "密码修改成功，\n请使用新密码登陆".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aWrongOldPasswordIsRefused() throws Exception {
		open();
		change("Xyz00000", "Abc98765", "Abc98765");
		Serving.until(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("原密码输入错误，请重输", dialog());
		// The stored password is still the old one, so a refused change writes nothing.
		assertEquals("Xyz12345", serving.backend.find("users", "phone", "13900000003").getString("password"));
	}

	@Test
	public void theRulesOfANewPassword() throws Exception {
		open();
		String rule = "密码不合规，密码为8-20位，同时需包含大小写字母及数字";
		// Each refused password breaks one rule: no capital letter, no small letter, no digit,
		// only seven characters, or a character that is neither a letter nor a digit. one[0] is
		// passed as the assertion message, so a failure names the password that was wrongly
		// accepted.
		String[][] refused = { { "abc12345", rule }, { "ABCDEFGH1", rule }, { "Abcdefgh", rule }, { "Abc1234", rule },
				{ "Abc12345中", rule } };
		for (String[] one : refused) {
			change("Xyz12345", one[0], one[0]);
			assertEquals(one[0], one[1], dialog());
		}
		change("Xyz12345", "Abc98765", "Abc98766");
		assertEquals("两次密码输入不一致，请重新输入", dialog());
		// After a mismatch the button keeps its enabled look, login_register.
		assertEquals(R.drawable.login_register, shadowOf(activity.findViewById(R.id.btn_change).getBackground()).getCreatedFromResId());
		// A confirmation of seven characters turns the button to login_disabled_btn.
		change("Xyz12345", "Abc98765", "Abc9876");
		assertEquals(R.drawable.login_disabled_btn, shadowOf(activity.findViewById(R.id.btn_change).getBackground()).getCreatedFromResId());

		// Twenty-one characters, one more than the twenty allowed.
		change("Xyz12345", "Abc123456789012345678", "Abc123456789012345678");
		// The latest dialog can still be the earlier mismatch one, so the wait asks for a showing
		// dialog with a different message.
		Serving.until(() -> ShadowDialog.getLatestDialog().isShowing() && !"两次密码输入不一致，请重新输入".equals(dialog()));
		assertEquals(rule, dialog());
		assertEquals("Xyz12345", serving.backend.find("users", "phone", "13900000003").getString("password"));
	}
}
