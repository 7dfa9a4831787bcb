/*
 * Builds one MySelfBean from the profile JSON reply and sends it to the Handler as a Message with
 * what 9, under the "myself" key. Absent or empty fields get fixed defaults. A personStatus of "2"
 * replaces both rank and store name with fixed texts. On a JSON error or an HTTP failure only a
 * log entry is written, so the receiver gets no message in those cases.
 */
package com.cydetec.main.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.main.bean.MySelfBean;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelfResultBack implements HttpUtil.ResultBack {
	private Handler mHandler;
	public MySelfResultBack(Handler handler) {
		this.mHandler = handler;
	}
	@Override
	public void resultSucceed(String json) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			MySelfBean bean = new MySelfBean();
			// A missing or empty credit becomes "2", and a missing or empty role further down
			// becomes "3".
			if (null!= jsonObject.optString("credit")&&!jsonObject.optString("credit").equals("")) {
				bean.setCredit(jsonObject.getString("credit"));
			}else {
				bean.setCredit("2");
			}
			// The personStatus "2" check runs before rank and storeName are read, so for such
			// users those two fields in the reply are ignored.
			if ("2".equals(jsonObject.optString("personStatus"))) {
				bean.setRank("优课微校");
			}else {
				if (null!= jsonObject.optString("rank") && !jsonObject.optString("rank").equals("")) {
					bean.setRank(jsonObject.getString("rank"));
				}else {
					bean.setRank("优课集团");
				}
			}
			if ("2".equals(jsonObject.optString("personStatus"))) {
				bean.setStoreName("微校小伙伴");
			}else {
				if (null!= jsonObject.optString("storeName") && !jsonObject.optString("storeName").equals("")) {
					bean.setStoreName(jsonObject.getString("storeName"));
				}else {
					bean.setStoreName("优课小伙伴");
				}
			}
			
			if (null!= jsonObject.optString("role") && !jsonObject.optString("role").equals("") ) {
				bean.setRole(jsonObject.optString("role"));
			}else {
				bean.setRole("3");
			}
			// Picture, nickname and telephone come from the first element of the "xinxi" array. A
			// missing array, an empty array or a missing key throws, and then no message is sent.
			bean.setImageurl(jsonObject.getJSONArray("xinxi").getJSONObject(0).getString("touxiangImg"));
			bean.setName(jsonObject.getJSONArray("xinxi").getJSONObject(0).getString("nicheng"));
			bean.setTelephone(jsonObject.getJSONArray("xinxi").getJSONObject(0).getString("telephone"));
			if (null!=jsonObject.optString("userId") && !jsonObject.optString("userId").equals("")) {
				bean.setUserId(jsonObject.getString("userId"));
			}else {
				bean.setUserId("");
			}
			Message msg = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			msg.what = 9;
			bundle.putParcelable("myself", bean);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e(getClass().getName(), "json err" + e.getMessage());
		}
	}

	@Override
	public void faile(int code, String message) {
		LogUtils.e(getClass().getName(), "http err" + message);
	}
}
