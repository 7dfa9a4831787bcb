/*
 * Turns connectivity broadcasts into callbacks: one receiver is registered on the application
 * context, and each broadcast makes checkNetworkState read the current network type and call every
 * observer in the static list.
 */
package com.cydetec.netStateLib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * 网络状态变化的广播接收者：网络变化时通知所有注册的 NetChangeObserver
 */
public class NetStateReceiver extends BroadcastReceiver {

	/** 已注册广播的 Application */
	private static Context registeredContext;

	/**
	 * Static, so an observer stays registered across screens until removeRegisterObserver is
	 * called.
	 */
	private static final ArrayList<NetChangeObserver> observers = new ArrayList<NetChangeObserver>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			checkNetworkState(context);
		}
	}

	/** 注册网络变化广播（挂在 Application 上，只注册一次） */
	public static void registerNetworkStateReceiver(Context context) {
		Context app = context.getApplicationContext();
		// Comparing against the application context makes every call after the first a no-op,
		// whichever activity makes it.
		if (registeredContext != app) {
			registeredContext = app;
			app.registerReceiver(new NetStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public static void registerObserver(NetChangeObserver observer) {
		// Null and an observer already present (by equals) are ignored, so one observer is never
		// called twice.
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public static void removeRegisterObserver(NetChangeObserver observer) {
		observers.remove(observer);
	}

	/** 读取当前网络状态并通知所有观察者 */
	public static void checkNetworkState(Context context) {
		NetUtils.NetType netType = NetUtils.getNetType(context);
		// Loops over a copy so that an observer may register or remove itself inside its callback
		// without a ConcurrentModificationException.
		for (NetChangeObserver observer : new ArrayList<NetChangeObserver>(observers)) {
			if (netType == NetUtils.NetType.NONE) {
				observer.onNetDisConnect();
			} else {
				observer.onNetConnected(netType);
			}
		}
	}
}
