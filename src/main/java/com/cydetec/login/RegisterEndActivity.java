/*
 * Drives the second step of phone sign-up or password reset: confirming an SMS code, then choosing
 * a password. The intent's "phone" and "type" extras select the path; type 1 skips the code step
 * and goes straight to the password form. Network callbacks never touch views. They post integer
 * messages to mHandler, which updates the UI on the main thread and clears the shared mWebUsing
 * busy flag. The password form lives in a ViewStub that is inflated once, on message 3, before any
 * password field is used.
 */
package com.cydetec.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.main.MainActivity;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.Utils;
import com.cydetec.view.RemindDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves both the code-step and the password-step views, dispatching on view id in
 * onClick.
 */
public class RegisterEndActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mTVBack;
	private TextView mTvTitle;
	private TextView mTvTime;
	private TextView mTVSendPhone;
	private EditText mEtAuthCode;
	private ImageView mImgCheckDel;
	private ImageView mImgBack;
	private Button mBtnNext;
	private CountDownTimer mTime;
	private String mPhone;
	/**
	 * Flow selector read from the intent: 1 is password reset, and any other value (including the
	 * -1 default) is registration.
	 */
	private int mType;
	/**
	 * Stub holding the password form; its views do not exist until message 3 inflates it.
	 */
	private ViewStub mVSEnd;

	// -7: network error, 2: show message, 3: code verified, 4: password input changed, 7: request finished
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message clears the busy flag, so a message that reports a request's outcome is
			// what lets the next request start.
			mWebUsing = false;
			switch (msg.what) {

			case -7:
				toastCenter("无法连接服务器，请检查网络 ");
				break;
			case 1:
				RemindDialog remindDialog = new RemindDialog(
						RegisterEndActivity.this, R.style.dialog,
						"我们将发送验证码短信到这个号码: +86" + mPhone,
						new RemindDialog.OnCloseListener() {
							@Override
							public void onClick(Dialog dialog, boolean confirm) {
								if (confirm) {
									dialog.dismiss();
									sendCheckCode();
								} else {
									dialog.dismiss();
								}
							}
						});
				remindDialog.setmTitle("确认手机号码");
				remindDialog.show();
				break;
			case 2:
				Bundle data = msg.getData();
				String content = data.getString("msg");
				remind(content, "提示");
				break;
			// Code accepted, or the reset path starting. ViewStub.inflate throws if called a
			// second time, so this message must be handled only once per activity.
			case 3:
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
							.getWindowToken(), 0);
				}
				mBtnNext.setVisibility(View.GONE);
				// Inflation must come before initEndView, whose findViewById calls return the
				// stub's inflated children.
				mVSEnd.inflate();
				initEndView();
				initEndCtrl();
				break;

			case 4:
				// Enables the button only when the confirm field has at least 8 characters and the
				// same length as the first field. For example, 9 and 9 enables it, while 8 and 9
				// does not. Full equality is checked later in submitPassword.
				if (mETPassword2.length() > 7
						&& mETPassword2.length() == mETPassword.length()) {
					mBtnRegister.setClickable(true);
					mBtnRegister.setBackgroundResource(R.drawable.login_register);
				}else{
					mBtnRegister.setClickable(false);
					mBtnRegister.setBackgroundResource(R.drawable.login_disabled_btn);
				}

				break;
			case 7:
				// For registration, message 7 carries the login response bundle. For reset, it
				// means the server accepted the new password, so the user is sent back to the
				// login screen.
				if (mType != 1) {
					resultMsg(msg.getData());
				} else {
					toastCenter("密码修改成功，\n请使用新密码登陆");
					Intent intent = new Intent(RegisterEndActivity.this,
							LandingActivity.class);
					startActivity(intent);
				}
				break;
			}
		}

	};
	private TextView mCompact;

	/**
	 * Acts only on result "4": it opens the main screen and persists the login state. Any other
	 * result, or a missing one, does nothing.
	 */
	private void resultMsg(Bundle data) {
		if (data.getString("result") != null) {
			switch (data.getString("result")) {
			case "4":

				Intent intent = new Intent(RegisterEndActivity.this,
						MainActivity.class);
				startActivity(intent);
				// commit writes synchronously, so the "islanding" flag and session values are
				// stored before this method returns.
				SharedPreferences.Editor edit = MyAppLication.getInstance().getSharedPreferences("LJabc", MODE_PRIVATE).edit();
				edit.putBoolean("islanding", true);
				edit.putString("phone", mPhone);
				edit.putString("sessionId", data.getString("sessionId"));
				edit.putString("weibuUser", data.getString("userStatus"));
				edit.commit();
				break;
			}
		}
	}


	private ImageView mImgClear2;
	private ImageView mImgEye2;
	private ImageView mImgClear;
	private ImageView mImgEye;
	private EditText mETPassword;
	private EditText mETPassword2;
	private Button mBtnRegister;
	@Override
	protected void onCreate(Bundle save) {
		super.onCreate(save);
		setContentView(R.layout.activity_register_end1);
		initView();
		initCtrl();
		// Only the registration path starts the resend countdown; the reset path jumps directly to
		// the password form.
		if(mType!=1){

		// Posting to the decor view delays the timer start until the view hierarchy has been
		// attached and the current frame has been processed.
		getWindow().getDecorView().post(new Runnable() {
			public void run() {
				mTime.start();

			}});
		}else{
			mHandler.sendEmptyMessage(3);
		}
	}

	private void initCtrl() {
		// Counts down mAllTime (60000 ms) in 1000 ms ticks and shows the remaining seconds.
		mTime = new CountDownTimer(mAllTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The millisecond value is cast, then integer-divided by 1000. For example, 59980
				// becomes 59, so the label shows whole seconds rounded down.
				mTvTime.setText("接收短信验证码需要"
						+ ((int) millisUntilFinished) / 1000 + "s");

			}

			@Override
			public void onFinish() {
				// When the countdown ends, the label turns into a clickable resend link. onClick
				// disables it again when a resend begins.
				mTvTime.setTextColor(ContextCompat.getColor(RegisterEndActivity.this,R.color.blue_light));
				mTvTime.setText("重新发送");
				mTvTime.setClickable(true);
			}

		};
		mEtAuthCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The next button is usable only at exactly 4 characters; 3 or 5 characters
				// disable it again.
				if (mEtAuthCode.getText().toString().length() == 4) {
					mBtnNext.setClickable(true);
					mBtnNext.setBackgroundResource(R.drawable.login_register);
				}else{
					mBtnNext.setClickable(false);
					mBtnNext.setBackgroundResource(R.drawable.login_disabled_btn);
				}
			}
		});
		mEtAuthCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mImgCheckDel.setVisibility(View.VISIBLE);
				} else
					mImgCheckDel.setVisibility(View.GONE);
			}
		});
		mImgCheckDel.setOnClickListener(this);

		mBtnNext.setOnClickListener(this);
		mImgBack.setOnClickListener(this);
		mTVBack.setOnClickListener(this);
		mTvTime.setOnClickListener(this);

	}

	/**
	 * Binds the views that exist only after the stub is inflated and adapts the title and button
	 * text to the chosen flow.
	 */
	private void initEndView() {
		mImgClear = (ImageView) findViewById(R.id.img_clear_password);
		mImgClear2 = (ImageView) findViewById(R.id.img_clear_password2);
		mImgEye  = (ImageView)findViewById(R.id.img_eye_password);
		mImgEye2  = (ImageView)findViewById(R.id.img_eye_password2);
		mETPassword =(EditText) findViewById(R.id.et_input_password);
		mETPassword2 = (EditText) findViewById(R.id.et_again_password);
		mBtnRegister = (Button) findViewById(R.id.btn_register);
		mETPassword.setHintTextColor(ContextCompat.getColor(this, R.color.gray_bb));
		mETPassword2.setHintTextColor(ContextCompat.getColor(this, R.color.gray_bb));
		mCompact = (TextView) findViewById(R.id.tv_compact);
		if (mType == 0) {
			mTvTitle.setText("请设置你的登录密码");
			SpannableString string = new SpannableString("点击注册按钮，即表示您同意《示例校园服务协议》");
			// Colors from index 14 to the end. Characters 0 to 13 cover the lead-in text and the
			// opening bracket, so the colored part starts with the agreement's name.
			string.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.blue_light)), 14,string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mCompact.setText(string);
			mCompact.setOnClickListener(this);
		} else {
			mTvTitle.setText("第二步 密码设置");
			mBtnRegister.setText("确定");
			mCompact.setVisibility(View.GONE);
		}

	}

	private void toastCenter(String str) {
		// Cancels a still-visible earlier toast so rapid messages replace one another instead of
		// queueing.
		if(toast !=null&&toast.getView().getVisibility()==View.VISIBLE)
			toast.cancel();
		toast = Toast.makeText(this,str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	private Toast toast;
	/**
	 * Must run after initEndView, because every field it uses is assigned there.
	 */
	protected void initEndCtrl() {
		mImgClear.setOnClickListener(this);
		mImgClear2.setOnClickListener(this);
		mImgEye.setOnClickListener(this);
		mImgEye2.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);

		mETPassword2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Button state is recalculated through message 4 rather than inline, so the check
				// runs on the handler's thread.
				mHandler.sendEmptyMessage(4);

			}
		});
		mETPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mImgClear.setVisibility(View.VISIBLE);
				} else {
					mImgClear.setVisibility(View.GONE);
				}

			}
		});
		mETPassword2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mImgClear2.setVisibility(View.VISIBLE);
				} else
					mImgClear2.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Signs in with the new password right after a successful registration. Its result comes back
	 * to mHandler through LandingResultBack. No busy check is made here, because register has
	 * already set the flag and no message has cleared it yet.
	 */
	private void login() {
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("phone", mPhone);
		paramsMap.put("password", mETPassword.getText().toString());
		String url = "https://api.example/app/userapp/userAppLogin_new.html";
		HttpUtil.getJson(url, paramsMap, new LandingResultBack(mHandler));
	}

	/**
	 * Sends the phone number and the typed code for verification. The mWebUsing guard drops taps
	 * while a request is in flight.
	 */
	private void checkCode() {
		if (!mWebUsing) {
			mWebUsing =true;
			HashMap<String, String> paramsMap = new HashMap<>();
			paramsMap.put("phone", mPhone);
			paramsMap.put("code", mEtAuthCode.getText().toString());
			String url = "https://api.example/app/userapp/checkUserPhoneCode.html";
			HttpUtil.getJson(url, paramsMap, new HttpUtil.ResultBack() {
				@Override
				public void resultSucceed(String result) {
					try {
						JSONObject object = new JSONObject(result);
						// Result "2" means the code matched and moves to the password form; any
						// other result shows an error dialog.
						if (object.getString("result").equals("2"))
							mHandler.sendEmptyMessage(3);
						else {
							Message msg = mHandler.obtainMessage();
							msg.what = 2;
							Bundle bundle = new Bundle();
							bundle.putString("msg", "验证码错误");
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = mHandler.obtainMessage();
						msg.what = -7;
						Bundle bundle = new Bundle();
						bundle.putString("msg", "请检查网络");
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}

				@Override
				public void faile(int status, String result) {
					mHandler.sendEmptyMessage(-7);
				}
			});

		}
	}

	/**
	 * Creates the account with the typed password. Status "0" chains directly into login, leaving
	 * the busy flag set until login's own message arrives.
	 */
	private void register() {
		if (!mWebUsing) {
			mWebUsing = true;
			String url = "https://api.example/app/userapp/registerUserInfo.html";
			HashMap<String, String> paramsMap = new HashMap<>();
			paramsMap.put("phoneCode", mPhone);
			paramsMap.put("password", mETPassword.getText().toString());
			HttpUtil.getJson(url, paramsMap,new HttpUtil.ResultBack(){
				@Override
				public void resultSucceed(String result) {
					try {
						JSONObject object = new JSONObject(result);
						String re = object.getString("status");
						if (re.equals("0")) {
							login();
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = 2;
							Bundle bundle = new Bundle();
							bundle.putString("msg", "密码不合规，密码为8-20位，同时需包含大小写字母及数字");
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = mHandler.obtainMessage();
						msg.what = -7;
						Bundle bundle = new Bundle();
						bundle.putString("msg", "请检查网络");
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}

				@Override
				public void faile(int status, String result) {
					mHandler.sendEmptyMessage(-7);
				}
			});
		}
	}

	/**
	 * Submits a new password for the reset flow. Only statuses "1", "2" and "4" send a handler
	 * message.
	 */
	private void reSet() {
		if (!mWebUsing) {
			mWebUsing = true;
			String url = "https://api.example/app/userapp/resetLoginKey.html";
			HashMap<String, String> paramsMap = new HashMap<>();
			paramsMap.put("phoneCode", mPhone);
			paramsMap.put("password", mETPassword.getText().toString());
			HttpUtil.getJson(url, paramsMap, new HttpUtil.ResultBack() {
				@Override
				public void resultSucceed(String result) {
					try {
						JSONObject object = new JSONObject(result);
						String re = object.getString("status");
						String str = null;

						switch (re) {
						case "1":
							mHandler.sendEmptyMessage(7);
							break;
						case "4":
							str = "手机号已绑定内部系统号";
							break;
						case "2":
							str = "密码不合规，密码为8-20位，同时需包含大小写字母及数字";
							break;
						}
						if (str != null) {
							Message msg = mHandler.obtainMessage();
							msg.what = 2;
							Bundle bundle = new Bundle();
							bundle.putString("msg", str);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(-7);
					}

				}

				@Override
				public void faile(int status, String result) {
					mHandler.sendEmptyMessage(-7);
				}
			});
		}
	}

	/**
	 * Requests a new SMS code. The server's verdict is nested under "code_info", and a result
	 * other than "1" is reported as too many attempts.
	 */
	private void sendCheckCode() {
		if (!mWebUsing) {
			mWebUsing =true;
			HashMap<String, String> paramsMap = new HashMap<>();
			paramsMap.put("phone", mPhone);
			HttpUtil.getJson("https://api.example/app/userapp/sendPhoneCode.html", paramsMap, new HttpUtil.ResultBack(){
				@Override
				public void resultSucceed(String result) {
					try {
						JSONObject object = new JSONObject(result);
						JSONObject object2 = object.getJSONObject("code_info");
						if (object2.getString("result").equals("1"))
							mHandler.sendEmptyMessage(5); // 验证码已重新发送
						else {
							Message msg = mHandler.obtainMessage();
							msg.what = 2;
							Bundle bundle = new Bundle();
							bundle.putString("msg", "由于您的操作过于频繁，请24小时后重试");
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = mHandler.obtainMessage();
						msg.what = -7;
						Bundle bundle = new Bundle();
						bundle.putString("msg", "请检查网络");
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}

				}

				@Override
				public void faile(int status, String result) {
					mHandler.sendEmptyMessage(-7);
				}
			});
		}
	}

	/**
	 * Shows an informational dialog with a single confirm button that only dismisses it.
	 */
	private void remind(String str, String title) {
		RemindDialog remindDialog = new RemindDialog(RegisterEndActivity.this,
				R.style.dialog, str,
				new RemindDialog.OnCloseListener() {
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

	private void initView() {
		mTVBack = (TextView) findViewById(R.id.tv_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mTVSendPhone = (TextView) findViewById(R.id.tv_send);
		mEtAuthCode = (EditText) findViewById(R.id.et_authcode);
		mImgCheckDel = (ImageView) findViewById(R.id.img_check_delete);
		mImgBack = (ImageView) findViewById(R.id.img_back);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mEtAuthCode.setHintTextColor(ContextCompat.getColor(this, R.color.gray_bb));
		// The phone number is used both in the label and in every request, so it is expected in
		// the launching intent.
		mPhone = this.getIntent().getStringExtra("phone");
		mType = this.getIntent().getIntExtra("type", -1);
		mTVSendPhone.setText("短信验证码已发送至 +86 " + mPhone);
		mVSEnd = (ViewStub) findViewById(R.id.vs_end2);
	}

	/**
	 * Busy flag shared by all request methods; it is set before a request and cleared by the
	 * handler.
	 */
	private boolean mWebUsing =false;
	private boolean mShowPassword = false;
	private boolean mShowPassword2 = false;
	/**
	 * Length of the resend countdown in milliseconds.
	 */
	private int mAllTime =60000;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_back:
		case R.id.tv_back:
			onBackPressed();
			break;
		case R.id.img_clear_password:
			mETPassword.setText("");
			break;
		case R.id.img_check_delete:
			mEtAuthCode.setText("");
			break;
		case R.id.btn_next:
			checkCode();
			break;
		case R.id.tv_time:
			// The countdown restarts even if sendCheckCode skipped its request because another
			// request was in flight.
			sendCheckCode();
			mTime.start();
			mTvTime.setTextColor(ContextCompat.getColor(this, R.color.gray_66));
			mTvTime.setClickable(false);
			break;

		case R.id.img_eye_password:
			// Flips the visibility flag. HideReturnsTransformationMethod shows the plain text and
			// PasswordTransformationMethod masks it again.
			mShowPassword = !mShowPassword ? true : false;
			if (mShowPassword){
				mImgEye.setBackgroundResource(R.drawable.login_eye_icon_1);
				mETPassword.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			}else {
				mImgEye.setBackgroundResource(R.drawable.login_eye_icon_2);
				mETPassword.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			break;
		case R.id.img_eye_password2:
			mShowPassword2 = !mShowPassword2 ? true : false;
			if (mShowPassword2){
				mImgEye2.setBackgroundResource(R.drawable.login_eye_icon_1);
				mETPassword2.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			}else {
				mImgEye2.setBackgroundResource(R.drawable.login_eye_icon_2);
				mETPassword2.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			break;
		case R.id.img_clear_password2:
			mETPassword2.setText("");
			break;
		case R.id.btn_register:
			submitPassword();
			break;
		case R.id.tv_compact:
			Intent intent = new Intent(this, CompactActivity.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Validates the password locally before choosing reset or register by mType. The mismatch
	 * check runs only after the strength check passes.
	 */
	private void submitPassword() {

		String password1 = mETPassword.getText().toString();
		// matches requires the whole string to fit, so each pattern means "contains at least one"
		// of that class. For example, "Abcdefg1" passes all three, while "abcdefg1" fails the
		// uppercase test.
		boolean hasAllKinds = password1.matches(".*?[a-z]+.*?")
				&& password1.matches(".*?[\\d]+.*?")
				&& password1.matches(".*?[A-Z]+.*?");

		// Rejects passwords shorter than 8 characters, missing a character class, or containing
		// characters that Utils.isContainChinese reports.
		if (password1.length() < 8 || !hasAllKinds || Utils.isContainChinese(password1)) {
			remind("密码不合规，密码为8-20位，同时需包含大小写字母及数字", "提示");
			return;
		}
		String again = mETPassword2.getText().toString();
		if (!again.equals(password1)) {
			remind("两次密码输入不一致，请重新输入", "提示");
		} else {
			// The same validated password goes to the reset endpoint for type 1 and to
			// registration otherwise.
			if (mType == 1)
				reSet();
			else
				register();
		}

	}

}
