/*
 * Parses the courseware reply into an array of ClassImageInfo, one per entry in reply order,
 * holding each page's image url, number and total. It sends the array to the handler as message 5
 * under the key "images". Bad JSON, a missing list and an HTTP failure all send nothing, so the
 * handler gets no message to react to.
 */
package com.cydetec.showview.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.showview.bean.ClassImageInfo;
import com.cydetec.utils.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocVCallBack implements HttpUtil.ResultBack {

    public static final int IMAGESHOW = 9;

    private Handler mHandler;

    public DocVCallBack(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void resultSucceed(String result) {
        JSONObject json = null;
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            // Not JSON: nothing is sent, as for a failure.
            return;
        }
        // Each entry is cast to JSONObject. Fields missing from an entry become empty strings
        // through optString. A reply without the list sends nothing either.
        JSONArray array = json.optJSONArray("liveCourseWareList");
        if (array == null)
            return;
        ClassImageInfo[] classImageInfos = new ClassImageInfo[array.length()];
        for (int i = 0; i < array.length(); i++) {
            ClassImageInfo classImageInfo = new ClassImageInfo();
            classImageInfo.setImageUrl(((JSONObject) array.opt(i)).optString("HCLC_IMG_PATH"));
            ((JSONObject) array.opt(i)).optString("HCLC_ID");
            // Number and total stay strings as given; optString turns a numeric JSON value into
            // its text form.
            classImageInfo.setNumber(((JSONObject) array.opt(i)).optString("HCLC_NUM"));
            classImageInfo.setSum(((JSONObject) array.opt(i)).optString("HCLC_TOTAL"));
            ((JSONObject) array.opt(i)).optString("HCLC_COURSE_ID");
            classImageInfos[i] = classImageInfo;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        // putParcelableArray requires ClassImageInfo to be Parcelable; the receiver reads the
        // array back by the "images" key.
        bundle.putParcelableArray("images", classImageInfos);
        msg.setData(bundle);
        msg.what = 5;
        mHandler.sendMessage(msg);
    }

    @Override
    public void faile(int code, String message) {

    }
}
