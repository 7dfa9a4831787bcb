/*
 * Settings screen offering an update check, an about page, password change and sign-out. The
 * update check sends a version string to the server through HttpUtil.getJson, with a
 * CheckUpdataResultBack bound to mHandler. Replies come back as handler messages, and result()
 * chooses between an up-to-date toast and an update popup. The popup dims the window while it is
 * shown and is closed first by the back key. The check row stays disabled while a request runs and
 * is re-enabled when the handler gets a reply.
 */
package com.cydetec.myfunction.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.login.LandingActivity;
import com.cydetec.main.callback.CheckUpdataResultBack;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.RemindUtils;
import com.cydetec.view.MyTitleView;
import com.cydetec.view.MyTitleView.OnImageClickListner;

import java.util.HashMap;

public class SettingActivity extends BaseActivity{

	private MyTitleView myTitleView;
	private PopupWindow popupWindow;


	/**
	 * Code 7 passes the reply Bundle to result(). Code -7 means the check failed, so the row is
	 * made clickable again and a failure toast is shown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				result(msg.getData());
		
				break;
			case -7:
				findViewById(R.id.check_version).setClickable(true);
				Toast.makeText(SettingActivity.this, "检查更新失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
		
	};
	/**有返回数据时触发*/
	private void result(Bundle data){
		// Only status 1 is handled. The row is re-enabled and the server's "number" is compared
		// with the installed version name: if they are equal the up-to-date toast is shown,
		// otherwise the update popup opens with the same Bundle.
		int status = data.getInt("status");
		switch (status) {
		case 1:
			findViewById(R.id.check_version).setClickable(true);
			if (data.getString("number").equals(MyAppLication.getInstance().getAppVersionName())) {
				toastCenter();
			}else {
				showPopupWindow(data);				
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);


		initView();
	}




	/**初始化对象*/
	private void initView() {
		myTitleView = (MyTitleView) findViewById(R.id.setting_title);

		findViewById(R.id.check_version).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String,String> paramsMap = new HashMap<String,String>();
				// The version sent is this fixed string, not one read from the installed app.
				paramsMap.put("currVersion", "4.0.8");
				
				HttpUtil.getJson("https://app.appserver.example/app/versionControl/getVersionInfo1.html", paramsMap, new CheckUpdataResultBack(mHandler));
				// Disabled right after sending so repeated taps cannot start parallel checks;
				// mHandler re-enables it.
				findViewById(R.id.check_version).setClickable(false);
			}
		});
		findViewById(R.id.about_weixiao).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(intent);

			}
		});
		// The password-change row is wired only when RemindUtils.isWeiBu() returns true; otherwise
		// it is hidden.
		if (RemindUtils.isWeiBu()) {
			findViewById(R.id.ig_change_password).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SettingActivity.this,ChangePasswordActivity.class);
					startActivity(intent);
				}
			});
		}else{
			findViewById(R.id.ig_change_password).setVisibility(View.GONE);
		}
		findViewById(R.id.out_now).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Signing out sets "islanding" to false and empties "data" in the "LJabc"
				// preferences. commit writes synchronously, so LandingActivity sees the cleared
				// state.
				SharedPreferences sp = MyAppLication.getInstance().getSharedPreferences("LJabc", Context.MODE_PRIVATE);
				Editor edit = sp.edit();
				edit.putBoolean("islanding", false);
				edit.putString("data", "");
				edit.commit();
				Intent intent = new Intent(SettingActivity.this, LandingActivity.class);
				startActivity(intent);
			}
		});
		myTitleView.setLeftImageListener(new OnImageClickListner() {
			
			@Override
			public void onImageClickListner(View view) {
				onBackPressed();
			}
		});
	}




	/**吐丝*/
	private void toastCenter(){
		Toast toast = Toast.makeText(this, "当前已为最新版本，无需更新", Toast.LENGTH_SHORT); 
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}


	/**弹窗*/
	@SuppressLint("InflateParams")
	private void showPopupWindow(Bundle data){
		String detail = data.getString("updateDetail");
		final String url = data.getString("path");
		// A new popup is built only when none is showing, so repeated results do not stack
		// windows.
		if (popupWindow == null || !popupWindow.isShowing() ) {
			popupWindow = new PopupWindow(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_updata, null, false);
			TextView text = (TextView) view.findViewById(R.id.new_versioin_msg);
			int force = data.getInt("force");
			// When force is 1 the ignore button is removed. Update then becomes the only button,
			// and the back key is the only other way to close the popup.
			if (force == 1) {
				view.findViewById(R.id.ignore_btn).setVisibility(View.GONE);
			}else{
				view.findViewById(R.id.ignore_btn).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
			}
			view.findViewById(R.id.updata_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					// The "path" from the reply is opened with ACTION_VIEW, which hands it to
					// whichever app handles that URI.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			text.setText(detail);
			popupWindow.setContentView(view);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			// Dims the activity to 0.8 alpha while the popup is up. The dismiss listener below
			// restores full opacity and nulls the field, so the next result builds a fresh popup.
			dark();
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					light();
					popupWindow = null;
				}
			});
		}
	}

	
	private void light() {
		LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}
	private void dark(){
		LayoutParams lp = getWindow().getAttributes();  
		lp.alpha = 0.8f;  
		getWindow().setAttributes(lp);
	}

	
	@Override
	public void onBackPressed() {
		// Back first closes a visible update popup; only when none is showing does it leave the
		// screen.
		if (popupWindow!=null&&popupWindow.isShowing()) {
			popupWindow.dismiss();
		}else{
			super.onBackPressed();
		}
	}
}
