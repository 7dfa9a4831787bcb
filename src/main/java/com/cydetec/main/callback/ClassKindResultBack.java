/*
 * Turns a category response into one flat list of ClassKindBean rows for a two-level list, with
 * each parent entry followed directly by its children. The list goes to the handler as message 7
 * with the caller's position in arg1, so the receiver can tell which request it answers.
 */
package com.cydetec.main.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.main.bean.ClassKindBean;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassKindResultBack implements HttpUtil.ResultBack {
    private Handler mHandler;
    /**
     * Echoed back in arg1 of the success message and not used otherwise.
     */
    private int mPosition;
    public ClassKindResultBack(Handler handler,int position)
    {
        this.mHandler = handler;
        mPosition = position;
    }
    @Override
    public void resultSucceed(String json)
    {
      ArrayList<ClassKindBean>  datas = new ArrayList<ClassKindBean>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray array = root.getJSONArray("resultList");

// Example: {"HPCC_NAME":"A","HPCC_FLAG":"f","HPCC_NAME_ARR":"x,y"} adds A (type 1, intent name A),
// then x (type 2, A_x) and y (type 2, A_y), all with flag f.
for(int i = 0;i<array.length();i++)
{
      JSONObject jsonObject = array.getJSONObject(i);
    String father = jsonObject.optString("HPCC_NAME");
    String flag = jsonObject.optString("HPCC_FLAG");
    ClassKindBean bean = new ClassKindBean();
    bean.setIntentName(father);
    bean.setName(father);
    bean.setFlag(flag);
    bean.setType(1);
    datas.add(bean);
    // A missing or empty HPCC_NAME_ARR gives "" here, and "".split(",") yields one empty element,
    // so the parent still gets one child with an empty name and the intent name "A_".
    String child_names = jsonObject.optString("HPCC_NAME_ARR");
    String[] names = child_names.split(",");
    for (int j = 0;j<names.length;j++)
    {
        ClassKindBean child = new ClassKindBean();
        child.setIntentName(father+"_"+names[j]);
        child.setName(names[j]);
        child.setFlag(flag);
        child.setType(2);
        datas.add(child);
    }
}
            Message msg = mHandler.obtainMessage();
            msg.what = 7;
            // Success is what = 7 with the list under "datas". A parse error, a body without a
            // resultList or an HTTP failure sends an empty -7.
            msg.arg1 = mPosition;
            Bundle bundle = new Bundle();
            // ClassKindBean has to be Parcelable for this call; the receiver reads the list back
            // under the key "datas".
            bundle.putParcelableArrayList("datas",datas);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } catch (JSONException e) {
            LogUtils.e(getClass().getName(), "json err" + e.getMessage());
            mHandler.sendEmptyMessage(-7);
        }
    }

    @Override
    public void faile(int code,String message)
    {
        LogUtils.e(getClass().getName(), "http err" + message);
        mHandler.sendEmptyMessage(-7);
    }

}
