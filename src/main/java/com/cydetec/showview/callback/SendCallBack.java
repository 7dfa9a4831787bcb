/*
 * Turns the result of a send request into one Message on the given handler, so the screen reads
 * the outcome on the handler's thread.
 */
package com.cydetec.showview.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.utils.HttpUtil;

import org.json.JSONObject;

/**
 * Reply to a chat message sent in a live lesson. The handler always gets what 3 with "code":
 * the server's code ("200" = sent), "" for an unreadable reply, or the HTTP code on failure.
 */
public class SendCallBack implements HttpUtil.ResultBack {
	private Handler mHandler;

	public SendCallBack(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void resultSucceed(String result) {
		// Stays "" when the reply is not JSON, and optString also gives "" when the key is
		// missing.
		String code = "";
		try {
			JSONObject json = new JSONObject(result);
			code = json.optString("code");
		} catch (Exception e) {
		}
		send(code);
	}

	@Override
	public void faile(int code, String message) {
		send(String.valueOf(code));
	}

	private void send(String code) {
		// Message.obtain reuses a pooled message instead of allocating a new one.
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("code", code);
		msg.setData(bundle);
		msg.what = 3;
		mHandler.sendMessage(msg);
	}
}
