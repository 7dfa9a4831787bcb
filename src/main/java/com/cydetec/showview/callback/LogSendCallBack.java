/*
 * Receives the log upload reply, parses it and reads its "code" without acting on it, swallowing
 * any parse error; a failure is ignored.
 */
package com.cydetec.showview.callback;

import com.cydetec.utils.HttpUtil;

import org.json.JSONObject;

public class LogSendCallBack implements HttpUtil.ResultBack {

    @Override
    public void resultSucceed(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String code = json.optString("code");
        } catch (Exception e) {
        }
    }

    @Override
    public void faile(int code, String message) {

    }
}
