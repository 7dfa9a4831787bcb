/*
 * Turns the home-screen JSON reply into Parcelable course groups and banners and sends them to the
 * Handler as one Message. Its what is the type given at construction, with the lists under
 * "groups" and "banners". A JSON error in the group section, or an HTTP failure reported through
 * faile, sends an empty message with what -7 instead. Banner parsing has its own catch, so a bad
 * or absent banner array does not stop the groups from being delivered.
 */
package com.cydetec.main.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.main.bean.BannerBean;
import com.cydetec.main.bean.ClassGroupBean;
import com.cydetec.main.bean.ClassItemBean;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeResultBack implements HttpUtil.ResultBack {
	private Handler mHandler;
	private int type;
	/**
	 * type becomes msg.what of the success message, so the receiving Handler can route the reply
	 * by this value.
	 */
	public HomeResultBack(Handler handler, int type) {
		this.mHandler = handler;
		this.type = type;
	}
	@Override
	public void resultSucceed(String json) {
		// The message is obtained before parsing but sent only on success; the failure path posts
		// a separate empty -7 message instead.
		Message msg = mHandler.obtainMessage();
		msg.what = type;
		Bundle bundle = new Bundle();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			ArrayList<ClassGroupBean> groups = new ArrayList<ClassGroupBean>();
			// Each element of "result" becomes one group, and its "resultList" items become the
			// group's array in reply order.
			for (int i = 0; i < jsonObject.getJSONArray("result").length(); i++) {
				JSONObject jb = jsonObject.getJSONArray("result").getJSONObject(i);
				ClassGroupBean group = new ClassGroupBean();
				ArrayList<ClassItemBean> datas = new ArrayList<ClassItemBean>();
				for (int j = 0; j < jb.getJSONArray("resultList").length(); j++) {
					ClassItemBean bean = new ClassItemBean();
					JSONObject jsonitem = jb.getJSONArray("resultList").getJSONObject(j);
					// optString gives an empty string for a missing key, so a missing or empty id
					// is stored as an empty string.
					if (null!= jsonitem.optString("id") && !jsonitem.optString("id").equals("")) {
						bean.setId(jsonitem.getString("id"));
					}else {
						bean.setId("");
					}
					// A missing, empty or "-1" price is stored as "0". For example, "-1" becomes
					// "0" while "12.5" is kept as it is.
					if (null!= jsonitem.optString("price") && !jsonitem.optString("price").equals("") && !jsonitem.optString("price").equals("-1")) {
						bean.setPrice(jsonitem.getString("price"));
					}else {
						bean.setPrice("0");
					}
					if (null!= jsonitem.optString("title") && !jsonitem.optString("title").equals("")) {
						bean.setTitle(jsonitem.getString("title"));
					}else {
						bean.setTitle(MyAppLication.getInstance().getString(R.string.naming));
					}
					// courseType and playCount are read with getString, so a missing key throws
					// JSONException and the whole reply becomes the -7 message.
					bean.setType(jsonitem.getString("courseType"));
					if (null!= jsonitem.optString("img") && !jsonitem.optString("img").equals("")) {
						bean.setUrl(jsonitem.getString("img"));
					}else {
						bean.setUrl("img");
					}
					// A JSON null playCount comes back as the text "null" and is stored as "0".
					if (null!= jsonitem.getString("playCount") && !jsonitem.getString("playCount").equals("null")) {
						bean.setPlayCount(jsonitem.getString("playCount"));
					}else {
						bean.setPlayCount("0");
					}
					datas.add(bean);
				}
				// resultName and resultType are required as well. getInt also accepts a numeric
				// string such as "3".
				group.setResultName(jb.getString("resultName"));
				group.setResultType(jb.getInt("resultType"));
				group.setDatas(datas.toArray(new ClassItemBean[datas.size()]));
				groups.add(group);
			}
			
			ArrayList<BannerBean> bannerBeans = new ArrayList<BannerBean>();
			// Any exception here is only logged. Banners parsed before the failure stay in the
			// list, and the groups are sent either way.
			try {
				for (int i = 0; i < jsonObject.getJSONArray("banner").length(); i++) {
					JSONObject json1 = jsonObject.getJSONArray("banner").getJSONObject(i);
					BannerBean banner = new BannerBean();
					banner.setId(json1.optString("id"));
					banner.setType(json1.optString("type"));
					banner.setImgUrl(json1.optString("imgurl"));
					banner.setPrice(json1.optString("price"));
					// A JSON null name arrives as the text "null" and is replaced by a fixed
					// fallback name.
					if (null!= json1.optString("name") && !"null".equals(json1.optString("name"))) {
						banner.setName(json1.optString("name"));
					}else{
						banner.setName("名字没有");
					}
					if (json1.optString("bannerType") != null) {
						banner.setBannerType(json1.optString("bannerType"));
						// The link url is read only when the banner type is "2"; banners of other
						// types carry no url.
						if ("2".equals(json1.optString("bannerType")) && json1.optString("url") != null) {
							banner.setUrl(json1.optString("url"));
						}
					}else {
						banner.setBannerType("1");
					}
					bannerBeans.add(banner);
				}
			} catch (Exception e) {
				LogUtils.e(getClass().getName(), "json err" + e.getMessage());
			}
			
			
			bundle.putParcelableArrayList("groups", groups);
			bundle.putParcelableArrayList("banners", bannerBeans);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-7);
			LogUtils.e(getClass().getName(), "json err" + e.getMessage());
		}
	}

	@Override
	public void faile(int code, String message) {
		mHandler.sendEmptyMessage(-7);
		LogUtils.e(getClass().getName(), "http err" + message);
	}

}
