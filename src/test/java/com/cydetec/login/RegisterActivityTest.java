/*
 * Tests registration by phone. The register helper opens the phone step, types the phone and
 * captcha, and taps next; the password helper fills in the password step. The first test goes from
 * the texted code through the password and contract link to a stored logged-in session. The others
 * check that the captcha and phone are validated before any code is sent, that leaving early shows
 * no dialog, and that a wrong code and rule-breaking passwords are refused on a
 * RegisterEndActivity opened directly.
 */
package com.cydetec.login;

import static com.cydetec.login.Steps.confirm;
import static com.cydetec.login.Steps.dialogText;
import static com.cydetec.login.Steps.next;
import static com.cydetec.login.Steps.open;
import static com.cydetec.login.Steps.tapAndWait;
import static com.cydetec.login.Steps.text;
import static com.cydetec.login.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.cydetec.main.MainActivity;
import com.cydetec.utils.RandomNumber;
import com.torneza.ljabc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	@Rule
	public Serving serving = new Serving();
	@Rule
	public Steps steps = new Steps();

	/** Types the phone and the image captcha as shown (in the case given) and taps next. */
	private RegisterActivity register(String phone, boolean upperCase) throws Exception {
		RegisterActivity register = open(RegisterActivity.class, new Intent());
		String captcha = RandomNumber.getInstance().getCode();
		type(register, R.id.et_input_number, phone);
		// The upper-cased form checks that the captcha is compared without regard to case.
		type(register, R.id.et_random, upperCase ? captcha.toUpperCase() : captcha);
		tapAndWait(register, R.id.btn_sure);
		return register;
	}

	/** Types both passwords on the password step and taps its button. */
	private static void password(RegisterEndActivity end, String password, String again) throws Exception {
		type(end, R.id.et_input_password, password);
		type(end, R.id.et_again_password, again);
		tapAndWait(end, R.id.btn_register);
	}

	@Test
	public void aNewPhoneRegistersWithTheTextMessageCodeAndIsLoggedIn() throws Exception {
		RegisterActivity register = register("13700000005", false);
		assertEquals("我们将发送验证码短信到这个号码: +8613700000005", dialogText());
		confirm();
		// Confirming sends the code; the wait ends once the phone step has started the next
		// screen.
		Serving.until(() -> shadowOf(register).peekNextStartedActivity() != null);
		RegisterEndActivity end = open(RegisterEndActivity.class, shadowOf(register).getNextStartedActivity());
		assertEquals("短信验证码已发送至 +86 13700000005", text(end, R.id.tv_send));
		type(end, R.id.et_authcode, steps.sms("13700000005"));
		// Accepting the code shows no toast, dialog or new screen, so tapAndWait would not notice
		// it; the wait is instead on btn_register, which only exists in the password-step layout.
		end.findViewById(R.id.btn_next).performClick();
		Serving.until(() -> end.findViewById(R.id.btn_register) != null);
		// On the password step, the next button is hidden.
		assertEquals(View.GONE, end.findViewById(R.id.btn_next).getVisibility());
		assertEquals("请设置你的登录密码", text(end, R.id.tv_title));
		end.findViewById(R.id.tv_compact).performClick();
		// next() takes the contract screen's intent out of the queue, so the later check sees only
		// the main screen.
		assertEquals(CompactActivity.class.getName(), next(end));

		password(end, "Newuser12", "Newuser12");
		assertEquals(MainActivity.class.getName(), next(end));
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("LJabc", Context.MODE_PRIVATE);
		assertTrue(sp.getBoolean("islanding", false));
		assertEquals("13700000005", sp.getString("phone", null));
		// A newly registered phone user is saved with weibuUser "0".
		assertEquals("0", sp.getString("weibuUser", null));
		assertSame(serving.backend.find("users", "phone", "13700000005"), serving.backend.user(sp.getString("sessionId", null)));
	}

	@Test
	public void theImageCaptchaAndThePhoneAreCheckedBeforeAnyCodeIsSent() throws Exception {
		RegisterActivity register = open(RegisterActivity.class, new Intent());
		String captcha = RandomNumber.getInstance().getCode();
		type(register, R.id.et_input_number, "13700000005");
		// A captcha missing its first character is too short; the tap shows no dialog, which is
		// why a plain click with no wait is used.
		type(register, R.id.et_random, captcha.substring(1));
		register.findViewById(R.id.btn_sure).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		type(register, R.id.et_random, captcha.equals("zzzz") ? "yyyy" : "zzzz");
		tapAndWait(register, R.id.btn_sure);
		assertEquals("请输入正确的图形码", dialogText());
		// A refused captcha is replaced with a new code.
		assertNotEquals(captcha, RandomNumber.getInstance().getCode());

		register("1370000000", false);
		assertEquals("请输入正确的手机号码", dialogText());
		// With an upper-cased captcha, an already registered phone gets past the captcha check, is
		// refused, and opens no screen.
		assertNull(next(register("13900000003", true)));
		assertEquals("手机号码已被注册，请输入未被注册的手机号码", dialogText());
	}

	@Test
	public void leavingBeforeThePhoneIsCheckedShowsNoDialog() throws Exception {
		RegisterActivity register = open(RegisterActivity.class, new Intent());
		type(register, R.id.et_input_number, "13700000005");
		type(register, R.id.et_random, RandomNumber.getInstance().getCode());
		register.findViewById(R.id.btn_sure).performClick();
		register.findViewById(R.id.img_back).performClick();
		Thread.sleep(300);
		Serving.until(() -> true);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aWrongCodeAndPasswordsOutsideTheRuleAreRefused() throws Exception {
		RegisterEndActivity end = open(RegisterEndActivity.class,
				new Intent().putExtra("phone", "13700000006").putExtra("type", 0));
		type(end, R.id.et_authcode, "0000");
		tapAndWait(end, R.id.btn_next);
		assertEquals("验证码错误", dialogText());
		// A wrong code leaves the password-step views unbuilt.
		assertNull(end.findViewById(R.id.btn_register));

		end = open(RegisterEndActivity.class, new Intent().putExtra("phone", "13900000003").putExtra("type", 1));
		shadowOf(Looper.getMainLooper()).idle();
		// The rows are too short, without an upper-case letter, without a lower-case letter,
		// without a digit, and with a character outside letters and digits.
		String[] outside = { "Abcdef1", "abcdefg1", "ABCDEFG1", "Abcdefgh", "Abcdefg1中" };
		for (String password : outside) {
			password(end, password, password);
			// The password is used as the assertion message, so a failure names the case.
			assertEquals(password, "密码不合规，密码为8-20位，同时需包含大小写字母及数字", dialogText());
		}
		// Two valid passwords that differ only in their last digit.
		password(end, "Abcdefg1", "Abcdefg2");
		assertEquals("两次密码输入不一致，请重新输入", dialogText());
	}
}
