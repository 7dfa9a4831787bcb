/*
 * Parses the update-check response and forwards it to a Handler as message 7, with the status and,
 * when the status is 1, the update details in the message's Bundle. An HTTP failure sends an empty
 * message -7 instead.
 */
package com.cydetec.main.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查跟新回调
 */
public class CheckUpdataResultBack implements HttpUtil.ResultBack
{
    private Handler mHandler;
    private final String TAG = "CheckUpdataResultBack";
    public CheckUpdataResultBack(Handler handler)
    {
        this.mHandler = handler;
    }
    @Override
    public void resultSucceed(String json) {
        try {
            JSONObject jsonobj = new JSONObject(json);
            // Every value comes from the first element of the result array; a missing array, an
            // empty array or a missing status throws JSONException.
            Message msg = mHandler.obtainMessage();
            msg.what = 7;
            Bundle bundler = new Bundle();
            //result回来后发现 在不需要跟新的时候是没有值的只有status 指示
            int status = jsonobj.getJSONArray("result").getJSONObject(0).getInt("status");
            bundler.putInt("status",status);
            // Only status 1 adds the four update fields; any other status sends just the status
            // value.
            if(status == 1)
            {
            bundler.putString("updateDetail",jsonobj.getJSONArray("result").getJSONObject(0).getString("updateDetail"));
            bundler.putString("number",jsonobj.getJSONArray("result").getJSONObject(0).getString("number"));
            bundler.putString("path",jsonobj.getJSONArray("result").getJSONObject(0).getString("path"));
            // force is read as an int, so a non-numeric value throws before the message is sent.
            bundler.putInt("force",jsonobj.getJSONArray("result").getJSONObject(0).getInt("force"));
            }
            msg.setData(bundler);
            mHandler.sendMessage(msg);

        } catch (JSONException e) {
            // A parse error only writes a log line; unlike faile, it sends nothing, so the handler
            // receives neither 7 nor -7.
            LogUtils.e(TAG,"json err");
        }
    }

    @Override
    public void faile(int code,String message) {
        mHandler.sendEmptyMessage(-7);
        LogUtils.e(TAG,"http err");
    }
}
