package com.iflytek.msc.b;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech cloud's session (no registry serves the SDK, and the cloud can't
 * be reached here): it takes the audio and counts it, but recognizes nothing: once the audio has
 * ended, the session's one result is empty.
 */
public class b {
	private static String initParam;
	private int upflow;
	private int downflow;
	private int volume;
	private boolean audioEnded;
	private boolean resultFetched;
	private String endHint;

	/** Logs in to the cloud with the app's parameters. */
	public static void a(Context context, String initParam) {
		b.initParam = initParam;
	}

	/** Begins a session. */
	public void a(Context context, String scene, com.iflytek.msc.c.c.b_2 params, String grammarId, boolean sms) {
		upflow = 0;
		downflow = 0;
		volume = 0;
		audioEnded = false;
		resultFetched = false;
		endHint = null;
	}

	/** Sends len bytes of 16-bit audio. */
	public void a(byte[] data, int len) {
		upflow += len;
		long sum = 0;
		for (int i = 0; i + 1 < len; i += 2)
			sum += Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8)));
		volume = len < 2 ? 0 : (int) (sum / (len / 2) * 30 / 32768);
	}

	/** Whether the end of the speech was found: nothing is recognized, so never. */
	public boolean d() {
		return false;
	}

	/** The volume of the last audio, 0 to 30. */
	public int e() {
		return volume;
	}

	/** Whether a result waits to be fetched. */
	public boolean f() {
		return audioEnded && !resultFetched;
	}

	/** The state of the results: the one result comes once the audio has ended. */
	public a h() {
		if (!f())
			return a.noResult;
		resultFetched = true;
		return a.resultOver;
	}

	/** The result's text, UTF-8: empty. */
	public byte[] g() {
		return new byte[0];
	}

	/** The audio has ended. */
	public void c() {
		audioEnded = true;
	}

	/** The bytes sent ("upflow") or received ("downflow") in this session. */
	public int b(String key) {
		return "upflow".equals(key) ? upflow : downflow;
	}

	/** Ends the session with its outcome: "success", "error" and a code, or "user abort". */
	public void a(String endHint) {
		this.endHint = endHint;
	}

	public enum a {noResult, hasResult, resultOver}
}
