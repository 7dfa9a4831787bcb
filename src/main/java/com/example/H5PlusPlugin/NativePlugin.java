/*
 * Exposes five methods that the embedded web pages call. Each method reads its arguments by
 * position from the JSONArray. It then either opens an activity through IntentChange, using the
 * calling web view's context, or passes the value on to SDK_WebApp.
 */
package com.example.H5PlusPlugin;

import android.content.Context;

import com.QuareTo.integrate.SDK_WebApp;
import com.cydetec.showview.TVShowActivity;
import com.cydetec.utils.IntentChange;
import com.pelbezo.downview.ChapterList;
import com.pelbezo.downview.PlayRecordActivity;

import org.json.JSONArray;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import java.util.HashMap;

/**
 * The web app's calls into the app (feature "NativePlugin" in assets/data/dcloud_properties.xml):
 * each method gets the calling web view and the page's arguments.
 */
public class NativePlugin extends StandardFeature {
	/** 直播：[sessionId, courseId] */
	public void showLive(IWebview pWebview, JSONArray array) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// optString returns a default instead of throwing, so a short array still opens the live
		// screen.
		paramsMap.put("sessionId", array.optString(0));
		paramsMap.put("courseId", array.optString(1));
		IntentChange.startIntent(context(pWebview), TVShowActivity.class, paramsMap);
	}

	/** 成绩分享：[url] */
	public void gradeShare(IWebview pWebview, JSONArray array) {
		SDK_WebApp.gradeShare(array.optString(0));
	}

	/** 微信分享：[toCircle] */
	public void shareWX(IWebview pWebview, JSONArray array) {
		// optBoolean gives false when the argument is missing.
		SDK_WebApp.shareWX(array.optBoolean(0));
	}

	/** 下载列表 */
	public void downloadList(IWebview pWebview, JSONArray array) {
		IntentChange.startIntent(context(pWebview), ChapterList.class, new HashMap<String, String>());
	}

	/** 播放记录 */
	public void playRecord(IWebview pWebview, JSONArray array) {
		IntentChange.startIntent(context(pWebview), PlayRecordActivity.class, new HashMap<String, String>());
	}

	private static Context context(IWebview pWebview) {
		// Starting an activity needs a Context, and the web view's own Android view supplies it.
		return pWebview.obtainWebview().getContext();
	}
}
