/*
 * Turns a JSON response's "lectureList" array into ClassItemBean objects and hands them to the
 * supplied Handler. The list goes in a Bundle under "classes" with what = 7. A JSON error
 * anywhere, or an HTTP failure, sends an empty message with what = -7 instead and carries no data.
 * Each item must have an "id", while the other fields fall back to defaults when they are missing
 * or empty.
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

public class NewHouseCallBack implements HttpUtil.ResultBack {

    /**
     * Receives the result message, which is handled on the thread that owns this Handler's Looper.
     */
    private Handler mHandler;

    public NewHouseCallBack(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void resultSucceed(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("lectureList");
            ArrayList<ClassItemBean> datas = new ArrayList<ClassItemBean>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonitem = jsonArray.getJSONObject(i);
                ClassItemBean bean = new ClassItemBean();
                bean.setId(jsonitem.getString("id"));
                // For a missing key optString returns "" rather than null, so the empty check is
                // what catches an absent price, which is then stored as "0".
                if (jsonitem.optString("price") != null && !jsonitem.optString("price").equals("")) {
                    bean.setPrice(jsonitem.getString("price"));
                } else
                    bean.setPrice("0");
                if (jsonitem.optString("title") != null && !jsonitem.optString("title").equals("")) {
                    bean.setTitle(jsonitem.getString("title"));
                } else
                    bean.setTitle("正在修改命名中");
                if (jsonitem.optString("HPCOTYPE") != null && !jsonitem.optString("HPCOTYPE").equals("")) {
                    bean.setType(jsonitem.optString("HPCOTYPE"));
                } else {
                    bean.setType(jsonitem.optString("HPCOTYPE"));
                }
                if (jsonitem.optString("img") != null && !jsonitem.optString("img").equals("")) {
                    bean.setUrl(jsonitem.optString("img"));
                } else {
                    bean.setUrl("img");
                }
                if (jsonitem.optString("PEOPLENUM") != null && !jsonitem.optString("PEOPLENUM").equals("")) {
                    bean.setPlayCount(jsonitem.optString("PEOPLENUM"));
                } else {
                    bean.setPlayCount("0");
                }

                // Every item gets show type 1, whatever the response contains.
                bean.setShowType(1);

                datas.add(bean);
            }

            // obtainMessage takes a pooled Message that already targets mHandler, so sendMessage
            // delivers it there.
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("classes", datas);
            msg.setData(bundle);
            msg.what = 7;
            mHandler.sendMessage(msg);

        } catch (JSONException e) {
            // A missing "lectureList", or any item without "id" (getString throws), drops the
            // whole list and reports only -7.
            mHandler.sendEmptyMessage(-7);
            LogUtils.e(getClass().getName(), "json err" + e.getMessage());
        }
    }

    @Override
    public void faile(int code, String message) {
        // The code and message are ignored, so an HTTP failure looks to the receiver exactly like
        // a parse failure.
        mHandler.sendEmptyMessage(-7);
    }
}
