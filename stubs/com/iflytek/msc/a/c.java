package com.iflytek.msc.a;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech SDK's network set-up before a cloud session (no registry serves the
 * SDK): it finds the access type through a and keeps it; wifi where it can't be found.
 */
public class c {
	private static a.b access = a.b.wifi;

	public static a.b a(Context context) {
		try {
			access = new a(context).a();
		} catch (Exception e) {
			access = a.b.wifi;
		}
		return access;
	}
}
