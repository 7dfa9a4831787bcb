package com.iflytek.speech;

/**
 * Stand-in for the iFlytek speech SDK's user settings (no registry serves the SDK): the parameters
 * the speech cloud is logged in with. The app registers none, so they are empty.
 */
public class b {
	private static b a;
	private final String c = "";

	public static synchronized b d() {
		if (a == null)
			a = new b();
		return a;
	}

	public String getInitParam() {
		return c;
	}
}
