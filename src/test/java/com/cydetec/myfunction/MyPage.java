/*
 * Logs a seed user in by writing the session the login screen would store, then hosts the real my
 * fragment in a bare Robolectric activity and exposes its views. Tests read labels with text, wait
 * for the credit block with credits, and tap entries with open to get the Intent each one starts.
 * offline sends later requests to a dead port.
 */
package com.cydetec.myfunction;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.MyAppLication;
import com.cydetec.main.fragment.MySelfFrament;
import com.torneza.ljabc.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.ServerSocket;

import backend.Serving;

/** The "my" tab as the app shows it, for a user logged in as the login screen leaves him. */
public class MyPage {
	public final FragmentActivity activity;
	public final View view;

	/** Logs the user (the seed's systemId, or phone for the phone user) in and opens the my page. */
	public MyPage(Serving serving, String account) throws Exception {
		JSONObject user = serving.backend.find("users", "systemId", account);
		// An account found by systemId counts as an employee; otherwise the same string is looked
		// up as a phone number, and weibuUser becomes 0.
		boolean employee = user != null;
		if (!employee) {
			user = serving.backend.find("users", "phone", account);
		}
		// commit writes synchronously, so the fragment created in show already sees the new
		// session.
		MyAppLication.getInstance().getSharedPreferences("LJabc", Context.MODE_PRIVATE).edit()
				.putBoolean("islanding", true).putString("phone", account)
				.putString("sessionId", serving.backend.login(user)).putString("weibuUser", employee ? "1" : "0")
				.commit();
		activity = show();
		view = activity.findViewById(R.id.person_name).getRootView();
	}

	/** Opens the my page again for the user logged in last. */
	public MyPage() throws Exception {
		// Relies on the preferences left by the last logging-in constructor.
		activity = show();
		view = activity.findViewById(R.id.person_name).getRootView();
	}

	private FragmentActivity show() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, MySelfFrament.newInstance(null)).commitNow();
		// A non-empty name is taken as the sign that the first reply has been applied.
		Serving.until(() -> ((TextView) activity.findViewById(R.id.person_name)).getText().length() > 0);
		return activity;
	}

	/** Points the app at a loopback port where nothing listens: the server can't be reached. */
	public static void offline() throws Exception {
		// Port 0 picks a free loopback port, and closing it at once leaves a port with nothing
		// listening. The property stays set for the rest of the run unless a test puts the old
		// value back.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		System.setProperty("app.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort());
	}

	public String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the credit block's figures (credit users only). */
	public MyPage credits() throws Exception {
		// The store rank is used as the signal that the credit figures have been shown.
		Serving.until(() -> text(R.id.store_rank).length() > 0);
		return this;
	}

	/** Taps an entry and answers the screen it starts. */
	public Intent open(int id) {
		activity.findViewById(id).performClick();
		// getNextStartedActivity takes the Intent off Robolectric's queue, so successive opens
		// each return their own; it is null if the tap started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}
}
