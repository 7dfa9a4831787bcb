/*
 * Parses the chat list reply into UserInfo objects and sends them to the handler as message 2
 * under "userInfos". Any parse problem sends -2 with an "erro" text, as does an HTTP failure.
 * newInstace hands out one shared instance and points it at the newest handler, while the public
 * constructor makes a separate one.
 */
package com.cydetec.showview.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.showview.bean.UserInfo;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReciverCallBack implements HttpUtil.ResultBack {
	private Handler mHandler;
	/**
	 * volatile, together with the locked second null check in newInstace, makes concurrent first
	 * calls create one instance.
	 */
	private static volatile ReciverCallBack reciverCallBack = null;
	
	private ReciverCallBack(){
	}
	
	public static ReciverCallBack newInstace(Handler handler){
		if(reciverCallBack == null){
			synchronized (ReciverCallBack.class) {
				if(reciverCallBack == null){
					reciverCallBack = new ReciverCallBack();
				}
			}
		}
		// The one instance answers its latest caller's handler.
		reciverCallBack.mHandler = handler;
		return reciverCallBack;
	}
	public ReciverCallBack(Handler mHandler) {
		super();
		this.mHandler = mHandler;
	}

	@Override
	public void resultSucceed(String result) {
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		try {
			JSONObject json = new JSONObject(result);
			JSONArray jsonArray = json.optJSONArray("liveChatList");
			// A reply without liveChatList gives a null array, and length() then throws
			// NullPointerException, which the catch below turns into -2.
			UserInfo[] userInfos = new UserInfo[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				// A non-object entry fails this cast, also ending in -2.
				JSONObject object = (JSONObject) jsonArray.opt(i);
				UserInfo userInfo = new UserInfo();
				userInfo.setImageUrl(object.optString("FROMIMG"));
				userInfo.setChat_content(object.optString("MESSDESC"));
				userInfo.setName(object.optString("FROMUSERNAME"));
				userInfo.setTime(object.optString("SENDTIME"));
				userInfo.setUserId(object.optString("FROMUSER"));
				userInfos[i] = userInfo;
			}
			bundle.putParcelableArray("userInfos", userInfos);
			message.setData(bundle);
			message.what = 2;
		} catch (Exception e) {
			bundle.putString("erro", "解析出现错误");
			message.setData(bundle);
			message.what = -2;
			LogUtils.e(getClass().getName(), "json err" + e.getMessage());
		}
		mHandler.sendMessage(message);
	}
	
	@Override
	public void faile(int code, String message) {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("erro", message);
		msg.setData(bundle);
		msg.what = -2;
		mHandler.sendMessage(msg);
		LogUtils.e(getClass().getName(), "http err" + message);
	}
}
