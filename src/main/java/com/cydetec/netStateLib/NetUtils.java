/*
 * Derives the network state from the active NetworkInfo; isConnected and getNetType treat a
 * missing manager, no active network and a network that is not yet connected alike as offline.
 */
package com.cydetec.netStateLib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetUtils {

	public enum NetType {
		WIFI, MOBILE, NONE
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/** 当前是否有可用的网络连接 */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/** 当前连接是否为 wifi */
	public static boolean isWifi(Context context) {
		// Goes through getNetType, so a wifi network that is still connecting does not count as
		// wifi.
		return getNetType(context) == NetType.WIFI;
	}

	/** 当前连接的类型，无连接时为 NONE */
	public static NetType getNetType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return NetType.NONE;
		}
		// Any connected type other than wifi, ethernet included, is reported as MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.MOBILE;
	}
}
