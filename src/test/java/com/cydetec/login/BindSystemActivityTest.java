/*
 * Tests the screen where a user registered by phone links a staff system id. The @Before stores a
 * logged-in phone session in the preferences, just as login would. The bind helper types the id
 * and password, checks the confirmation text, then confirms and waits. One test reaches the screen
 * through the RemindUtils reminder dialog and checks a successful binding; the other checks that
 * three refusals leave the user as they were.
 */
package com.cydetec.login;

import static com.cydetec.login.Steps.andWait;
import static com.cydetec.login.Steps.dialogText;
import static com.cydetec.login.Steps.open;
import static com.cydetec.login.Steps.text;
import static com.cydetec.login.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cydetec.utils.RemindUtils;
import com.torneza.ljabc.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
public class BindSystemActivityTest {
	@Rule
	public Serving serving = new Serving();

	/** Logged in as the phone user, as the login screen stores it. */
	@Before
	public void loggedIn() {
		// The session is created directly on the backend for the user found by phone, without
		// going through the login screen.
		String sessionId = serving.backend.login(serving.backend.find("users", "phone", "13900000003"));
		// commit() writes synchronously, so the values are in place before any screen reads them;
		// with these values, RemindUtils.isWeiBu() is expected to be true.
		RuntimeEnvironment.getApplication().getSharedPreferences("LJabc", Context.MODE_PRIVATE).edit()
				.putBoolean("islanding", true).putString("phone", "13900000003").putString("sessionId", sessionId)
				.putString("weibuUser", "0").commit();
	}

	/** Types the system id and password, confirms the binding and waits for the answer. */
	private static void bind(BindSystemActivity screen, String systemId, String password) throws Exception {
		type(screen, R.id.et_system, systemId);
		type(screen, R.id.et_system_password, password);
		screen.findViewById(R.id.btn_bind).performClick();
		// The confirmation must show the typed system id and the stored phone with the +86 prefix.
		assertEquals("将系统号" + systemId + "与手机号+8613900000003绑定，登录密码更新为内网密码", dialogText());
		// Confirming inside andWait takes the toast and dialog baseline first, so the confirmation
		// dialog already on screen does not end the wait.
		andWait(screen, Steps::confirm);
	}

	@Test
	public void aPhoneUserAtAStaffOnlyFeatureBindsASystemId() throws Exception {
		assertTrue(RemindUtils.isWeiBu());
		Activity feature = Robolectric.buildActivity(Activity.class).setup().get();
		// Shows the reminder on a plain activity; tapping its rl_lj view must start
		// BindSystemActivity.
		RemindUtils.remindDialog(feature, -1);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_lj).performClick();
		BindSystemActivity screen = open(BindSystemActivity.class, shadowOf(feature).getNextStartedActivity());
		assertEquals("+8613900000003", text(screen, R.id.tv_phone));
		bind(screen, "20160002", "Abc12345");
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// A successful binding finishes the screen and turns isWeiBu() false, as the next line
		// checks.
		assertTrue(screen.isFinishing());
		assertFalse(RemindUtils.isWeiBu());
		assertEquals("13900000003", serving.backend.find("users", "systemId", "20160002").getString("phone"));
	}

	@Test
	public void aWrongPasswordAnUnknownSystemIdAndOneWithAPhoneAreRefused() throws Exception {
		// Opened directly with the "type" extra 2 instead of through the reminder dialog.
		BindSystemActivity screen = open(BindSystemActivity.class, new Intent().putExtra("type", 2));
		// The rows cover a wrong password, an unknown system id and an id that already has a
		// phone, each with its expected dialog message.
		String[][] cases = { { "20160002", "Abc12346", "系统号或密码错误" }, { "20169999", "Abc12345", "系统号已失效，请重新输入有效系统号" },
				{ "20160001", "Abc12345", "系统号已有绑定手机号，请重输系统号" } };
		for (String[] c : cases) {
			bind(screen, c[0], c[1]);
			// Each refusal appears as a new dialog, which is what ends the wait inside bind.
			assertEquals(c[2], dialogText());
		}
		assertFalse(screen.isFinishing());
		assertTrue(RemindUtils.isWeiBu());
	}
}
