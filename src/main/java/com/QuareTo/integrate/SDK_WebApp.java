/*
 * Hosts a DCloud web app inside a white FrameLayout through WebappMode and EntryProxy, and
 * forwards lifecycle, key, menu, configuration and activity-result events to the proxy. It also
 * runs a grade-share flow. Static gradeShare requests the score data with the stored sessionId and
 * hands the result to mHandler. On message 7, the handler stores the GradeShareBean, shows a
 * full-screen popup built from it, and records the share through httpRecord. The static instance
 * is the shared state that gradeShare, shareWX and loadUrl all go through. shareWX snapshots
 * rootFrame into a bitmap for WeixinUtils.
 */
package com.QuareTo.integrate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.main.bean.GradeShareBean;
import com.cydetec.main.callback.GradeShareResultBack;
import com.cydetec.utils.DisplayUtil;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.ImageLoadUtils;
import com.cydetec.utils.LogUtils;
import com.cydetec.utils.Utils;
import com.cydetec.utils.WeixinUtils;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.HashMap;

public class SDK_WebApp extends BaseActivity {
	private WebappMode wm;
	private FrameLayout rootFrame;
	/**
	 * Points at the instance whose onCreate ran the setup; the static methods use it, and shareWX
	 * dereferences it unchecked.
	 */
	public static SDK_WebApp instance ;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				// 成绩分享数据已返回
				mBean = msg.getData().getParcelable("bean");
				// gradeShare passes instance.mHandler, so while instance is unchanged this handler
				// belongs to instance, and dayLearner sees the bean just stored.
				instance.dayLearner();
				httpRecord();
				break;
			default:
				break;
			}
		}
	};
	private GradeShareBean mBean; 
	/**
	 * Set by showPopupwindow and set back to null by its dismiss listener.
	 */
	private PopupWindow mPopupWindow;
	Bundle bundle;
	private void loadUrl(String url) {
		if (instance == null) {
			Toast.makeText(instance, "----", Toast.LENGTH_SHORT).show();
		} else {
			// Always targets the web app of the activity held in instance, not necessarily this
			// one.
			instance.wm.loadUrl(url);
		}
	}
	private void httpRecord() {
		// sessionId falls back to "" when none is stored.
		SharedPreferences sp = MyAppLication.getInstance().getSharedPreferences("LJabc", Activity.MODE_PRIVATE);
		String sessionId = sp.getString("sessionId", "");
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("sessionId",sessionId);
		paramsMap.put("type", "1");
		// Needs mBean, so this is only valid after message 7 has delivered it.
		paramsMap.put("testDate", mBean.getDate());
		HttpUtil.getJson("https://app.example/erudite/saveEruditeCjQuery.html", paramsMap, new HttpUtil.ResultBack() {
			@Override
			public void resultSucceed(String json) {
				// Both outcomes are only logged; nothing else depends on this request.
				LogUtils.e(getClass().getName() + "SHARE_RECORD",	json);
			}

			@Override
			public void faile(int flag, String e) {
				LogUtils.e(getClass().getName() + "SHARE_RECORD err", e);
			}
		});
	}
	/**
	 * Does nothing when no activity has run onCreate. The callback receives instance's handler,
	 * whose case 7 consumes the returned bean.
	 */
	public static void gradeShare(String url) {
		if (instance != null) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			SharedPreferences sp = MyAppLication.getInstance()
					.getSharedPreferences("LJabc",
							Activity.MODE_PRIVATE);
			String sessionId = sp.getString("sessionId", "");
			paramsMap.put("sessionId", sessionId);
			HttpUtil.getJson(url, paramsMap, new GradeShareResultBack(
					instance.mHandler));
		}
	}
	public static void shareWX(boolean toCircle){
		WeixinUtils weixinUtils = new WeixinUtils(instance);
		// Captures the whole rootFrame, so the image shows whatever the web app currently
		// displays.
		Bitmap bmp = instance.loadBitmapFromView(instance.rootFrame);
		weixinUtils.share(toCircle, bmp, "搏学考试", "为我点赞");
	}

	@SuppressLint("InflateParams")
	private void dayLearner() {
		// The Utils.dark call here is paired with the Utils.liaght call in the dismiss listener
		// set by showPopupwindow.
		Utils.dark(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_grade_alert, null);
		// A tap anywhere on the popup's root dismisses it, unless a child consumes the tap first.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		View linear = view.findViewById(R.id.linear_close);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) linear.getLayoutParams();
		// Centres a 300dp box horizontally. For example, if dip2px(300) gives 900 on a
		// 1080-px-wide screen, the margin is (1080-900)/2 = 90 px.
		lp.rightMargin = (Utils.getScreenWidth(this) - DisplayUtil
				.dip2px(this, 300)) / 2;
		linear.setLayoutParams(lp);
		// Content is filled, then clicks are wired, then the window is shown; showPopupwindow
		// creates mPopupWindow, which the click handlers later use.
		initView(view);
		initCtrl(view);
		showPopupwindow(view);
	}
	private void initCtrl(View view) {
		// The empty handler consumes taps on the background image, so they do not reach the root
		// view's dismiss listener.
		view.findViewById(R.id.img_bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//  避免点击事件穿透
			}
		});

		view.findViewById(R.id.imgbtn_detail)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only with a network does it load the share-result page into the web app and
				// close the popup; otherwise the tap is ignored.
				if (Utils.isNetworkAvailable(instance)) {
					loadUrl("file:///android_asset/apps/H54505368/www/shareEruditeResult.html");
					mPopupWindow.dismiss();
				}
			}
		});
	}

	private void initView(View view) {
		// Expects at least two dash-separated parts, for example "a-b-c" gives year a and month b.
		// Fewer parts throw ArrayIndexOutOfBoundsException.
		String dates[] = mBean.getDate().split("-");
		String msg = mBean.getSetName() + dates[0] + "年" + dates[1] + "月" + "搏学争霸赛";
		SpannableString ss = new SpannableString(msg);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.WHITE);
		// White covers only the leading set name.
		ss.setSpan(span, 0, mBean.getSetName().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) view.findViewById(R.id.tv_date)).setText(ss);
		msg = mBean.getScore() + "分";
		SpannableString ss1 = new SpannableString(msg);
		// Shrinks only the unit character appended after the score. For example, score "98" gives
		// "98分", and the span covers [2,3).
		ss1.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(this, 12)),
				mBean.getScore().length(), mBean.getScore().length() + 1,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		((TextView) view.findViewById(R.id.tv_grade)).setText(ss1);
		msg = "战胜了本公司" + mBean.getrValue() + "的考生";
		SpannableString ss2 = new SpannableString(msg);
		// The fixed prefix is 6 characters long, so the span starts at 6 and covers exactly
		// rValue.
		ss2.setSpan(span, 6, 6 + mBean.getrValue().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) view.findViewById(R.id.tv_rank)).setText(ss2);
		int start = 2;
		int end = 8;
		int img = R.drawable.dialog_badge_1;
		// The last character is dropped before parsing, so "12.5%" becomes 12.5. A non-numeric
		// remainder throws NumberFormatException.
		float percent = Float.parseFloat(mBean.getrValue().substring(0, 
				mBean.getrValue().length() - 1));
		// Maps percent to a badge: below 5 gives badge 5 and a highlight of [3,7); below 17 gives
		// badge 4; below 85 gives badge 3; below 95 gives badge 2; otherwise badge 1 stays. For
		// example, 12.5 picks badge 4 and highlights [2,8).
		if (percent < 5) {
			img = R.drawable.dialog_badge_5;
			start = 3;
			end = 7;
		} else if (percent < 17) {
			img = R.drawable.dialog_badge_4;
		} else if (percent < 85) {
			img = R.drawable.dialog_badge_3;
		} else if (percent < 95) {
			img = R.drawable.dialog_badge_2;
		}
		msg = mBean.getDescribe();
		SpannableString ss3 = new SpannableString(msg);
		// The describe text must be at least end characters long, or setSpan throws
		// IndexOutOfBoundsException.
		ss3.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) view.findViewById(R.id.tv_medal)).setText(ss3);
		((ImageView) view.findViewById(R.id.img_medal)).setImageResource(img);
		((TextView) view.findViewById(R.id.tv_name)).setText(mBean.getName());
		ImageLoadUtils.with(this).load(mBean.getImgUrl())
		.placeholder(R.drawable.mc_head_person)
		.err(R.drawable.mc_head_person)
		.into(((ImageView) view.findViewById(R.id.img_head)));
	}
	
	private void showPopupwindow(View view) {
		// The popup is full-screen, and color 0 is fully transparent, so only the popup's own
		// layout is visible over the activity.
		mPopupWindow = new PopupWindow(view,RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mPopupWindow.setContentView(view);
		mPopupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		// Without a decor view, the popup is created but never shown, and no dismiss listener is
		// attached.
		if(getWindow() != null && getWindow().getDecorView() != null){
			// 显示PopupWindow
			mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					Utils.liaght(SDK_WebApp.this);
					if (mPopupWindow != null) {
						// Cleared so that the next dayLearner builds a fresh window.
						mPopupWindow = null;
					}
				}
			});
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mEntryProxy==null){
			bundle = savedInstanceState;
			// instance is assigned before the proxy starts, so that static callers and the handler
			// can reach this activity.
			instance = this;
			rootFrame = new FrameLayout(this);
			rootFrame.setBackgroundColor(Color.WHITE);
			// The "url" extra is a page path; WebappMode prefixes it with the app's asset folder.
			wm=new WebappMode(this, rootFrame, getIntent().getStringExtra("url"));
			mEntryProxy=EntryProxy.init(this, wm);
			// wm serves as both the core-status listener and the splash creator. The content view
			// is set only after the proxy has populated rootFrame.
			mEntryProxy.onCreate(savedInstanceState, rootFrame,SDK.IntegratedMode.WEBAPP,wm);
			setContentView(rootFrame);
		}
	}
	/**
	 * Uses the view's current size. Before layout, the width or height is 0 and createBitmap
	 * throws IllegalArgumentException.
	 */
	private Bitmap loadBitmapFromView(View v) {
        int width = v.getWidth();
        int height = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);//添加这句：是白色背景
        /** 如果不设置canvas画布为白色，则生成透明 */

        v.layout(0, 0, width, height);
        v.draw(canvas);

        return bmp;
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu, menu);
	}
	@Override
	public void onPause() {
		super.onPause();
		mEntryProxy.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mEntryProxy.onResume(this);
	}
	
	boolean doHardAcc=true;
	EntryProxy mEntryProxy=null;
	@Override
	public void onNewIntent(Intent intent) {
		try{
			super.onNewIntent(intent);
			// Intents whose flags equal exactly this combination of three flags are not forwarded.
			// Any other flags reach the proxy, and exceptions are swallowed.
			if(intent.getFlags() != (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)){
				mEntryProxy.onNewIntent(this, intent);
			}
		}catch(Exception e){
			//do nothing
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEntryProxy.onStop(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the share-result page, a first press of back reloads the web app's initial URL
		// instead of going to the proxy.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)
				&& wm != null && wm.getIwebview() != null
				&& wm.getIwebview().obtainWebview() != null
				&& wm.getIwebview().obtainWebview().getUrl() != null
				&& wm.getIwebview().obtainWebview().getUrl()
				.contains("shareEruditeResult")) {
			loadUrl(wm.url);
			return true;
		}
		// The proxy gets the key first; the Activity default runs only when the proxy reports it
		// unhandled.
		boolean ret=mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyDown, new Object[]{keyCode,event});
		if(!ret){
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret=mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode,event});
		if(!ret){
			ret=super.onKeyUp(keyCode, event);
		}
		return ret;
	}
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean ret=mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode,event});
		if(!ret){
			ret=super.onKeyLongPress(keyCode, event);
		}
		return ret;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try{
			// Orientation is read from the current resources, not from newConfig.
			int orientation = getResources().getConfiguration().orientation;
			if( mEntryProxy != null ) {
				mEntryProxy.onConfigurationChanged( this,orientation );
			}
			super.onConfigurationChanged(newConfig);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes only to the proxy; super is not called.
		mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode,resultCode,data});
	}

}
