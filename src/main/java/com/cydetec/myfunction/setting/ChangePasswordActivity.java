/*
 * Lets a signed-in user change their password through three fields: old, new and confirm. Each
 * field has a clear icon that shows only while the field has focus, and an eye icon that switches
 * between plain and masked text. Pressing the change button checks the new password locally, then
 * sends the old and new passwords with the stored session id through HttpUtil.getJson. The network
 * callback never touches views itself; it posts codes to mHandler, which shows dialogs or toasts
 * and clears the mWebUsing flag that blocks a second request while one is pending. On success the
 * user is sent to LandingActivity to sign in again with the new password.
 */
package com.cydetec.myfunction.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.login.LandingActivity;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.HttpUtil.ResultBack;
import com.cydetec.utils.Utils;
import com.cydetec.view.RemindDialog;
import com.cydetec.view.RemindDialog.OnCloseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements OnClickListener {

	private ImageView mImgClearAgain,mImgClearNew,mImgClearOld;
	private ImageView mImgEyeAgain,mImgEyeNew,mImgEyeOld;
	private EditText mETAgain,mETNew,mETOld;
	private Button mBtnChange;
	/**
	 * The mShow flags record whether each field currently shows plain text. mWebUsing is set by
	 * change() and cleared by mHandler on any reply, so only one request is sent at a time.
	 */
	private boolean mShowAgain = false,mShowOld = false,mShowNew = false,mWebUsing = false;
	private Toast mToast;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			// Cleared before the switch, so a reply with any code lets the button send again.
			mWebUsing = false;
			switch (msg.what) {
			case 2:
				String m = msg.getData().getString("msg");
				remind(m, "提示");
				break;
			case 7:
				toastCenter("密码修改成功，"+"\n"+"请使用新密码登陆");
				Intent intent = new Intent(ChangePasswordActivity.this, LandingActivity.class);
				startActivity(intent);
				break;
			case -7:
				toastCenter("无法连接服务器，请检查网络 ");
				break;
			default:
				break;
			}
		}
	};
	private void toastCenter(String text){
		// Cancels an earlier toast that is still visible, so quick successive messages replace
		// each other instead of queueing.
		if (mToast!=null && mToast.getView().getVisibility()==View.VISIBLE) {
			mToast.cancel();
		}
        mToast = Toast.makeText(this,text, Toast.LENGTH_SHORT); 
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show(); 
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initView();
		initCtrl();
	}
	private void initCtrl() {
		mImgClearAgain.setOnClickListener(this);
		mImgClearNew.setOnClickListener(this);
		mImgClearOld.setOnClickListener(this);
		mImgEyeAgain.setOnClickListener(this);
		mImgEyeNew.setOnClickListener(this);
		mImgEyeOld.setOnClickListener(this);
		mBtnChange.setOnClickListener(this);
		
		mETAgain.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The button is enabled once the confirm field has at least 8 characters and the
				// same length as the new field. This is checked again only when the confirm field
				// changes. Equal length is not equal text, which checkNewPassword checks
				// separately.
				if (mETAgain.length()>=8 && mETAgain.length()==mETNew.length()) {
					mBtnChange.setClickable(true);
					mBtnChange.setBackgroundResource(R.drawable.login_register);
				}else{
					mBtnChange.setClickable(false);
					mBtnChange.setBackgroundResource(R.drawable.login_disabled_btn);
				}
			}
		});
		
		mETAgain.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mImgClearAgain.setVisibility(View.VISIBLE);
				}else{
					mImgClearAgain.setVisibility(View.GONE);
				}
			}
		});
		mETNew.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mImgClearNew.setVisibility(View.VISIBLE);
				}else{
					mImgClearNew.setVisibility(View.GONE);
				}
			}
		});
		mETOld.setOnFocusChangeListener(new OnFocusChangeListener() {
		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mImgClearOld.setVisibility(View.VISIBLE);
				}else{
					mImgClearOld.setVisibility(View.GONE);
				}
			}
		});
	}
	private void initView() {
		mImgClearAgain = (ImageView) findViewById(R.id.img_clear_again);
		mImgClearNew = (ImageView) findViewById(R.id.img_clear_new);
		mImgClearOld = (ImageView) findViewById(R.id.img_clear_old);
		mImgEyeAgain = (ImageView) findViewById(R.id.img_again_eye);
		mImgEyeNew = (ImageView) findViewById(R.id.img_new_eye);
		mImgEyeOld = (ImageView) findViewById(R.id.img_old_eye);
		
		mETAgain = (EditText) findViewById(R.id.et_again_password);
		mETNew = (EditText) findViewById(R.id.et_new_password);
		mETOld = (EditText) findViewById(R.id.et_old_password);
		mETAgain.setHintTextColor(ContextCompat.getColor(this, R.color.gray_bb));
		mETNew.setHintTextColor(ContextCompat.getColor(this, R.color.gray_bb));
		mETOld.setHintTextColor(ContextCompat.getColor(this, R.color.gray_bb));
		mBtnChange = (Button) findViewById(R.id.btn_change);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.img_old_eye:
			// Flips the flag: true shows plain text with one eye icon, false restores masking with
			// the other. The new and confirm fields below follow the same pattern.
			mShowOld = mShowOld?false:true;
			if (mShowOld) {
				mImgEyeOld.setBackgroundResource(R.drawable.login_eye_icon_1);
				mETOld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				mImgEyeOld.setBackgroundResource(R.drawable.login_eye_icon_2);
				mETOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;
		case R.id.img_clear_old:
			mETOld.setText("");
			break;
		case R.id.img_new_eye:
			mShowNew = mShowNew?false:true;
			if (mShowNew) {
				mImgEyeNew.setBackgroundResource(R.drawable.login_eye_icon_1);
				mETNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				mImgEyeNew.setBackgroundResource(R.drawable.login_eye_icon_2);
				mETNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;
		case R.id.img_clear_new:
			mETNew.setText("");
			break;
		case R.id.img_again_eye:
			mShowAgain = mShowAgain?false:true;
			if (mShowAgain) {
				mImgEyeAgain.setBackgroundResource(R.drawable.login_eye_icon_1);
				mETAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				mImgEyeAgain.setBackgroundResource(R.drawable.login_eye_icon_2);
				mETAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;
		case R.id.img_clear_again:
			mETAgain.setText("");
			break;
		case R.id.btn_change:
			checkNewPassword();
			break;
		default:
			break;
		}
	}
	
	private void checkNewPassword() {
		String password = mETNew.getText().toString();
		// Each pattern must match the whole string, and the lazy wildcards on both sides make it
		// mean "contains at least one". For example, "Abcdefg1" has lowercase, uppercase and a
		// digit and is 8 long, so it passes; "abcdefg1" fails because it has no uppercase letter.
		boolean hasLower = password.matches(".*?[a-z]+.*?");
		boolean hasDigit = password.matches(".*?[\\d]+.*?");
		boolean hasUpper = password.matches(".*?[A-Z]+.*?");
		boolean mixed = hasLower && hasDigit && hasUpper;
		// Rejects a password shorter than 8 characters, one missing any of the three character
		// classes, or one that Utils.isContainChinese flags, and shows the rule text in a dialog.
		if (password.length()<8 || !mixed || Utils.isContainChinese(password)) {
			remind("密码不合规，密码为8-20位，同时需包含大小写字母及数字", "提示");
			return;
		}
		String password2 = mETAgain.getText().toString();
		// The confirm field must equal the new password exactly before any request is made.
		if (!password2.equals(password)) {
			remind("两次密码输入不一致，请重新输入", "提示");
		}else{
			change();
		}
	}
	
	private void change() {
		// Guards against a double submit: while a request is pending, further taps do nothing.
		if (mWebUsing) {
			return;
		}
		mWebUsing = true;
		String url = "https://app.appserver.example/app/userapp/updateLoginKey.html";
		HashMap<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("oldPassword", mETOld.getText().toString());
		paramsMap.put("newPassword", mETNew.getText().toString());
		// The session id saved under "sessionId" in the "LJabc" preferences goes with the
		// passwords; an empty string is sent if none is stored.
		SharedPreferences sp = MyAppLication.getInstance().getSharedPreferences("LJabc", Context.MODE_PRIVATE);
		String session = sp.getString("sessionId", "");
		paramsMap.put("sessionId", session);
		HttpUtil.getJson(url,paramsMap, new ResultBack() {
			
			@Override
			public void resultSucceed(String json) {
				try {
					JSONObject obj = new JSONObject(json);
					String result = obj.getString("status");
					String remind = null;
					switch (result) {
					case "1":
						remind = "原密码输入错误，请重输";
						break;
					case "2":
						mHandler.sendEmptyMessage(7);
						break;
					case "3":
						remind = "密码不合规，密码为8-20位，同时需包含大小写字母及数字";
						break;
					default:
						break;
					}
					// Replies that need a dialog go through code 2, with the text in a Bundle that
					// mHandler reads under "msg".
					if (remind != null) {
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						Bundle bundle = new Bundle();
						bundle.putString("msg", remind);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(-7);
				}
			}
			@Override
			public void faile(int code, String message) {
				mHandler.sendEmptyMessage(-7);
			}
		});
	}
	private void remind(String msg,String title){
		// Builds a dialog with a single confirm button whose only action is to dismiss it.
		RemindDialog remindDialog = new RemindDialog(this,R.style.dialog,msg, new OnCloseListener() {
			@Override
			public void onClick(Dialog dialog, boolean confirm) {
				dialog.dismiss();
			}
		});
		remindDialog.setmTitle(title);
		remindDialog.setHasCancel(false);
		remindDialog.setmSure("确定");
		remindDialog.show();
	}
}
