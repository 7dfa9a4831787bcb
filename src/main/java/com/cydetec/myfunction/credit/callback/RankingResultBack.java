/*
 * Parses the ranking HTTP result, a JSON array of people, into RankingBean objects and reports
 * them to the Handler passed in. Success sends what 7 with a Bundle whose hasnull flag says
 * whether any rows came back, and the rankings key holds the list only when it is non-empty. Any
 * exception during parsing, or an HTTP failure, sends an empty what -7 message instead.
 */
package com.cydetec.myfunction.credit.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.myfunction.credit.bean.RankingBean;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingResultBack implements HttpUtil.ResultBack {
    private Handler mHandler;

    public RankingResultBack(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void resultSucceed(String json) {
        try {
            ArrayList<RankingBean> beans = new ArrayList<>();
            JSONArray jsonarray = new JSONArray(json);
            if (jsonarray != null && jsonarray.length() != 0) {
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonObject = jsonarray.getJSONObject(i);
                    RankingBean bean = new RankingBean();
                    bean.setAccumulateCredit(jsonObject.optDouble("accumulateCredit"));
                    bean.setAccumulatePeriod(jsonObject.optDouble("accumulatePeriod"));
                    bean.setEmpCode(jsonObject.optString("empCode"));
                    // A missing rank becomes 0 through optInt.
                    bean.setRank(jsonObject.optInt("rank"));
                    bean.setName(jsonObject.optString("name"));
                    bean.setImageUrl(jsonObject.optString("studentPicUrl"));
                    bean.setDptName(jsonObject.optString("dptName"));
                    beans.add(bean);
                }
            }
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            // A body of [] leaves beans empty, so the receiver gets hasnull true and no rankings
            // key, and it must check the flag before reading the list.
            if (beans == null || beans.size() == 0) {
                bundle.putBoolean("hasnull", true);
            } else {
                bundle.putParcelableArrayList("rankings", beans);
                bundle.putBoolean("hasnull", false);
            }
            msg.setData(bundle);
            msg.what = 7;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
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
