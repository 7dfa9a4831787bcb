/*
 * Parses the top-level course categories into ClassFirstBean objects carrying an id, an image URL
 * and a name, and sends them to a Handler as message 8 under the key "datas". A parse error or an
 * HTTP failure sends an empty message -6.
 */
package com.cydetec.main.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.main.bean.ClassFirstBean;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstLevelResultBack implements HttpUtil.ResultBack {

    private Handler mHandler;
    public FirstLevelResultBack(Handler handler)
    {
        this.mHandler = handler;
    }
    @Override
    public void resultSucceed(String json)
    {
        ArrayList<ClassFirstBean> datas = new ArrayList<>();
        try
        {
            // The body must be a bare JSON array; an object at the top level throws and sends -6.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject jsonObject = array.getJSONObject(i);
                // All three fields use optString, so a missing key gives an empty string rather
                // than dropping the item; only an array element that is not an object aborts the
                // parse.
                String father = jsonObject.optString("HPCC_NAME");
                ClassFirstBean bean = new ClassFirstBean();
                bean.setId(jsonObject.optString("HPCC_ID"));
                bean.setImgUrl(jsonObject.optString("HPCC_SRC"));
                bean.setName(father);
                datas.add(bean);
            }
            Message msg = mHandler.obtainMessage();
            msg.what = 8;
            Bundle bundle = new Bundle();
            // An empty array still sends message 8, with an empty list.
            bundle.putParcelableArrayList("datas", datas);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } catch (JSONException e) {
            LogUtils.e(getClass().getName(), "json err" + e.getMessage());
            mHandler.sendEmptyMessage(-6);
        }
    }

    @Override
    public void faile(int code,String message)
    {
        LogUtils.e(getClass().getName(), "http err" + message);
        mHandler.sendEmptyMessage(-6);
    }
}
