/*
 * Turns the "Play_recordContent" array of a search response into ClassItemBean objects, using
 * defaults for missing price, title, course type, image, play count and content. The list goes
 * under "classes" with the caller's what code, and the response's top-level "count" goes in arg1.
 * A JSON error or an HTTP failure sends an empty message with what = -7 and logs the cause.
 */
package com.cydetec.classification.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.main.bean.ClassItemBean;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchReultBack implements HttpUtil.ResultBack {

    private Handler mHandler;

    /**
     * The what code for success; failures always use -7, whatever this is set to.
     */
    private int result;

    public SearchReultBack(Handler mHandler, int result) {
        this.mHandler = mHandler;
        this.result = result;
    }

    @Override
    public void resultSucceed(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("Play_recordContent");
            ArrayList<ClassItemBean> datas = new ArrayList<ClassItemBean>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonitem = jsonArray.getJSONObject(i);
                ClassItemBean bean = new ClassItemBean();
                bean.setId(jsonitem.getString("id"));
                // A price of "-1" is treated like a missing one: "-1" and "" both become "0",
                // while "12" stays "12".
                if (jsonitem.optString("price") != null && !jsonitem.optString("price").equals("")&&!jsonitem.optString("price").equals("-1")) {
                    bean.setPrice(jsonitem.getString("price"));
                } else
                    bean.setPrice("0");
                if (jsonitem.optString("title") != null && !jsonitem.optString("title").equals("")) {
                    bean.setTitle(jsonitem.getString("title"));
                } else
                    bean.setTitle("正在修改命名中");
                // Unlike price, a missing course type is stored as "" rather than a placeholder.
                if (jsonitem.optString("courseType") != null && !jsonitem.optString("courseType").equals("")) {
                    bean.setCourseType(jsonitem.optString("courseType"));
                } else {
                    bean.setCourseType("");
                }
                if (jsonitem.optString("type") != null && !jsonitem.optString("type").equals("")) {
                    bean.setType(jsonitem.optString("type"));
                } else {
                    bean.setType(jsonitem.optString("type"));
                }
                if (jsonitem.optString("img") != null && !jsonitem.optString("img").equals("")) {
                    bean.setUrl(jsonitem.optString("img"));
                } else {
                    bean.setUrl("img");
                }
                if (jsonitem.optString("playCount") != null && !jsonitem.optString("playCount").equals("")) {
                    bean.setPlayCount(jsonitem.optString("playCount"));
                } else {
                    bean.setPlayCount("0");
                }

                // Content becomes the introduction, with a fixed placeholder text when it is
                // absent.
                if (jsonitem.optString("content") != null && !jsonitem.optString("content").equals("")) {
                    bean.setIntroduce(jsonitem.optString("content"));
                } else {
                    bean.setIntroduce("敬请期待");
                }

                datas.add(bean);
            }

            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("classes", datas);
            msg.setData(bundle);
            msg.what = result;


            // "count" is read from a second parse of the same string. If it is absent, getString
            // throws, and -7 is sent even though the list was already built.
            JSONObject jsonObjectTwo = new JSONObject(json);
            String count = jsonObjectTwo.getString("count");
            // getString also returns a numeric count as text, e.g. 12 becomes "12" and then 12. A
            // non-numeric value makes parseInt throw NumberFormatException, which the
            // JSONException catch does not handle.
            msg.arg1 = Integer.parseInt(count);

            mHandler.sendMessage(msg);

        } catch (JSONException e) {
            // The empty -7 message carries no Bundle, so the receiver gets no error text.
            mHandler.sendEmptyMessage(-7);

            LogUtils.e(getClass().getName(), "json err" + e.getMessage());
        }
    }

    @Override
    public void faile(int code, String message) {

        mHandler.sendEmptyMessage(-7);
        LogUtils.e(getClass().getName(), "http err" + message);

    }
}
