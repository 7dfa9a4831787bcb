package com.iflytek.msc.apn;

import android.util.Log;

/**
 * Stand-in for the iFlytek speech SDK's log (no registry serves the SDK).
 */
public class h {
	public static void a(String message) {
		Log.d("MSC", message);
	}
}
