/*
 * Reads a daily-message response and reports it to a Handler, using HTTP-style codes as message
 * ids: 200 with the picture URL in the Bundle, otherwise 404. Parse errors and HTTP failures also
 * send 404, so the receiver sees a single failure code.
 */
package com.cydetec.main.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DayMsgResultBack implements HttpUtil.ResultBack {
    private Handler mHandler;

    public DayMsgResultBack(Handler handler)
    {
        this.mHandler = handler;
    }
    @Override
    public void resultSucceed(String json)
    {
       try
       {
           JSONObject jsonObject = new JSONObject(json);
           // optString renders a numeric code as text, so both "200" and 200 in the body pass the
           // check below.
           String code = jsonObject.optString("code");
           Message msg = mHandler.obtainMessage();
           if("200".equals(code))
           {
               Bundle bundle = new Bundle();
               // A missing picUrl is stored as an empty string, and the message is still sent as
               // 200.
               bundle.putString("picUrl",jsonObject.optString("picUrl"));
               msg.setData(bundle);
               msg.what = 200;
           }else
           {
               msg.what = 404;
           }
           mHandler.sendMessage(msg);
       }catch (JSONException e)
       {
           LogUtils.e(getClass().getName(),"json err"+e.getMessage());
          mHandler.sendEmptyMessage(404);
       }
    }

    @Override
    public void faile(int code,String message)
    {
        LogUtils.e(getClass().getName(),message);
        mHandler.sendEmptyMessage(404);
    }
}
