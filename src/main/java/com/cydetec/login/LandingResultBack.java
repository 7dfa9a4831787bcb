/*
 * Turns the login endpoint's JSON reply into a code-7 message whose bundle carries result, msg and
 * userStatus, plus sessionId for results 2, 3 and 4; a parse error or an HTTP failure posts -7
 * instead.
 */
package com.cydetec.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LandingResultBack implements HttpUtil.ResultBack{
	private Handler mHandler;
	
	public LandingResultBack(Handler handler) {
		this.mHandler = handler;
	}
	@Override
	public void resultSucceed(String json) {
		try {
			JSONObject jsonobj = new JSONObject(json);
			Message msg = mHandler.obtainMessage();
			msg.what = 7;
			Bundle bundle = new Bundle();
			// loginInfo, result, msg and userStatus must all be present, because a missing key
			// throws JSONException and the reply becomes -7.
			String result = jsonobj.getJSONObject("loginInfo").getString("result");
			String msgtype = jsonobj.getJSONObject("loginInfo").getString("msg");
			//用户是否为微布用户属性
			String weibuUser = jsonobj.getJSONObject("loginInfo").getString("userStatus");
			bundle.putString("result", result);
			bundle.putString("msg", msgtype);
			bundle.putString("userStatus",weibuUser );
			// The session id is read only for the results that move on to the main or binding
			// screen.
			if (result.equals("2") || result.equals("4") || result.equals("3")) {
				String sessionId = jsonobj.getJSONObject("loginInfo").getString("sessionId");
				bundle.putString("sessionId", sessionId);
			}
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-7);
			LogUtils.e(getClass().getName(), "json err" + e.getMessage());
		}
	}
	

	@Override
	public void faile( int code,String message) {
		mHandler.sendEmptyMessage(-7);
		LogUtils.e(getClass().getName(), "http err" + message);
	}

}
