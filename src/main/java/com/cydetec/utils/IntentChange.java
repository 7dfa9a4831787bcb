/*
 * Static helpers that start activities: one copies a Bundle, one copies non-null string pairs from
 * a map, and one opens the web page activity with a URL template filled from values saved in the
 * LJabc preferences.
 */
package com.cydetec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.QuareTo.integrate.SDK_WebApp;
import com.MyAppLication;

import java.util.HashMap;

public class IntentChange {

	/**
	 * 将请求的信息放在参数中，再跳转到具体的页面
	 * 
	 * @param bundle
	 * @param context
	 * @param clas
	 */
	public static void changeIntent(Bundle bundle, Context context,
			Class<Activity> clas) {
		Intent intent = new Intent(context, clas);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * 传递参数 跳转
	 * @param context
	 * @param mClass
	 * @param paramsMap 传递的参数
	 */
	public static void startIntent(Context context,Class mClass,HashMap<String, String> paramsMap) {
		if (context != null) {
			Intent intent = new Intent(context, mClass);
			// paramsMap must be non-null; keys mapped to null are skipped rather than put as null
			// extras.
			for (String key : paramsMap.keySet()) {
				if (paramsMap.get(key) != null) {
					intent.putExtra(key, paramsMap.get(key));
				}
			}
			context.startActivity(intent);
		}else{
			Toast.makeText(MyAppLication.getInstance(), "请再次点击", Toast.LENGTH_SHORT).show();
		}
		
	}

	public static void startHTML(Context context, String url) {
		Intent intent = new Intent(context, SDK_WebApp.class);
		SharedPreferences sp = MyAppLication.getInstance().getSharedPreferences("LJabc", Context.MODE_PRIVATE);
		String uid = sp.getString("phone", "");
		String sessionId = sp.getString("sessionId", "");
		String weibuUser = sp.getString("weibuUser", "");
		// The URL is a format template taking sessionId, phone and weibuUser in that order, so
		// "...?s=%s&u=%s&w=%s" becomes "...?s=S&u=P&w=W"; missing preferences fill in as empty
		// strings.
		String format = String.format(url, sessionId,uid,weibuUser);
		intent.putExtra("url", format);
		context.startActivity(intent);
	}

}
