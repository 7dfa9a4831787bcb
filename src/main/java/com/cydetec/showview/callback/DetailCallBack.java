/*
 * Turns the course detail reply into a Bundle of strings and sends it to the handler. Message 1
 * carries the nine fields, and message -1 carries an "erro" text for either a parse error or an
 * HTTP failure.
 */
package com.cydetec.showview.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情界面，用来获取课程的基本信息
 */
public class DetailCallBack implements HttpUtil.ResultBack {
		private Handler mHandler;
		
		public DetailCallBack(Handler handler){
			mHandler = handler;
		}
		@Override
		public void resultSucceed(String result) {
			Bundle bundle = new Bundle();
			Message msg = Message.obtain();
			JSONObject json;
			try {
				json = new JSONObject(result);
				// getString throws when a key is absent, so one missing field sends -1 and none of
				// the fields.
				String personType = json.getString("suitScope");
				String time = json.getString("liveStartTime");
				String webview = json.getString("courseDesc");
				String teacher = json.getString("teacherName");
				String courseName = json.getString("courseName");
				String kValue = json.getString("kValue");
				String liveId = json.getString("liveId");
				String livePassword = json.getString("livePassword");
				String uid = json.getString("uid");
				// pull the embedded url out of the src attribute, up to the quote that opened it
				if(webview != null && !webview.equals("") && webview.contains("src=")){
					// With courseDesc <img src='a.png'>, start lands just past src=', the char at
					// start-1 is the quote ', and the search from start ends at the next ', giving
					// a.png. Double quotes work the same way.
					int start = webview.indexOf("src=")+5;
					webview = webview.substring(start, webview.indexOf(webview.charAt(start-1), start));
				}
				
				bundle.putString("livePassword", livePassword);
				bundle.putString("personType", personType);
				bundle.putString("time", time);
				bundle.putString("webview", webview);
				bundle.putString("teacher",teacher);
				bundle.putString("courseName", courseName);
				bundle.putString("kValue", kValue);
				bundle.putString("liveId", liveId);
				bundle.putString("uid", uid);
				msg.what = 1;
			} catch (JSONException e) {
				LogUtils.e(getClass().getName(), "json err" + e.getMessage());
				bundle.putString("erro", "解析出现错误");
				msg.what = -1;
			}
			// Both branches share this single send, so success and a parse error each end in one
			// message.
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		
		@Override
		public void faile(int code, String message) {
			LogUtils.e(getClass().getName(), "http err" + message);
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("erro", message);
			msg.setData(bundle);
			msg.what = -1;
			mHandler.sendMessage(msg);
		}
	}
