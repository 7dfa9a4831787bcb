/*
 * Parses a course-detail JSON response into a Linecontent and an array of Chapterlist, then hands
 * them to the UI thread through the given Handler. resultSucceed parses the same response string
 * three times. The first pass reads course info, and a parse error there is ignored. The next two
 * passes read the chapter list and the raw "result" object, and any error in them posts an empty
 * message with what -7 and stops. On success it sends one message with what 7 whose Bundle holds
 * "chapterLists", "linecontent" and "json"; faile always posts -7.
 */
package com.cydetec.classdetail.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.classdetail.bean.Chapterlist;
import com.cydetec.classdetail.bean.Linecontent;
import com.cydetec.utils.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassDetailCallBack implements HttpUtil.ResultBack {
    private Handler mHandler;

    public ClassDetailCallBack(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void resultSucceed(String json) {
        //解析json数据
        //章节列表
        Chapterlist[] chapterlists = null;
        //课程介绍
        Linecontent linecontent = null;
        try {
            // Linecontent is created before any parsing, so it is never null below: if lineContent
            // is absent, it still goes into the Bundle with whatever fields were set before the
            // exception.
            linecontent = new Linecontent();
            linecontent.setIsTrainLimit(new JSONObject(json).optString("isTrainLimit"));
            JSONObject jsonObject = new JSONObject(json).getJSONObject("result").getJSONObject("lineContent");
            // optString returns an empty string, not null, for a missing key, so the empty check
            // is what keeps adaptObject unset when the key is absent.
            if (jsonObject.optString("adaptObject") != null && !"".equals(jsonObject.optString("adaptObject"))) {
                linecontent.setAdaptobject(jsonObject.optString("adaptObject"));
            }
            linecontent.setDetail(jsonObject.optString("detail"));
            linecontent.setEffectivetime(jsonObject.optString("effectiveTime"));
            linecontent.setVideoname(jsonObject.optString("videoName"));
            linecontent.setVideopath(jsonObject.optString("videoPath"));
            linecontent.setVideourl(jsonObject.optString("videoUrl"));
            linecontent.setTeacher(jsonObject.optString("teacher"));
            linecontent.setSaleqty(jsonObject.optString("saleqty"));
            linecontent.setPlayqty(jsonObject.optString("saleQty"));
        } catch (JSONException e) {
        }
        try {
            JSONArray jsonarray = new JSONObject(json).getJSONObject("result").getJSONArray("chapterList");
            // The Java array has exactly the JSON array's length; a missing "result" or
            // "chapterList" throws before this point and fails the whole callback with -7.
            chapterlists = new Chapterlist[jsonarray.length()];
            for (int i = 0; i < chapterlists.length; i++) {
                JSONObject object = jsonarray.getJSONObject(i);
                Chapterlist chapterlist = new Chapterlist();
                chapterlist.setId(object.optString("id"));
                chapterlist.setDetail(object.optString("detail"));
                chapterlist.setLookdetail(object.optString("lookDetail"));
                chapterlist.setName(object.optString("name"));
                chapterlist.setPath(object.optString("path"));
                chapterlists[i] = chapterlist;
            }
        } catch (Exception e) {
            mHandler.sendEmptyMessage(-7);
            return;
        }
        String jsonResult = "";
        try {
            // Runs only after the chapter list parsed, so "json" always carries the complete
            // "result" object that the chapters came from.
            jsonResult = new JSONObject(json).getJSONObject("result").toString();
        } catch (Exception e) {
            mHandler.sendEmptyMessage(-7);
            return;
        }
        Bundle bundle = new Bundle();
        if (chapterlists != null) {
            bundle.putParcelableArray("chapterLists", chapterlists);
        }
        if (linecontent != null) {
            bundle.putParcelable("linecontent", linecontent);
        }
        bundle.putString("json", jsonResult);
        Message msg = mHandler.obtainMessage();
        msg.setData(bundle);
        msg.what = 7;
        mHandler.sendMessage(msg);
    }

    @Override
    public void faile(int code, String message) {
        mHandler.sendEmptyMessage(-7);
    }
}
