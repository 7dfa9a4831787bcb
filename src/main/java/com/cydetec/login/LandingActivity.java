/*
 * Drives a login screen in which the password field, the login button and the network callbacks
 * all post message codes to one Handler, and that Handler acts on them on the UI thread. An
 * 11-character entry that passes the mobile check is first checked for registration, which posts
 * code 1 (send login) or code 2 (not registered); any other length logs in directly. The login
 * reply arrives as code 7, and resultMsg then opens either the main screen, saving login state in
 * the "LJabc" preferences, or the phone-binding screen. Network or JSON failures arrive as code
 * -7.
 */
package com.cydetec.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.main.MainActivity;
import com.cydetec.utils.DisplayUtil;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LandingActivity extends BaseActivity{

	private TextView mTvlanding;
	private EditText mEtNumber, mEtPassword;
	private View mProgress;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mProgress.getVisibility() == View.VISIBLE) {
				mProgress.setVisibility(View.GONE);
				Utils.liaght(LandingActivity.this);
			}
			switch (msg.what) {
			case 0:
				// The button shows full alpha only with a non-empty password and is dimmed to 0.4
				// otherwise; the click handler makes the same length check before doing anything.
				if (mEtPassword.getText().length() >= 1) {
					mTvlanding.setAlpha((float) 1);
				} else {
					mTvlanding.setAlpha((float) 0.4);
				}
				break;

			case 1:
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("phone", mEtNumber.getText().toString());
				paramsMap.put("password", mEtPassword.getText().toString());
				// The reply comes back through LandingResultBack as code 7 or -7 on this same
				// handler.
				HttpUtil.getJson("https://app.service.example/app/userapp/userAppLogin_new.html", paramsMap, new LandingResultBack(mHandler));
				break;
			case 2:
				toastCenter("账户未注册");
				break;
			case -7:
				toastCenter("无法连接服务器，请检查网络 ");
				break;
			case 7:
				resultMsg(msg.getData());
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Acts on the result string built by LandingResultBack, and a bundle without a result is
	 * ignored.
	 */
	private void resultMsg(Bundle bundle) {
		if (bundle.getString("result") == null) {
			return;
		}
		switch (bundle.getString("result")) {
		case "0":
			toastCenter("系统号已失效");
			break;
		case "1":
			toastCenter("账户密码不匹配，请重新输入");
			break;
		case "2":
			// Result "2" has no break: it sets userStatus to "1" and then runs the same path as
			// "4", so the value stored as weibuUser is "1" for "2" and whatever the server sent
			// for "4".
			bundle.putString("userStatus", "1");
			// 微布用户
		case "4":
			Intent intent = new Intent(LandingActivity.this, MainActivity.class);
			startActivity(intent);
			// Saves the login flag, the entered number, the session id and the user status, and
			// commit writes them before this screen finishes.
			SharedPreferences sp = MyAppLication.getInstance().getSharedPreferences("LJabc", MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("islanding", true);
			edit.putString("phone", mEtNumber.getText().toString());
			edit.putString("sessionId", bundle.getString("sessionId"));
			//微布用户标识
			edit.putString("weibuUser", bundle.getString("userStatus"));
			edit.commit();
			finish();
			break;
		// Unlike "2" and "4", this keeps the login screen open and saves nothing; the session id
		// is passed to the binding screen only as an intent extra.
		case "3":
			// intent 到绑定手机号
			Intent intent2 = new Intent(LandingActivity.this, BindPhoneActivity.class);
			intent2.putExtra("number", mEtNumber.getText().toString());
			intent2.putExtra("sessionId", bundle.getString("sessionId"));
			startActivity(intent2);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing);
		initView();
		initCtrl();
		// Empties the shared activity stack and finishes every other activity that is not already
		// finishing, then pushes this one back if it was found, so this screen is left as the only
		// entry.
		Activity ac = null;
		while (!MyAppLication.getStack().isEmpty()) {
			if (MyAppLication.getStack().peek() == this) {
				ac = MyAppLication.getStack().pop();
			} else {
				if (!MyAppLication.getStack().peek().isFinishing()) {
					MyAppLication.getStack().pop().finish();
				}else{
					MyAppLication.getStack().pop();
				}
			}
		}
		if (ac!=null) {
			MyAppLication.getStack().push(ac);
		}
	}

	@SuppressLint("InflateParams")
	private void showLoading() {
		mProgress.setVisibility(View.VISIBLE);
	}

	private void initCtrl() {
		findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LandingActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.tv_no_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LandingActivity.this, LoginFailedActivity.class);
				startActivity(intent);
			}
		});
		mEtPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mHandler.sendEmptyMessage(0);
			}
		});
		mTvlanding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 登陆接口 调用此处前判断密码是否为空
				if (mEtPassword.getText().length() >= 1) {
					//判断是手机号还是系统号
					if(mEtNumber.getText().toString().length()==11 ){
						if(Utils.isMobileNO(mEtNumber.getText().toString())){
							showLoading();
							checkPhone();
						}else{
							toastCenter("请正确输入手机号");
						}
					}else{
						showLoading();
						HashMap<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("phone", mEtNumber.getText().toString());
						paramsMap.put("password", mEtPassword.getText().toString());
						HttpUtil.getJson("https://app.service.example/app/userapp/userAppLogin_new.html", paramsMap, new LandingResultBack(mHandler));
					}
				}
			}
		});
	}
	
	//检查手机号接口
	private void checkPhone() {
		// Posts code 1 unless regedit_Phone.result is "0", which posts code 2; a malformed reply
		// or an HTTP failure posts -7, so every outcome reaches the handler and hides the loading
		// overlay.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("phone", mEtNumber.getText().toString());
		HttpUtil.getJson("https://app.service.example/app/userapp/checkRegeditPhone.html", paramsMap, new HttpUtil.ResultBack() {

			@Override
			public void resultSucceed(String json) {
				try {
					JSONObject jsonobj = new JSONObject(json);
					if(!jsonobj.getJSONObject("regedit_Phone").getString("result").equals("0")){
						//执行登陆接口
						mHandler.sendEmptyMessage(1);
					}else{
						//账户未注册
						mHandler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					Message msg = mHandler.obtainMessage();
					msg.what = -7;
					mHandler.sendMessage(msg);
				}
				
			}

			@Override
			public void faile(int code, String message) {
				Message msg = mHandler.obtainMessage();
				msg.what = -7;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * toast居中
	 */
	private void toastCenter(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void initView() {
		mProgress = findViewById(R.id.progressbar);
		// The empty listener makes the overlay clickable, so taps that land on it while loading
		// are consumed instead of reaching views beneath it.
		mProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mTvlanding = (TextView) findViewById(R.id.btn_landing);
		mEtNumber = (EditText) findViewById(R.id.et_number);
		Drawable drawable = getResources().getDrawable(R.drawable.login_user);
		// setCompoundDrawables needs explicit bounds: dp values become pixels, so the icon spans 4
		// to 18 dp across (14 dp wide) and 0 to 16 dp down.
		drawable.setBounds(DisplayUtil.dip2px(this, 4), 0, DisplayUtil.dip2px(this, 18), DisplayUtil.dip2px(this, 16));
		mEtNumber.setCompoundDrawables(drawable, null, null, null);
		mEtNumber.setHintTextColor(ContextCompat.getColor(this, R.color.gray_af));

		mEtPassword = (EditText) findViewById(R.id.et_password);
		Drawable drawable1 = getResources().getDrawable(R.drawable.login_password);
		drawable1.setBounds(DisplayUtil.dip2px(this, 4), 0, DisplayUtil.dip2px(this, 18), DisplayUtil.dip2px(this, 16));
		mEtPassword.setCompoundDrawables(drawable1, null, null, null);
		mEtPassword.setHintTextColor(ContextCompat.getColor(this, R.color.gray_af));

	}
}
