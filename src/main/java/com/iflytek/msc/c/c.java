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

	/** Error code of a session whose result did not come within g ms. */
	private static final int i_1 = 10114;
	/** Error code of a step that failed with anything but a SpeechError. */
	private static final int j_1 = 20999;

	/** The current state; a session goes through them in this order. */
	protected volatile a e_3 = a.init;
	/** When the current state began, or the last result came. */
	protected long f = 0;
	/** How long a result may be waited for, in ms. */
	protected int g = 20000;
	/** Set by c(): the user cancelled the session. */
	protected volatile boolean d = false;
	protected SpeechError h_2 = null;
	/** Results are handed on as the text that came (parameter rst=plain). */
	protected boolean b_3 = false;
	protected Context c_3;
	/** How long the speech may last, in ms. */
	protected int a_4 = 20000;
	private b_2 c_2 = new b_2(null);
	private Thread d_2 = null;

	public c(Context context) {
		this.c_3 = context;
	}

	/** Takes the session's parameters, written "key=value,key=value". */
	protected void a(String params) {
		c_2 = new b_2(params);
	}

	protected b_2 f() {
		return c_2;
	}

	/** Moves to the state, and notes when it began. A session that is exiting stays so. */
	protected synchronized void a(a state) {
		if (e_3 == a.exiting)
			return;
		e_3 = state;
		f = SystemClock.elapsedRealtime();
	}

	/** Fails the session once more than timeout ms have passed since start. */
	protected void a(long start, int timeout) throws SpeechError {
		if (SystemClock.elapsedRealtime() - start > timeout)
			throw new SpeechError(i_1);
	}

	/** Ends the session: the thread leaves its loop after the current step. */
	protected void d() {
		a(a.exiting);
	}

	/** Prepares a new session and starts its thread. */
	protected void g() {
		h();
		d_2 = new Thread(new Runnable() {
			@Override
			public void run() {
				e();
			}
		});
		d_2.start();
	}

	private void e() {
		try {
			while (e_3 != a.exiting)
				a();
		} catch (SpeechError error) {
			h_2 = error;
		} catch (Exception error) {
			h_2 = new SpeechError(j_1);
		}
		d();
		b();
	}

	/** One step of the session; after it, a cancel by the user ends the session. */
	protected void a() throws Exception {
		if (d)
			d();
	}

	/** The session has ended: its thread is done. */
	protected void b() {
		d_2 = null;
	}

	/** Cancels the session; its thread ends it after the current step. */
	public void c() {
		d = true;
	}

	/** Resets the state of the last session before a new one. */
	protected void h() {
		e_3 = a.init;
		d = false;
		h_2 = null;
		f = SystemClock.elapsedRealtime();
		b_3 = "plain".equals(f().a("rst", ""));
	}

	public enum a {init, start, recording, stoprecord, waitresult, exiting}

	/** The session's parameters. */
	public static class b_2 {
		private final HashMap<String, String> a_1 = new HashMap<String, String>();

		b_2(String params) {
			if (params == null)
				return;
			for (String pair : params.split(",")) {
				int at = pair.indexOf('=');
				if (at > 0)
					a_1.put(pair.substring(0, at).trim(), pair.substring(at + 1).trim());
			}
		}

		/** Whether the key is given a value. */
		public boolean c(String key) {
			return !TextUtils.isEmpty(a_1.get(key));
		}

		/** The key's number, or def where it has none. */
		public int a(String key, int def) {
			try {
				return Integer.parseInt(a_1.get(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The key's value, or def where it has none. */
		public String a(String key, String def) {
			String value = a_1.get(key);
			return value == null ? def : value;
		}
	}
}
