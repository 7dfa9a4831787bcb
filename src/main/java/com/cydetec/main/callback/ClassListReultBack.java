/*
 * Parses a course list response into ClassItemBean objects, filling in defaults for empty fields,
 * and posts them to a Handler under the key "classes". The caller supplies the success message
 * code, so one Handler can tell several list requests apart; a parse error or an HTTP failure
 * sends -7 instead.
 */
package com.cydetec.main.callback;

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

public class ClassListReultBack implements HttpUtil.ResultBack
{
    private Handler mHandler;
    /**
     * The caller picks the success code; failures use NET_ERR whatever this value is.
     */
    private int what;
    private int NET_ERR = -7;
    public ClassListReultBack(Handler mHandler,int what)
    {
        this.mHandler = mHandler;
        this.what = what;
    }
    @Override
    public void resultSucceed(String json) {

        // The full response body is logged at error level before parsing.
        LogUtils.e(getClass().getName(),json);
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            // The list must sit under Play_recordContent; a body without it throws and sends
            // NET_ERR.
            JSONArray jsonArray = jsonObject.getJSONArray("Play_recordContent");
            ArrayList<ClassItemBean> datas = new ArrayList<>();
                    JSONObject jsonitem = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonitem = jsonArray.getJSONObject(i);
                        // Example: an item {"id":"5"} alone becomes price "0", the placeholder
                        // title, courseType "", type "", url "img" and playCount "0".
                        ClassItemBean bean = new ClassItemBean();

                        // id is the only field read with getString, so one item without an id
                        // aborts the whole list and sends NET_ERR.
                        bean.setId(jsonitem.getString("id"));
                        // An empty price or "-1" is stored as "0"; price "-1" becomes "0", while
                        // price "12" stays "12".
                        if (jsonitem.optString("price") == null
                                || jsonitem.optString("price").equals("")
                                || jsonitem.optString("price").equals("-1")) {
                            bean.setPrice("0");
                        } else {
                            bean.setPrice(jsonitem.getString("price"));
                        }
                        // An empty or missing title is replaced by a fixed placeholder label.
                        if (jsonitem.optString("title") == null
                                || jsonitem.optString("title").equals("")) {
                            bean.setTitle("正在修改命名中");
                        } else {
                            bean.setTitle(jsonitem.getString("title"));
                        }

                        if (jsonitem.optString("courseType") == null
                                || jsonitem.optString("courseType").equals("")) {
                            bean.setCourseType("");
                        } else {
                            bean.setCourseType(jsonitem.optString("courseType"));
                        }
                        if (jsonitem.optString("type") == null
                                || jsonitem.optString("type").equals("")) {
                            bean.setType(jsonitem.optString("type"));
                        } else {
                            bean.setType(jsonitem.optString("type"));
                        }
                        // An empty image falls back to the literal string "img", not to an empty
                        // URL.
                        if (jsonitem.optString("img") == null
                                || jsonitem.optString("img").equals("")) {
                            bean.setUrl("img");
                        } else {
                            bean.setUrl(jsonitem.optString("img"));
                        }
                        // A missing playCount is stored as "0", so this field is not left as an
                        // empty string.
                        if (jsonitem.optString("playCount") == null
                                || jsonitem.optString("playCount").equals("")) {
                            bean.setPlayCount("0");
                        } else {
                            bean.setPlayCount(jsonitem.optString("playCount"));
                        }
                        datas.add(bean);
                    }
            // Reached only after every item has parsed; one bad item sends NET_ERR and no partial
            // list.
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("classes",datas);
            msg.setData(bundle);
            msg.what = what;
            mHandler.sendMessage(msg);
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(NET_ERR);
            LogUtils.e(getClass().getName(),"json err" + e.getMessage());
        }
    }

    @Override
    public void faile(int code,String message)
    {
        mHandler.sendEmptyMessage(NET_ERR);
        LogUtils.e(getClass().getName(),"http err" + message);
    }
}
