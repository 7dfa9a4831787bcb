/*
 * Builds a two-level category tree from "result.coreCourseClass": each parent NewHousecLabelBean
 * carries its id and className, plus an array of child beans read from its "sonCourseCateList".
 * While building, it looks for the child whose className equals the given name and stores that
 * parent's index in arg1 and the child's index in arg2. The list goes under "fatherBeans" with the
 * caller's what code. On a JSON error the trace is only printed, and an HTTP failure does nothing,
 * so in both cases the Handler receives no message at all.
 */
package com.cydetec.classification.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.classification.bean.NewHousecLabelBean;
import com.cydetec.utils.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHouseTypeCallback implements HttpUtil.ResultBack {

    private Handler mHandler;
    /**
     * The what code used for the success message.
     */
    private int result;
    /**
     * The child class name to locate; it must not be null, because name.equals(...) is called on
     * it for every child.
     */
    private String name;

    public NewHouseTypeCallback(Handler mHandler, int result, String name) {
        this.mHandler = mHandler;
        this.result = result;
        this.name = name;
    }

    @Override
    public void resultSucceed(String json) {
        try {

            Message msg = mHandler.obtainMessage();

            JSONObject jsonObjectdata = new JSONObject(json);
            JSONObject jsonObject = jsonObjectdata.getJSONObject("result");
            JSONArray jsonArray = jsonObject.getJSONArray("coreCourseClass");
            ArrayList<NewHousecLabelBean> beans = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject fatherObject = jsonArray.getJSONObject(i);
                NewHousecLabelBean father = new NewHousecLabelBean();
                father.setClassName(fatherObject.getString("className"));
                father.setId(fatherObject.getString("id"));

                // The array is sized from the child list's length, and the same list is fetched
                // again for each child below.
                NewHousecLabelBean[] sonBeans = new NewHousecLabelBean[fatherObject.getJSONArray("sonCourseCateList").length()];

                for (int j = 0; j < sonBeans.length; j++) {
                    NewHousecLabelBean son = new NewHousecLabelBean();
                    JSONObject sonObject = fatherObject.getJSONArray("sonCourseCateList").getJSONObject(j);
                    son.setClassName(sonObject.getString("className"));
                    // For example, a match at child 2 of parent 1 gives arg1 = 1 and arg2 = 2. If
                    // several children match, the last one wins. If none matches, both args keep
                    // the pooled message's default of 0, which the receiver sees as a match at (0,
                    // 0).
                    if (name.equals(son.getClassName())) {
                        //记录匹配到的父、子分类位置
                        msg.arg1 = i;
                        msg.arg2 = j;
                    }
                    son.setId(sonObject.getString("id"));

                    sonBeans[j] = son;
                }
                father.setSonBeans(sonBeans);

                beans.add(father);
            }

            msg.what = result;

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("fatherBeans", beans);
            msg.setData(bundle);

            mHandler.sendMessage(msg);

        } catch (JSONException e) {
            // No message is sent here, so the receiver is never told that parsing failed.
            e.printStackTrace();
        }
    }

    @Override
    public void faile(int code, String message) {

    }
}
