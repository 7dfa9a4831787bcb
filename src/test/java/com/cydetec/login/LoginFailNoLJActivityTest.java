/*
 * Tests password recovery for a phone user who cannot log in. The path runs from login through the
 * login-failed screen to the phone step, where the phone and image captcha are typed and a code is
 * requested, and then to the password step in RegisterEndActivity. sendCode and passwordStep build
 * these stages. The tests cover a full reset followed by login, a refusal at each check, the
 * countdown blocking a second request, and leaving early showing no dialog.
 */
package com.cydetec.login;

import static com.cydetec.login.Steps.confirm;
import static com.cydetec.login.Steps.dialogText;
import static com.cydetec.login.Steps.login;
import static com.cydetec.login.Steps.next;
import static com.cydetec.login.Steps.open;
import static com.cydetec.login.Steps.tapAndWait;
import static com.cydetec.login.Steps.text;
import static com.cydetec.login.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.cydetec.main.MainActivity;
import com.cydetec.utils.RandomNumber;
import com.torneza.ljabc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
public class LoginFailNoLJActivityTest {
	@Rule
	public Serving serving = new Serving();
	@Rule
	public Steps steps = new Steps();

	/** Types the phone and the image captcha (right or wrong) and asks for the text-message code. */
	private static LoginFailNoLJActivity sendCode(String phone, boolean rightCaptcha) throws Exception {
		LoginFailNoLJActivity screen = open(LoginFailNoLJActivity.class, new Intent());
		// The captcha comes from the RandomNumber singleton, the value the screen shows.
		String captcha = RandomNumber.getInstance().getCode();
		type(screen, R.id.et_input_number, phone);
		// A wrong captcha is "zzzz", or "yyyy" when the real one is "zzzz", so it always differs.
		type(screen, R.id.et_random, rightCaptcha ? captcha : captcha.equals("zzzz") ? "yyyy" : "zzzz");
		tapAndWait(screen, R.id.tv_send_code);
		return screen;
	}

	/** From the code request to the password step: confirms the phone, enters the code, taps next. */
	private RegisterEndActivity passwordStep(String phone) throws Exception {
		LoginFailNoLJActivity screen = sendCode(phone, true);
		// Before any code is sent, a dialog asks to confirm the phone; confirming sends the
		// request.
		assertEquals("我们将发送验证码短信到这个号码: +86" + phone, dialogText());
		confirm();
		// The countdown suffix on the button shows the request went through before the code is
		// typed.
		Serving.until(() -> text(screen, R.id.tv_send_code).endsWith("秒后重新发送"));
		type(screen, R.id.et_authcode, steps.sms(phone));
		tapAndWait(screen, R.id.btn_next);
		// The password screen is built from the intent this screen started, so it gets the extras
		// that were passed along.
		RegisterEndActivity end = open(RegisterEndActivity.class, shadowOf(screen).getNextStartedActivity());
		// Lets the new screen's posted setup run before callers look at its views.
		shadowOf(Looper.getMainLooper()).idle();
		return end;
	}

	@Test
	public void aPhoneUserWhoCannotLogInResetsThePasswordAndLogsInWithTheNewOne() throws Exception {
		LandingActivity landing = open(LandingActivity.class, new Intent());
		landing.findViewById(R.id.tv_no_login).performClick();
		LoginFailedActivity failed = open(LoginFailedActivity.class, shadowOf(landing).getNextStartedActivity());
		failed.findViewById(R.id.tv_no_lj).performClick();
		assertEquals(LoginFailNoLJActivity.class.getName(), next(failed));

		RegisterEndActivity end = passwordStep("13900000003");
		// In recovery, the password step shows this title and button text rather than the
		// registration ones.
		assertEquals("第二步 密码设置", text(end, R.id.tv_title));
		assertEquals("确定", text(end, R.id.btn_register));
		type(end, R.id.et_input_password, "Newpass99");
		type(end, R.id.et_again_password, "Newpass99");
		tapAndWait(end, R.id.btn_register);
		assertEquals("密码修改成功，\n请使用新密码登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(LandingActivity.class.getName(), next(end));

		// Once the password is reset, the old one is refused and the new one opens the main
		// screen.
		login("13900000003", "Xyz12345");
		assertEquals("账户密码不匹配，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), next(login("13900000003", "Newpass99")));
	}

	@Test
	public void aWrongCaptchaOrPhoneAnUnknownPhoneAndAnEmployeesPhoneAreRefused() throws Exception {
		sendCode("13900000003", false);
		assertEquals("图形码错误，\n请重新输入。", ShadowToast.getTextOfLatestToast());
		// The phone here has only ten digits, so it fails the phone check.
		sendCode("1390000000", true);
		assertEquals("手机号错误，\n请重新输入。", ShadowToast.getTextOfLatestToast());
		sendCode("13700000008", true);
		assertEquals("此手机号不是注册用户，请重新输入手机号码", dialogText());

		// This phone gets through the code step and is refused only at the password step, with the
		// message below.
		RegisterEndActivity end = passwordStep("13800000001");
		type(end, R.id.et_input_password, "Newpass99");
		type(end, R.id.et_again_password, "Newpass99");
		tapAndWait(end, R.id.btn_register);
		assertEquals("手机号已绑定内部系统号", dialogText());
		assertNull(next(end));
	}

	@Test
	public void theCodeIsNotAskedForAgainWhileTheCountdownRuns() throws Exception {
		LoginFailNoLJActivity screen = sendCode("13900000003", true);
		confirm();
		Serving.until(() -> text(screen, R.id.tv_send_code).endsWith("秒后重新发送"));
		Dialog asked = ShadowDialog.getLatestDialog();
		View send = screen.findViewById(R.id.tv_send_code);
		// performClick would call the listener even on a view that is not clickable; real down and
		// up touches at the view's centre let its clickable and enabled state decide.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(0, 0, action, send.getWidth() / 2, send.getHeight() / 2, 0);
			send.dispatchTouchEvent(event);
			event.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Idling, sleeping and a final until give any request the tap may have started time to
		// answer; the latest dialog must still be the earlier one.
		Thread.sleep(300);
		Serving.until(() -> true);
		assertSame(asked, ShadowDialog.getLatestDialog());
	}

	@Test
	public void leavingBeforeThePhoneIsCheckedShowsNoDialog() throws Exception {
		LoginFailNoLJActivity screen = open(LoginFailNoLJActivity.class, new Intent());
		type(screen, R.id.et_input_number, "13900000003");
		type(screen, R.id.et_random, RandomNumber.getInstance().getCode());
		screen.findViewById(R.id.tv_send_code).performClick();
		// Back is tapped right after send, without waiting, so the phone check is still pending
		// when the screen is left.
		screen.findViewById(R.id.img_back).performClick();
		Thread.sleep(300);
		Serving.until(() -> true);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
