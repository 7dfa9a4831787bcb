package com.iflytek.speech;

/**
 * Stand-in for the iFlytek speech SDK's user settings (no registry serves the SDK): the parameters
 * the speech cloud is logged in with. The app registers none, so they are empty.
 */
public class b {
	private static b instance;
	private final String initParam = "";

	public static synchronized b d() {
		if (instance == null)
			instance = new b();
		return instance;
	}

	public String getInitParam() {
		return initParam;
	}
}
