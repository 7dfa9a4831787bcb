/*
 * Helpers shared by the screen tests. login creates a backend session and writes it into the LJabc
 * preferences the way the login screen leaves them; text searches the shown part of a view tree;
 * row, title, scrollToEnd and drag move RecyclerViews and let the main looper lay them out. touch
 * keeps the current gesture's times in static fields, so every gesture must start with
 * ACTION_DOWN.
 */
package com.cydetec.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydetec.utils.YearUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Backend;

/** What the tests of these screens share: a logged-in start, finding shown texts, rows and touches. */
public class Screens {
	/** Logs the account in as the login screen leaves it (an employee by system id, else a phone user). */
	public static String login(Backend backend, String account) {
		// Eleven characters mean a phone number: 13900000003 is looked up by phone, 20160001 by
		// systemId.
		JSONObject user = backend.find("users", account.length() == 11 ? "phone" : "systemId", account);
		String sessionId = backend.login(user);
		// weibuUser is 1 only when the user record has a non-empty systemId, and data holds
		// today's date so the daily question popup stays away.
		RuntimeEnvironment.getApplication().getSharedPreferences("LJabc", Context.MODE_PRIVATE).edit()
				.putBoolean("islanding", true).putString("phone", account).putString("sessionId", sessionId)
				.putString("weibuUser", user.optString("systemId").length() > 0 ? "1" : "0")
				.putString("data", YearUtils.getSimpleData()).commit();
		return sessionId;
	}

	/** The first shown TextView under root whose text is text, or null. */
	public static TextView text(View root, String text) {
		// A view that is not shown hides its whole subtree, so the search stops here and never
		// matches text off screen.
		if (!root.isShown()) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		// Searches depth first in child order, and the first match wins.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = text(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Lets the looper lay out and run what is due. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The row at position, scrolled into view. */
	public static View row(RecyclerView list, int position) {
		list.scrollToPosition(position);
		// The looper must lay out the scrolled list first, since findViewHolderForAdapterPosition
		// finds only holders already bound and laid out.
		settle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The title of the row at position (views with the ids title or tv_title). */
	public static String title(RecyclerView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Scrolls the list to its last row, where a finger drags it and rests before it lets go (no fling). */
	public static void scrollToEnd(RecyclerView list) {
		// The last position is count - 1; for a list with a footer that is the footer row.
		row(list, list.getAdapter().getItemCount() - 1);
		drag(list);
		settle();
	}

	/** A finger drags the list up a little and rests before it lets go, so it comes to rest at once. */
	public static void drag(RecyclerView list) {
		touch(list, MotionEvent.ACTION_DOWN, 200);
		touch(list, MotionEvent.ACTION_MOVE, 150);
		// Three moves at the same height, each 100 ms apart, bring the measured speed to zero, so
		// lifting the finger starts no fling.
		for (int rest = 0; rest < 3; rest++) {
			touch(list, MotionEvent.ACTION_MOVE, 100);
		}
		touch(list, MotionEvent.ACTION_UP, 100);
	}

	/**
	 * down is when the current gesture began and at the time of its latest event; both are shared
	 * by every view touched.
	 */
	private static long down, at;

	/** One touch event, a tenth of a second after the one before in its gesture. */
	public static void touch(View view, int action, float y) {
		if (action == MotionEvent.ACTION_DOWN) {
			// A new gesture starts from the current uptime, so its events never carry a time
			// before the looper's clock.
			down = at = SystemClock.uptimeMillis();
		} else {
			// Each later event is 100 ms after the one before; a gesture of a down, four moves and
			// an up spans 500 ms.
			at += 100;
		}
		// x is fixed at 100 and no meta keys are held; only y changes along a gesture.
		MotionEvent event = MotionEvent.obtain(down, at, action, 100, y, 0);
		view.dispatchTouchEvent(event);
		// Dispatch has finished with the event, so it goes back to the MotionEvent pool.
		event.recycle();
	}
}
