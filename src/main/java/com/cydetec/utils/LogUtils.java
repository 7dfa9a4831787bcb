/*
 * Passes tags and messages straight to Android's Log at error or info level.
 */
package com.cydetec.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
