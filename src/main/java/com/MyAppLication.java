/*
 * Serves as the process-wide Application: onCreate records the object in a static field, starts
 * GrowingIO tracking and initialises Bugly with a user id read from the "LJabc" preferences. Other
 * classes reach this object through getInstance, so isInternal, getAppVersionName and the static
 * preference lookups elsewhere depend on onCreate having run. The class also holds a lazily
 * created static Activity stack, a network check and version lookups from the PackageManager.
 */
package com;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.growingio.android.sdk.collection.GrowingIO;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Stack;

public class MyAppLication extends Application {
	/**
	 * Null until onCreate assigns it, so getInstance returns null before that point.
	 */
	private static MyAppLication instance;
	private static Stack<Activity>stack ;
	/**
	 * Guards inItGrowing so the two GrowingIO calls run at most once on this object, even though
	 * SDK_Runtime calls it again after onCreate.
	 */
	private boolean isInIt = false;
	public static MyAppLication getInstance() {
		return instance;
	}

	/**
	 * Created on the first call, so every caller after that shares the same stack.
	 */
	public static Stack<Activity> getStack() {
		if (stack == null) {
			stack = new Stack<Activity>();
		}
		return stack;
	}
	public void inItGrowing(){
		if(!isInIt){
			GrowingIO.startTracing(this, "YOUR_GROWINGIO_PROJECT_ID");
			GrowingIO.setScheme("growing.YOUR_GROWINGIO_SCHEME");
			isInIt = true;
		}
	}
	 /**
     * 检测网络是否连接
     */
	public boolean isNetworkConnected() {
		if (this != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// getActiveNetworkInfo gives null when no network is active, and that case falls
			// through to false.
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		inItGrowing();
		initBugly();
	}

	private void initBugly() {
		// Bugly SDK初始化
		CrashReport.initCrashReport(this);

		SharedPreferences sp = getSharedPreferences("LJabc",
				Application.MODE_PRIVATE);
		// Reads the stored "phone" value, with "" when the key is absent, and uses it as the Bugly
		// user id.
		String code = sp.getString("phone", "");
		if (code != null) {
			CrashReport.setUserId(code); // 设置用户ID
		}
	}

	public static boolean isInternal() {
		// True only when "weibuUser" holds exactly "1"; a missing key yields "" and so false.
		return "1".equals(getInstance().getSharedPreferences("LJabc",
				Application.MODE_PRIVATE).getString("weibuUser", ""));
	}
	/**
	 * 获取版本名称
	 */

	public String getAppVersionName(){
		String versionName="";
		try {
			// Goes through the static instance rather than this, so it needs onCreate to have run.
			PackageManager pm = instance.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(instance.getPackageName(), 0);
			versionName = pi.versionName;
			// A null or empty version name becomes "". Any exception leaves the initial "" as the
			// result.
			if( ( versionName==null ) || ( versionName.length() <= 0 )){
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * 获取版本号
	 * @param context
	 * @return 当前应用的版本号
	 */
	public  int getVersionCode(Context context) {
		// Stays 0 when the package lookup throws NameNotFoundException.
		int versionCode = 0;
		try {
			//获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().
					getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
