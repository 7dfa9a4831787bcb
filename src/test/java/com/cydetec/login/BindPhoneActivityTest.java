/*
 * Drives the phone-binding screen that login opens for an employee account that has no phone. One
 * test binds a phone with the texted code, then checks the saved session and the phone on the
 * backend's user record. The other test walks through refused inputs. The Serving rule gives the
 * screens something to talk to, and the Steps rule captures printed text messages so steps.sms can
 * read the code.
 */
package com.cydetec.login;

import static com.cydetec.login.Steps.login;
import static com.cydetec.login.Steps.next;
import static com.cydetec.login.Steps.open;
import static com.cydetec.login.Steps.tapAndWait;
import static com.cydetec.login.Steps.text;
import static com.cydetec.login.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cydetec.main.MainActivity;
import com.torneza.ljabc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {
	@Rule
	public Serving serving = new Serving();
	@Rule
	public Steps steps = new Steps();

	/** Logs in as the employee who has no phone yet: the login screen opens the binding screen. */
	private BindPhoneActivity bindScreen() throws Exception {
		LandingActivity landing = login("20160002", "Abc12345");
		Intent intent = shadowOf(landing).getNextStartedActivity();
		// The login screen must start the binding screen and pass the typed account along as the
		// "number" extra.
		assertEquals(BindPhoneActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("20160002", intent.getStringExtra("number"));
		// The binding screen is built from that same intent, so it sees every extra the login
		// screen set.
		return open(BindPhoneActivity.class, intent);
	}

	@Test
	public void anEmployeeBindsAPhoneAfterHisFirstLoginAndTheMainScreenOpens() throws Exception {
		BindPhoneActivity bind = bindScreen();
		type(bind, R.id.phone_number, "13700000007");
		// Tapping the code button asks for the message; steps.sms then waits until a code for this
		// phone has been printed.
		bind.findViewById(R.id.check_btn).performClick();
		type(bind, R.id.check_message, steps.sms("13700000007"));
		// After the request, the button shows a countdown text and refuses further clicks.
		assertTrue(text(bind, R.id.check_btn).startsWith("重新获取（"));
		assertEquals(false, bind.findViewById(R.id.check_btn).isClickable());
		tapAndWait(bind, R.id.bind_phone);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), next(bind));
		// The app keeps login state in the "LJabc" preferences; after a successful binding,
		// weibuUser is "1".
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("LJabc", Context.MODE_PRIVATE);
		assertTrue(sp.getBoolean("islanding", false));
		assertEquals("1", sp.getString("weibuUser", null));
		assertEquals(bind.getIntent().getStringExtra("sessionId"), sp.getString("sessionId", null));
		// The backend's user for the stored session must now carry the bound phone.
		assertEquals("13700000007", serving.backend.user(sp.getString("sessionId", null)).getString("phone"));
	}

	@Test
	public void anInvalidOrTakenPhoneAndAShortOrWrongCodeAreRefused() throws Exception {
		BindPhoneActivity bind = bindScreen();
		// Each row holds a phone, a code and the expected toast. An empty code makes the row tap
		// the code button, which tests the phone checks; a non-empty code taps bind, which tests
		// the code checks.
		String[][] cases = { { "1370000000", "", "请输入正确定手机号" }, { "13800000001", "", "手机号已注册" },
				{ "13700000007", "123", "请输入四位验证码" }, { "13700000007", "0000", "验证码错误" } };
		for (String[] c : cases) {
			type(bind, R.id.phone_number, c[0]);
			type(bind, R.id.check_message, c[1]);
			tapAndWait(bind, c[1].isEmpty() ? R.id.check_btn : R.id.bind_phone);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused attempts may have started another screen.
		assertNull(next(bind));
	}
}
