/*
 * Tests the login screen. A phone user and an employee each log in and get their session stored in
 * the "LJabc" preferences. Each failed login shows its own toast and hides the progress bar. An
 * empty password keeps the button dimmed and does nothing, and an unreachable server is reported.
 * The loggedIn helper collects the checks shared by successful logins and returns the stored
 * session id.
 */
package com.cydetec.login;

import static com.cydetec.login.Steps.login;
import static com.cydetec.login.Steps.next;
import static com.cydetec.login.Steps.open;
import static com.cydetec.login.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.torneza.ljabc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {
	@Rule
	public Serving serving = new Serving();
	/**
	 * This is the same preferences file the app writes, read again after each login.
	 */
	private final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("LJabc", Context.MODE_PRIVATE);

	/** Logs in, checks that the main screen opens, and answers the session the login screen stored. */
	private String loggedIn(String account, String password, String weibuUser) throws Exception {
		LandingActivity landing = login(account, password);
		assertEquals(MainActivity.class.getName(), next(landing));
		assertTrue(landing.isFinishing());
		assertTrue(sp.getBoolean("islanding", false));
		assertEquals(account, sp.getString("phone", null));
		// weibuUser is expected as "0" for the phone account and "1" for the system-id account in
		// the test below.
		assertEquals(weibuUser, sp.getString("weibuUser", null));
		return sp.getString("sessionId", null);
	}

	@Test
	public void aPhoneUserAndAnEmployeeLogInAndTheirSessionIsStored() throws Exception {
		// assertSame requires the backend's user for the stored session to be the very record
		// found by phone, so the session belongs to that user.
		assertSame(serving.backend.find("users", "phone", "13900000003"),
				serving.backend.user(loggedIn("13900000003", "Xyz12345", "0")));
		assertSame(serving.backend.find("users", "systemId", "20160001"),
				serving.backend.user(loggedIn("20160001", "Abc12345", "1")));
	}

	@Test
	public void eachFailedLoginShowsItsOwnMessage() throws Exception {
		// The rows cover a wrong password, a password differing only in case, an unregistered
		// phone, a malformed phone and an expired system id.
		String[][] cases = { { "13900000003", "Xyz12345x", "账户密码不匹配，请重新输入" },
				{ "20160001", "abc12345", "账户密码不匹配，请重新输入" }, { "13700000000", "Xyz12345", "账户未注册" },
				{ "12345678901", "Xyz12345", "请正确输入手机号" }, { "20169999", "Abc12345", "系统号已失效" } };
		for (String[] c : cases) {
			LandingActivity landing = login(c[0], c[1]);
			// The account is used as the assertion message, so a failure names its row.
			assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
			assertNull(next(landing));
			assertEquals(View.GONE, landing.findViewById(R.id.progressbar).getVisibility());
		}
		// No failed attempt may have marked the app as logged in.
		assertFalse(sp.getBoolean("islanding", false));
	}

	@Test
	public void anEmptyPasswordDoesNothing() {
		LandingActivity landing = open(LandingActivity.class, new Intent());
		type(landing, R.id.et_number, "13900000003");
		// While the password is empty, the button is dimmed to 0.4 alpha; typing one character
		// brings it back to 1.
		assertEquals(0.4f, landing.findViewById(R.id.btn_landing).getAlpha(), 0.01);
		landing.findViewById(R.id.btn_landing).performClick();
		// Runs the main-looper tasks the click may have posted, so anything it would show has
		// happened before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, landing.findViewById(R.id.progressbar).getVisibility());
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(next(landing));
		type(landing, R.id.et_password, "x");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1f, landing.findViewById(R.id.btn_landing).getAlpha(), 0.01);
	}

	@Test
	public void anUnreachableServerIsReported() throws Exception {
		// Port 0 lets the system pick a free loopback port; closing the socket at once leaves
		// nothing listening there, so connecting is refused.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		System.setProperty("app.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort());
		// A phone account and a system-id account must both report the same message.
		for (String account : new String[] { "13900000003", "20160001" }) {
			LandingActivity landing = login(account, "Xyz12345");
			// The expected text ends with a space and is matched exactly.
			assertEquals("无法连接服务器，请检查网络 ", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, landing.findViewById(R.id.progressbar).getVisibility());
		}
	}
}
