package com.iflytek.b;

/**
 * Stand-in for the iFlytek speech SDK's engine choice (no registry serves the SDK): whether the
 * parameters ask for the device's own engine rather than the cloud.
 */
public class c {
	public static boolean a(com.iflytek.msc.c.c.b_2 params) {
		return "local".equals(params.a("engine_type", "cloud"));
	}
}
