/*
 * Runs one session on a background thread as a loop of steps. g() resets the fields with h() and
 * starts the thread. The thread calls a() until status is exiting, keeps any exception in error,
 * then calls d() and b(). status and cancelled are volatile because the caller's thread writes
 * them and the session thread reads them. Parameters must be set through a(String) before g(),
 * since h() reads rst from them.
 */
package com.iflytek.msc.c;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.speech.SpeechError;

import java.util.HashMap;

/**
 * Runs one speech session on a thread of its own: a() is called step after step while the state is
 * not exiting, then b() ends the session. A subclass does the work of each state in a().
 */
public class c {

	/** Error code of a session whose result did not come within resultTimeout ms. */
	private static final int ERROR_TIMEOUT = 10114;
	/** Error code of a step that failed with anything but a SpeechError. */
	private static final int ERROR_OTHER = 20999;

	/** The current state; a session goes through them in this order. */
	protected volatile a status = a.init;
	/** When the current state began, or the last result came. */
	protected long stateStart = 0;
	/** How long a result may be waited for, in ms. */
	protected int resultTimeout = 20000;
	/** Set by c(): the user cancelled the session. */
	protected volatile boolean cancelled = false;
	protected SpeechError error = null;
	/** Results are handed on as the text that came (parameter rst=plain). */
	protected boolean plainResult = false;
	protected Context context;
	/** How long the speech may last, in ms. */
	protected int speechTimeout = 20000;
	/**
	 * This starts empty, so every lookup returns its default until a(String) replaces it.
	 */
	private b_2 params = new b_2(null);
	private Thread thread = null;

	public c(Context context) {
		this.context = context;
	}

	/** Takes the session's parameters, written "key=value,key=value". */
	protected void a(String params) {
		this.params = new b_2(params);
	}

	protected b_2 f() {
		return params;
	}

	/** Moves to the state, and notes when it began. A session that is exiting stays so. */
	protected synchronized void a(a state) {
		// Once exiting, status stays so; only h() sets it back to init for a new session.
		if (status == a.exiting)
			return;
		status = state;
		stateStart = SystemClock.elapsedRealtime();
	}

	/** Fails the session once more than timeout ms have passed since start. */
	protected void a(long start, int timeout) throws SpeechError {
		// Example: with start 1000 and timeout 20000, an elapsed time of 21001 throws and 21000
		// does not.
		if (SystemClock.elapsedRealtime() - start > timeout)
			throw new SpeechError(ERROR_TIMEOUT);
	}

	/** Ends the session: the thread leaves its loop after the current step. */
	protected void d() {
		a(a.exiting);
	}

	/** Prepares a new session and starts its thread. */
	protected void g() {
		// h() runs on the caller's thread before the new thread starts, so the loop never sees the
		// last session's exiting state.
		h();
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				e();
			}
		});
		thread.start();
	}

	private void e() {
		try {
			// status is checked before every step, so d() from either thread ends the loop only
			// after the step in progress.
			while (status != a.exiting)
				a();
		} catch (SpeechError e) {
			// A SpeechError is kept as it is; any other exception becomes ERROR_OTHER and loses
			// its detail.
			error = e;
		} catch (Exception e) {
			error = new SpeechError(ERROR_OTHER);
		}
		// This runs after a normal end and after an error alike, so b() always sees the exiting
		// state.
		d();
		b();
	}

	/** One step of the session; after it, a cancel by the user ends the session. */
	protected void a() throws Exception {
		if (cancelled)
			d();
	}

	/** The session has ended: its thread is done. */
	protected void b() {
		thread = null;
	}

	/** Cancels the session; its thread ends it after the current step. */
	public void c() {
		cancelled = true;
	}

	/** Resets the state of the last session before a new one. */
	protected void h() {
		status = a.init;
		cancelled = false;
		error = null;
		stateStart = SystemClock.elapsedRealtime();
		// Only the exact value plain sets plainResult; a missing rst counts as not plain.
		plainResult = "plain".equals(f().a("rst", ""));
	}

	public enum a {init, start, recording, stoprecord, waitresult, exiting}

	/** The session's parameters. */
	public static class b_2 {
		private final HashMap<String, String> values = new HashMap<String, String>();

		b_2(String params) {
			if (params == null)
				return;
			// Example: "rst=plain, x = 3,y" gives rst -> plain and x -> 3. y has no '=' and is
			// dropped, as is a pair that starts with '='. A repeated key keeps its last value, and
			// values cannot contain commas.
			for (String pair : params.split(",")) {
				int at = pair.indexOf('=');
				if (at > 0)
					values.put(pair.substring(0, at).trim(), pair.substring(at + 1).trim());
			}
		}

		/** Whether the key is given a value. */
		public boolean c(String key) {
			// A key given with an empty value, as in "x=", counts as not given.
			return !TextUtils.isEmpty(values.get(key));
		}

		/** The key's number, or def where it has none. */
		public int a(String key, int def) {
			try {
				// A missing key passes null to parseInt, which throws NumberFormatException, so
				// that case also returns def.
				return Integer.parseInt(values.get(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The key's value, or def where it has none. */
		public String a(String key, String def) {
			String value = values.get(key);
			return value == null ? def : value;
		}
	}
}
