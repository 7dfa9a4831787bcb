/*
 * Helpers shared by the login-screen tests. Static steps open a screen, type text, read text, tap
 * and wait for a visible reaction, read and confirm the latest dialog, and log in. As a JUnit
 * rule, it tees System.out into a buffer for each test so sms can find the code in a printed text
 * message. andWait is the core: it records the toast count and latest dialog, drains screens
 * started earlier, runs the step, waits for a new reaction, and then idles the main looper.
 */
package com.cydetec.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.torneza.ljabc.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Serving;

/**
 * Steps on the login screens, and the text messages the backend stand-in sends: it prints each one, so this rule
 * keeps what is printed (and still prints it).
 */
class Steps extends ExternalResource {
	/**
	 * The buffer is never cleared, so sms searches everything printed since before().
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream out;

	@Override
	protected void before() throws Exception {
		// The real stream is kept so every byte still reaches it and so after() can put it back.
		out = System.out;
		// Each byte goes to both the buffer and the real stream; UTF-8 here matches the
		// toString("UTF-8") that sms decodes with.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				printed.write(b);
				out.write(b);
			}
		}, true, "UTF-8"));
	}

	@Override
	protected void after() {
		// Without restoring the stream, the next test's before() would wrap this tee inside a new
		// one.
		System.setOut(out);
	}

	/** The code in the last text message sent to the phone, once it has been sent. */
	String sms(String phone) throws Exception {
		// Hands Serving.until the condition that some message to this phone has been printed.
		Serving.until(() -> printed.toString("UTF-8").contains(phone + "：您的验证码是"));
		Matcher m = Pattern.compile(phone + "：您的验证码是 (\\d{4})").matcher(printed.toString("UTF-8"));
		String code = null;
		// The loop keeps the last match, so a code sent later wins over an earlier one; code stays
		// null only if no four-digit code follows the text.
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist when it
		// is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the view and waits until the screen has shown a toast, a dialog or opened another screen. */
	static void tapAndWait(final Activity screen, final int id) throws Exception {
		// The click runs inside andWait, so the baselines are taken before it.
		andWait(screen, () -> screen.findViewById(id).performClick());
	}

	/** Does the step and waits until the screen has shown a toast, a dialog or opened another screen. */
	static void andWait(final Activity screen, Runnable step) throws Exception {
		final int toasts = ShadowToast.shownToastCount();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// The empty loop drains intents started before the step, so only a screen started by the
		// step ends the wait or is seen by next().
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// screens started before the step
		}
		step.run();
		// Any one reaction ends the wait: more toasts, a different latest dialog, or a queued
		// started screen. peek leaves that intent in the queue for next().
		Serving.until(() -> ShadowToast.shownToastCount() > toasts || ShadowDialog.getLatestDialog() != dialog
				|| shadowOf(screen).peekNextStartedActivity() != null);
		// Runs tasks the reaction posted to the main thread before callers inspect the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the RemindDialog shown last. */
	static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString();
	}

	/** Taps the confirm button of the RemindDialog shown last. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
	}

	/** The screen opened next (its class name), or null. */
	static String next(Activity screen) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// getNextStartedActivity removes the intent, so two calls never report the same screen.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Logs in from a new login screen, and waits for its answer. */
	static LandingActivity login(String account, String password) throws Exception {
		// Each call opens a new login screen, so nothing typed in an earlier attempt carries over.
		LandingActivity landing = open(LandingActivity.class, new Intent());
		type(landing, R.id.et_number, account);
		type(landing, R.id.et_password, password);
		tapAndWait(landing, R.id.btn_landing);
		return landing;
	}
}
