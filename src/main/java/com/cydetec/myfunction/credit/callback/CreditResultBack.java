/*
 * Turns the HTTP result for a credit detail list into CreditDetail objects and hands them to the
 * Handler given at construction. The body must be a JSON array; each element is copied field by
 * field, the array goes into a Bundle under creditDetail, and the Handler gets what 7. A parse
 * error and an HTTP failure both send an empty message with what -7 and log the cause.
 */
package com.cydetec.myfunction.credit.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.myfunction.credit.bean.CreditDetail;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditResultBack implements HttpUtil.ResultBack {
    private Handler mHandler;

    public CreditResultBack(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void resultSucceed(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            // Sized from the JSON array, so a body of [] yields a zero-length array and still
            // reports success.
            CreditDetail[] datas = new CreditDetail[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                CreditDetail creditDetail = new CreditDetail();
                creditDetail.setChangeDate(json.optString("changeDate"));
                creditDetail.setCurriculumName(json.optString("curriculumName"));
                // optDouble yields NaN for a missing or non-numeric key and optString yields an
                // empty string, so absent fields do not throw.
                creditDetail.setPeriod(json.optDouble("period"));
                creditDetail.setPropertyName(json.optString("propertyName"));
                creditDetail.setPoint(json.optDouble("point"));
                creditDetail.setPropertyCode(json.optString("propertyCode"));
                creditDetail.setScore(json.optDouble("score"));
                datas[i] = creditDetail;
            }
            Message msg = mHandler.obtainMessage();
            msg.what = 7;
            Bundle bundle = new Bundle();
            bundle.putParcelableArray("creditDetail", datas);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(-7);
            LogUtils.e(this.getClass().getName(), "json err" + e.getMessage());
        }
    }

    @Override
    public void faile(int code, String message) {
        mHandler.sendEmptyMessage(-7);
        LogUtils.e(this.getClass().getName(), "http err" + message);
    }
}
