package com.iflytek.msc.b;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech cloud's session (no registry serves the SDK, and the cloud can't
 * be reached here): it takes the audio and counts it, but recognizes nothing: once the audio has
 * ended, the session's one result is empty.
 */
public class b {
	private static String a_1;
	private int b_1;
	private int c_1;
	private int d_1;
	private boolean e_1;
	private boolean f_1;
	private String g_1;

	/** Logs in to the cloud with the app's parameters. */
	public static void a(Context context, String initParam) {
		a_1 = initParam;
	}

	/** Begins a session. */
	public void a(Context context, String scene, com.iflytek.msc.c.c.b_2 params, String grammarId, boolean sms) {
		b_1 = 0;
		c_1 = 0;
		d_1 = 0;
		e_1 = false;
		f_1 = false;
		g_1 = null;
	}

	/** Sends len bytes of 16-bit audio. */
	public void a(byte[] data, int len) {
		b_1 += len;
		long sum = 0;
		for (int i = 0; i + 1 < len; i += 2)
			sum += Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8)));
		d_1 = len < 2 ? 0 : (int) (sum / (len / 2) * 30 / 32768);
	}

	/** Whether the end of the speech was found: nothing is recognized, so never. */
	public boolean d() {
		return false;
	}

	/** The volume of the last audio, 0 to 30. */
	public int e() {
		return d_1;
	}

	/** Whether a result waits to be fetched. */
	public boolean f() {
		return e_1 && !f_1;
	}

	/** The state of the results: the one result comes once the audio has ended. */
	public a h() {
		if (!f())
			return a.noResult;
		f_1 = true;
		return a.resultOver;
	}

	/** The result's text, UTF-8: empty. */
	public byte[] g() {
		return new byte[0];
	}

	/** The audio has ended. */
	public void c() {
		e_1 = true;
	}

	/** The bytes sent ("upflow") or received ("downflow") in this session. */
	public int b(String key) {
		return "upflow".equals(key) ? b_1 : c_1;
	}

	/** Ends the session with its outcome: "success", "error" and a code, or "user abort". */
	public void a(String endHint) {
		g_1 = endHint;
	}

	public enum a {noResult, hasResult, resultOver}
}
