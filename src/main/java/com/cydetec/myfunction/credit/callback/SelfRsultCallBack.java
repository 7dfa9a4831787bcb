/*
 * Parses the personal credit summary, a single JSON object, into a SelfCredit and posts it to the
 * Handler under the key selfCrdit with what 7. Scalar fields are copied with opt getters. The
 * optional studentCreditDetails array then becomes Detail entries whose percent is that entry's
 * credit divided by the accumulated total. Parsing problems and HTTP failures both send an empty
 * what -7 message and log the cause.
 */
package com.cydetec.myfunction.credit.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.myfunction.credit.bean.Detail;
import com.cydetec.myfunction.credit.bean.SelfCredit;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfRsultCallBack implements HttpUtil.ResultBack {
    private Handler mHandler;

    public SelfRsultCallBack(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void resultSucceed(String result) {
        SelfCredit selfCredit = new SelfCredit();
        try {
            JSONObject json = new JSONObject(result);
            selfCredit.setAccumulateCredit(json.optDouble("accumulateCredit"));
            selfCredit.setAccumulatePeriod(json.optDouble("accumulatePeriod"));
            selfCredit.setPicUrl(json.optString("picUrl"));
            selfCredit.setCompanyCreditRank(json.optInt("companyCreditRank"));
            selfCredit.setCompanyPeriodRank(json.optInt("companyPeriodRank"));
            selfCredit.setRegionCreditRank(json.optInt("regionCreditRank"));
            selfCredit.setRegionPeriodRank(json.optInt("regionPeriodRank"));
            selfCredit.setStoreCreditRank(json.optInt("storeCreditRank"));
            selfCredit.setStorePeriodRank(json.optInt("storePeriodRank"));
            selfCredit.setEmpCode(json.optString("empCode"));
            selfCredit.setName(json.optString("name"));
            JSONArray jsonArray = json.optJSONArray("studentCreditDetails");
            // Stays null when the key is missing or not an array, so the SelfCredit keeps a null
            // entry array rather than an empty one.
            Detail[] details = null;
            if (jsonArray != null) {
                details = new Detail[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    Detail detail = new Detail();
                    // A non-object element makes optJSONObject return null and the chained call
                    // throw, which the catch below turns into -7.
                    detail.setCredit(jsonArray.optJSONObject(i).optDouble("credit"));
                    // Percent is set only for a positive total: credit 12 of a total of 48 gives
                    // 0.25. A total of 0, or NaN from a missing accumulateCredit, skips the
                    // division and leaves percent at Detail's own default.
                    if (selfCredit.getAccumulateCredit() > 0) {
                        detail.setPercent(detail.getCredit() / selfCredit.getAccumulateCredit());
                    }
                    detail.setPropertyCode(jsonArray.optJSONObject(i).optString("propertyCode"));
                    detail.setPropertyName(jsonArray.optJSONObject(i).optString("propertyName"));
                    details[i] = detail;
                }
            }
            if (details != null) {
                selfCredit.setStudentCreditDetails(details);
            }
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putParcelable("selfCrdit", selfCredit);
            msg.setData(bundle);
            msg.what = 7;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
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
