/*
 * Helpers for the course detail tests: they store a logged-in user in the app's shared
 * preferences, start ClassDetailActivity and CommentSecondActivity under Robolectric with the
 * extras the app passes, and drive the paused main looper so that posted work runs. A test calls
 * login before it builds a screen, so the preferences are in place when the activity's setup runs.
 * row, scrollToEnd and keyboard each advance the main looper by a fixed time, so layout, scrolling
 * and posted callbacks have finished before a test reads the views.
 */
package com.cydetec.classdetail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

import backend.Serving;

/** For the tests of the course detail screens: a logged-in user, the screens as the app starts them, their rows. */
public final class Screens {
	/**
	 * Only static helpers; no instances are made.
	 */
	private Screens() {
	}

	/** Stores what the login screen stores for the user; weibu "1" for an employee, "0" for a phone user. */
	public static void login(Serving serving, String field, String value, String weibu) {
		// The fake backend's user record supplies the phone, and backend.login returns the session
		// id that is stored under sessionId.
		JSONObject user = serving.backend.find("users", field, value);
		// commit, unlike apply, writes synchronously, so the values are stored before the test's
		// next step starts a screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("LJabc", Context.MODE_PRIVATE).edit()
				.putBoolean("islanding", true).putString("phone", user.optString("phone"))
				.putString("sessionId", serving.backend.login(user)).putString("weibuUser", weibu).commit();
	}

	/** The course detail screen, started as HomeFragment starts it (IntentChange.startIntent: String extras). */
	public static ClassDetailActivity detail(String type, String courseId) {
		// Every extra goes in as a String through the map, so the screen's getStringExtra calls
		// see the numeric type and id as text.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("courseId", courseId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassDetailActivity.class);
		for (String key : params.keySet()) {
			intent.putExtra(key, params.get(key));
		}
		// setup runs create, start, post-create, resume and visible, so the returned activity is
		// already resumed and laid out.
		return Robolectric.buildActivity(ClassDetailActivity.class, intent).setup().get();
	}

	/** The thread screen, started with the extras CommentFragment gives. */
	public static CommentSecondActivity thread(String hpuaId, boolean keybord) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentSecondActivity.class);
		intent.putExtra("hpuaId", hpuaId);
		intent.putExtra("keybord", keybord);
		// courseId is always 102, the course the comment tests use, whatever hpuaId is.
		intent.putExtra("courseId", "102");
		return Robolectric.buildActivity(CommentSecondActivity.class, intent).setup().get();
	}

	public static void idle(long millis) {
		// Runs the main looper's tasks that fall due within the given time; otherwise posted work
		// and delayed callbacks stay pending on the paused looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The row view at position, scrolled into sight. */
	public static View row(RecyclerView list, int position) {
		// findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
		// scroll and a short idle come first; a position past the end still ends in a
		// NullPointerException.
		list.scrollToPosition(position);
		idle(100);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Scrolls to the last row and lets the list come to rest there, as a user's fling would. */
	public static void scrollToEnd(RecyclerView list) {
		// smoothScrollToPosition animates over many frames, so the three-second idle lets the
		// scroll finish and lets whatever the list does at its end run.
		list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
		idle(3000);
	}

	/** The soft keyboard the screen asked for comes up: the window is laid out again. */
	public static void keyboard(Activity activity) {
		// Requesting layout on the decor view and idling lays the window out again, the event the
		// arrival of the keyboard would cause.
		activity.getWindow().getDecorView().requestLayout();
		idle(100);
	}

	public static PopupWindow popup() {
		// The most recent popup window the application has shown, or null when none was shown;
		// tests reach the input and delete popups through it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
