/*
 * Runs the three-tab home screen and drives a startup chain of network checks and popups. Each
 * resume reloads the session id, then sends a version check, an open log and a profile request;
 * the profile feeds GrowingIO user fields. Answers reach mHandler, whose result path shows either
 * an update popup or, once per day, the daily-reading image. Both popups share the single
 * popupWindow field, which their dismiss listeners reset to null. On creation the activity
 * finishes the other stacked activities and resends a saved video-play record if an earlier send
 * failed.
 */
package com.cydetec.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.MyAppLication;
import com.growingio.android.sdk.collection.GrowingIO;
import com.torneza.ljabc.R;
import com.cydetec.base.FragmentBaseActivity;
import com.cydetec.showview.adapter.VideoPagerAdapter;
import com.cydetec.main.callback.CheckUpdataResultBack;
import com.cydetec.main.callback.DayMsgResultBack;
import com.cydetec.main.fragment.ClassFragment;
import com.cydetec.main.fragment.HomeFragment;
import com.cydetec.main.fragment.MySelfFrament;
import com.cydetec.utils.DisplayUtil;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.ImageLoadUtils;
import com.cydetec.utils.Utils;
import com.cydetec.utils.YearUtils;
import com.cydetec.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentBaseActivity implements View.OnClickListener{
	//底部RadioGroup主布局
	private RadioGroup radioGroup;
	// ViewPage
	private NoScrollViewPager viewpager;
	//ViewPage适配器
	private VideoPagerAdapter adapter;
	//mainFarments 数据源
	private ArrayList<Fragment> datas;
	//Popup容器
	private PopupWindow popupWindow;
	//sessionId
	private String mSessionId;

	/**
	 * Runs on the main thread and is handed to the update and daily-question callbacks: what -7
	 * shows a failure toast, 7 passes the bundle to result, and 200 opens the daily image from its
	 * picUrl.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -7:
				Toast.makeText(MainActivity.this, "检查更新失败", Toast.LENGTH_SHORT).show();

				break;
			case 7:
				result(msg.getData());
				break;
			case 200:
				dayLearner(msg.getData().getString("picUrl"));
				break;
			}
		}
	};
	/**
	 * 更新结果
	 *
	 * @param data
	 */
	private void result(Bundle data) {
		// Only status 1 is acted on; any other status leaves the screen unchanged.
		switch (data.getInt("status")) {
			case 1:// 判断版本号,有新版本，重新下载并安装
				PackageInfo pi = null;
				try {
					pi = getPackageManager().getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// If the package lookup fails, 10000 stands in, so the update popup appears only
				// for a server number above 10000.
				int versionCode = pi != null ? pi.versionCode : 10000;

				// The dots are stripped and the digits read as one integer, e.g. "1.2.3" becomes
				// 123; a part that is not a digit makes parseInt throw.
				String number = data.getString("number").replace(".", "");
				int newVersionCode = Integer.parseInt(number);
				if (versionCode >= newVersionCode) {
					// The stored "data" string holds the day the daily image was last shown, so
					// the request is skipped when it already equals today.
					String localTime = YearUtils.getSimpleData();
					String localData = MyAppLication.getInstance().getSharedPreferences("LJabc", Activity.MODE_PRIVATE).getString("data", "");
					if (!localTime.equals(localData)){
						httpDayMsg();
					}
				} else {
					showPopupWindow(data);
				}
				break;
			default:break;
		}
	}

	@SuppressLint("InflateParams")
	private void showPopupWindow(Bundle data) {
		// Shows the overlay whose empty click listener in initCtrl swallows touches behind the
		// popup; the dismiss listener in showPopup hides it again.
		findViewById(R.id.group_click).setVisibility(View.VISIBLE);
		String updateDetail = data.getString("updateDetail");
		final String url = data.getString("path");
		// A new update popup is built only when none is showing, so repeated resumes do not stack
		// copies.
		if (popupWindow == null || !popupWindow.isShowing()) {

			View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_updata, null, false);
			TextView text = (TextView) view.findViewById(R.id.new_versioin_msg);

			// With force 1 the ignore button is hidden, and since showPopup makes the window
			// neither focusable nor outside-touchable, the only exit is the update button.
			if (data.getInt("force") == 1) {
				view.findViewById(R.id.ignore_btn).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.ignore_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						// Ignoring the update falls back to the same once-per-day check as the
						// up-to-date path in result.
						String localTime = YearUtils.getSimpleData();
						String localData = MyAppLication.getInstance().getSharedPreferences("LJabc", Activity.MODE_PRIVATE).getString("data", "");
						if (!localTime.equals(localData)){
							httpDayMsg();
						}
					}
				});
			}

			view.findViewById(R.id.updata_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The download path is handed to whichever app handles ACTION_VIEW for that
					// URI; the popup stays open.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			text.setText(updateDetail);
			showPopup(view);

		}
	}

	/**
	 * 加载每日读
	 */
	@SuppressLint("InflateParams")
	private void dayLearner(final String url) {
		View viewd = LayoutInflater.from(MainActivity.this).inflate(R.layout.popupwindow_day_read, null);
		viewd.setOnClickListener(this);
		ImageView img = (ImageView) viewd.findViewById(R.id.img_day_read);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
		// Height comes from the second branch when the first test is false: a 1080 px wide screen
		// gives 1080*58/45 = 1392, so the width below is 1392*20/29 = 960, keeping a 20:29 ratio.
		int height = Utils.getScreenWidth(MainActivity.this)*29.0 < 20.0 ? Utils.getScreenHeight(MainActivity.this)*29/40:Utils.getScreenWidth(MainActivity.this)*58/45;
		layoutParams.width = height*20/29;
		layoutParams.height = height;
		img.setLayoutParams(layoutParams);
		img.setOnClickListener(this);
		ImageLoadUtils.with(this).placeholder(R.drawable.dialog_image).err(R.drawable.dialog_zw).load(url).into(img);

		// Horizontal padding centres the image, e.g. (1080 - 960) / 2 = 60 px on each side.
		viewd.setPadding((Utils.getScreenWidth(MainActivity.this)-height*20/29)/2, 0, (Utils.getScreenWidth(MainActivity.this)-height*20/29)/2, 0);
		showPopupwindow(viewd);
		// Storing today's date right after showing the image is what limits it to once per day.
		MyAppLication.getInstance().getSharedPreferences("LJabc", Activity.MODE_PRIVATE).edit().putString("data",YearUtils.getSimpleData()).commit();
	}

	/**
	 * 显示弹出窗口(不是全屏)
	 *
	 * @param view
	 *            需要展示的view
	 */
	private void showPopup(View view) {
		// The window is not focusable, so the back key does not close it; it closes only through
		// dismiss calls.
		popupWindow = new PopupWindow(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		Utils.dark(this);
		// Dismissal undoes the dimming, frees popupWindow for the next popup and hides the
		// touch-blocking overlay.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Utils.liaght(MainActivity.this);
				popupWindow = null;
				findViewById(R.id.group_click).setVisibility(View.GONE);
			}
		});
	}
	/**
	 * 显示窗口（全屏）
	 * @param view
	 */
	private void showPopupwindow(View view) {
		// Full-screen and focusable, with a background drawable set, so the back key or a touch
		// outside the content can dismiss it.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(view);
		// 设置可以获取焦点
		popupWindow.setFocusable(true);
		// 设置背景
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);

		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Utils.liaght(MainActivity.this);
				if (popupWindow != null){
					popupWindow = null;

				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		initView();
		initDatas();
		initCtrl();
		clearActivity();
		// Posting to the decor view delays the resend until the queued work of the first layout
		// has run.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				if (MyAppLication.getInstance().getSharedPreferences("LJabc", Activity.MODE_PRIVATE).getBoolean("hasRecoder", false)) {
					commitRecoder();
				}
			}
		});
	}

	/**
	 * 加载每日学
	 */
	private void httpDayMsg(){
		// Uses the session id that httpParams loaded on the latest resume.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("sessionId", mSessionId);
		HttpUtil.getJson("https://app.training.example/app/userapp/getDailyQuestion.html", paramsMap, new DayMsgResultBack(mHandler));
	}

	/**
	 * 为Grow 设置用户信息
	 *
	 * @param json
	 */
	private void initGrow(JSONObject json) {
		GrowingIO growingIO = GrowingIO.getInstance();
		// Each custom slot CS1 to CS6 receives a key and a field from the profile; optString gives
		// an empty string for a missing field.
		growingIO.setCS1("emp_no",json.optString("syUserId"));//	员工HR编号
		growingIO.setCS2("sex", json.optString("gender"));//性别说明
		growingIO.setCS3("company_id",json.optString("setId"));//公司编号
		growingIO.setCS4("dept_name",json.optString("depName"));//部门名称
		growingIO.setCS5("jobCode",json.optString("jobCode"));//职务编号
		growingIO.setCS6("jobDesc",json.optString("jobName"));//职务名称
	}
	/**
	 * Empties the shared stack, finishing every other activity not already finishing and dropping
	 * those that are, then pushes this activity back so it is the only entry.
	 */
	private void clearActivity() {
		Activity ac = null;
		while (!MyAppLication.getStack().isEmpty()) {
			if (MyAppLication.getStack().peek() == MainActivity.this) {
				ac = MyAppLication.getStack().pop();
			} else if (!MyAppLication.getStack().peek().isFinishing()) {
				MyAppLication.getStack().pop().finish();
			} else {
				MyAppLication.getStack().pop();
			}
		}
		if (ac != null) {
			MyAppLication.getStack().push(ac);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		httpParams();
	}

	private void httpParams(){
		// Reloaded on every resume so later requests use the current session id.
		mSessionId = MyAppLication.getInstance().getSharedPreferences("LJabc", Activity.MODE_PRIVATE).getString("sessionId", "");
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("currVersion",MyAppLication.getInstance().getAppVersionName());
		HttpUtil.getJson("https://app.training.example/app/versionControl/getVersionInfo1.html", paramsMap, new CheckUpdataResultBack(mHandler));
		HashMap<String, String> paramsMap1 = new HashMap<String, String>();
		paramsMap1.put("sessionId",mSessionId);
		// The open-log answer is ignored on both success and failure.
		HttpUtil.getJson("https://app.training.example/app/userapp/saveOpenLog2.html", paramsMap1, new HttpUtil.ResultBack() {
			@Override
			public void resultSucceed(String json) {
			}

			@Override
			public void faile(int code, String message) {
			}
		});
		HttpUtil.getJson("https://app.training.example/app/userInformation/personalInfoForGIO.html", paramsMap1, new HttpUtil.ResultBack() {
			@Override
			public void resultSucceed(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					// Profile fields are read from the "xinxi" object; a parse error skips the
					// GrowingIO update silently.
					initGrow(jsonObject.getJSONObject("xinxi"));
				} catch (JSONException e) {
				}
			}

			@Override
			public void faile(int code, String message) {

			}
		});
	}

	/**
	 * 初始化相关用户操作事件
	 */
	private void initCtrl() {
		findViewById(R.id.group_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Tab order here must match the order of fragments added in initDatas;
						// false switches pages without the scroll animation.
						switch (group.getCheckedRadioButtonId()) {
							case R.id.home_radio:
								viewpager.setCurrentItem(0,false);
								break;
							case R.id.class_radio:
								viewpager.setCurrentItem(1,false);
								break;
							case R.id.myself_radio:
								viewpager.setCurrentItem(2,false);
								break;
							default:
						}
					}
				});
	}

	/**
	 * 初始化内容数据
	 */
	private void initDatas() {
		// The fragment list is built once, and the adapter is recreated over it each time this
		// runs.
		if (datas == null) {
			datas = new ArrayList<Fragment>();
			datas.add(HomeFragment.newInstance(null));
			datas.add(ClassFragment.newInstance(null));
			datas.add(MySelfFrament.newInstance(null));
		}
		adapter = new VideoPagerAdapter(getSupportFragmentManager(), datas);
		viewpager.setAdapter(adapter);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		viewpager = (NoScrollViewPager) findViewById(R.id.main_viewpager);
		radioGroup = (RadioGroup) findViewById(R.id.bottom_btn_group);
		changeRadio();
	}

	/**
	 * 改变RadioButton大小
	 */
	private void changeRadio() {
		RadioButton myself = (RadioButton) findViewById(R.id.myself_radio);
		Drawable dm = getResources().getDrawable(R.drawable.radio_myself);
		// setCompoundDrawables uses these bounds as they are, so each tab icon is drawn 18 dp
		// square whatever its own size.
		dm.setBounds(0, 0, DisplayUtil.dip2px(this, 18), DisplayUtil.dip2px(this, 18));
		myself.setCompoundDrawables(null, dm, null, null);

		RadioButton classList = (RadioButton) findViewById(R.id.class_radio);
		Drawable dc = getResources().getDrawable(R.drawable.radio_class);
		dc.setBounds(0, 0, DisplayUtil.dip2px(this, 18), DisplayUtil.dip2px(this, 18));
		classList.setCompoundDrawables(null, dc, null, null);

		RadioButton house = (RadioButton) findViewById(R.id.home_radio);
		Drawable dh = getResources().getDrawable(R.drawable.radio_home);
		dh.setBounds(0, 0, DisplayUtil.dip2px(this, 18), DisplayUtil.dip2px(this, 18));
		house.setCompoundDrawables(null, dh, null, null);
	}



	@Override
	public void onClick(View v) {
		// Both the daily-reading root and its image use this listener, but only a view with id
		// linearlayout_main_popup dismisses the popup; other ids do nothing.
		switch (v.getId()) {
			case R.id.linearlayout_main_popup:
				if (popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				break;
		}
	}
	


	private void commitRecoder(){
		// The record is a flat JSON object saved by recorderTime when a send fails; an empty
		// string means there is nothing to resend.
		String recorder = MyAppLication.getInstance().getSharedPreferences("LJabc", Activity.MODE_PRIVATE).getString("recorder", "");
		if(recorder.length() > 0 ) {
			try {
				HashMap<String,String> hashMap = new HashMap<>();
				JSONObject jsonObject = new JSONObject(recorder);
				Iterator<String> iterator = jsonObject.keys();
				while (iterator.hasNext()){
					String key = iterator.next();
					// getString turns each value into a string, so nested values are sent in their
					// JSON text form.
					String value = jsonObject.getString(key);
					hashMap.put(key,value);
				}
				recorderTime(hashMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	private void recorderTime(final HashMap<String, String> paramsMap) {
		String url = "https://app.training.example/app/classRoom/addVideoPlayInfo.html";
		HttpUtil.getJson(url, paramsMap, new HttpUtil.ResultBack() {
			@Override
			public void resultSucceed(String json) {
				// On success the flag is cleared, so the next launch does not resend the same
				// record.
				MyAppLication.getInstance().getSharedPreferences("LJabc", Activity.MODE_PRIVATE).edit().putBoolean("hasRecoder",false).commit();
			}
			
			@Override
			public void faile(int code, String message) {
				// On failure the flag is set again and the parameters are saved as JSON, which
				// commitRecoder turns back into the same map on the next launch.
				SharedPreferences sp =MyAppLication.getInstance().getSharedPreferences("LJabc", Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("hasRecoder",true);
				edit.putString("recorder", new JSONObject(paramsMap).toString());
				edit.commit();
			}
		});
	}
}
