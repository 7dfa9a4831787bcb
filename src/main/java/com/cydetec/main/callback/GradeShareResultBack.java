/*
 * Builds a GradeShareBean from a score-share response and posts it to a Handler under the key
 * "bean". The avatar URL is read from the top level of the body, while the name, rValue, date, set
 * name, score and description come from the nested cjObject.
 */
package com.cydetec.main.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.main.bean.GradeShareBean;
import com.cydetec.utils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析获取分享所需数据的回调
 */

public class GradeShareResultBack implements HttpUtil.ResultBack {

    private Handler mHandler;
    public GradeShareResultBack(Handler handler)
    {
        this.mHandler = handler;
    }
    @Override
    public void resultSucceed(String json)
    {
        try
        {
            // optString returns an empty string for a missing key, so absent fields end up as ""
            // in the bean.
            JSONObject jsonObject = new JSONObject(json);
            GradeShareBean bean = new GradeShareBean();
            if(jsonObject.optString("face_src")!=null)
            {
                bean.setImgUrl(jsonObject.optString("face_src"));
            }else
            {
                bean.setImgUrl("---");
            }
            // Every field after this one is read from the nested object, while face_src above
            // comes from the root.
            JSONObject person = jsonObject.getJSONObject("cjObject");
            if(person.optString("userName")!=null)
            {
                bean.setName(person.optString("userName"));
            }else
            {
                bean.setName("海岸人");
            }
            if(person.optString("rvalue")!=null)
            {
                bean.setrValue(person.optString("rvalue"));
            }else
            {
                bean.setrValue("0%");
            }

            if(person.optString("testDate")!=null)
            {
                bean.setDate(person.optString("testDate"));
            }else
            {
                bean.setDate("2017-6");
            }
            if(person.optString("setName")!=null)
            {
                bean.setSetName(person.optString("setName"));
            }else
            {
                bean.setSetName("海岸集团");
            }
            if(person.optString("score")!=null) {
                bean.setScore(person.optString("score"));
            }else
            {
                bean.setScore("0");
            }
            if(person.optString("divisionText")!=null)
            {
                bean.setDescribe(person.optString("divisionText"));
            }else
            {
                bean.setScore("0");
            }

            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            // GradeShareBean is Parcelable, so the Bundle can carry it and the receiver rebuilds
            // it through its CREATOR.
            bundle.putParcelable("bean",bean);
            // Success is 7 with the bean under "bean". An unparseable body, one without a cjObject,
            // or an HTTP failure sends an empty -7.
            msg.what = 7;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } catch (JSONException e)
        {
            // A parse error here is not logged; only the -7 message reports it.
            mHandler.sendEmptyMessage(-7);
        }
    }

    @Override
    public void faile(int code,String message)
    {
        // code and message are ignored; the handler only learns that the request failed.
        mHandler.sendEmptyMessage(-7);
    }
}
