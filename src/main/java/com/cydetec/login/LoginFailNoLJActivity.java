/*
 * Runs a phone-verification screen after a failed login. The user types a phone number and the
 * picture code shown in mImgRandom, then taps the send-code text. That checks both locally, asks
 * the server whether the number is registered, confirms it in a dialog and requests an SMS code.
 * Once the server accepts the send, a 60-second countdown blocks resending, and a 4-character SMS
 * code enables the next button. That button verifies the code and opens RegisterEndActivity. Every
 * network callback posts a numbered Message to mHandler, which updates the UI and clears the
 * mWebUsing flag that allows only one request at a time.
 */
package com.cydetec.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.RandomNumber;
import com.cydetec.utils.Utils;
import com.cydetec.view.RemindDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every view registered in initCtrl is handled by the single
 * switch on the view id in onClick.
 */
public class LoginFailNoLJActivity extends BaseActivity implements View.OnClickListener {

	private EditText	mETCheck, mETRandom, mETPhone;						// 验证码输入,图形码,手机号
	private Button		mBtnNext;											// 下一步
	/**
	 * Phone number copied when the local checks pass; checkCode and the next screen use this copy,
	 * not what mETPhone holds at that moment.
	 */
	private String		mPhone;
	/**
	 * Answer for the picture on screen; it is read right after each createBitmap call so it pairs
	 * with the image just shown.
	 */
	private String		mCode;
	private TextView	mTVTime;											// 重新发送验证码剩余时间
	private ImageView	mImgRandom, mImgClearCheck, mImgClearPhone, mImgClearRandom;	// 随机图片,清除输入
	private Toast		mToast;
	/** 计时器变量 */
	private CountDownTimer	mTime;
	/**
	 * Set just before a request is sent and cleared at the start of every mHandler message; while
	 * it is true, checkPhone, sendCheckCode and checkCode do nothing, so repeated taps cannot
	 * start overlapping requests.
	 */
	private boolean			mWebUsing	= false;
	/** 倒计时总时间 */
	private int				mAllTime	= 60 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fail_nolj);
		// initView must run first, because initCtrl attaches listeners to the views that initView
		// looks up.
		initView();
		initCtrl();
	}

	private void initCtrl() {
		// Ticks once per second for mAllTime; it is started only by handler message 3, after the
		// server accepts an SMS send.
		mTime = new CountDownTimer(mAllTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The cast binds before the division, so 9400 ms becomes 9 and is shown
				// zero-padded as "09"; 60000 at most, so it fits in int.
				int seconds = (int) millisUntilFinished / 1000;
				if (seconds < 10)
					mTVTime.setText("0" + seconds + "秒后重新发送");
				else
					mTVTime.setText(seconds + "秒后重新发送");
			}

			@Override
			public void onFinish() {
				timeFinish();
			}
		};

		// All clickable views, including both back controls, are routed to onClick below.
		mBtnNext.setOnClickListener(this);
		mTVTime.setOnClickListener(this);
		mImgRandom.setOnClickListener(this);
		mImgClearPhone.setOnClickListener(this);
		mImgClearCheck.setOnClickListener(this);
		mImgClearRandom.setOnClickListener(this);

		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);

		mETCheck.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon follows the SMS-code field's content: shown while it has text,
				// hidden when it is empty.
				if (mETCheck.getText().toString().length() > 0)
					mImgClearCheck.setVisibility(View.VISIBLE);
				else
					mImgClearCheck.setVisibility(View.GONE);
				// Next becomes tappable only at exactly 4 characters; 3 or 5 characters grey it
				// out again.
				if (mETCheck.getText().toString().length() == 4) {
					mBtnNext.setBackgroundResource(R.drawable.login_register);
					mBtnNext.setClickable(true);
				} else {
					mBtnNext.setClickable(false);
					mBtnNext.setBackgroundResource(R.drawable.login_disabled_btn);
				}
			}
		});

		mETRandom.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Turning the send-code text blue at 4 picture-code characters is only a visual
				// cue; getCheck still does the real comparison.
				if (mETRandom.getText().toString().length() == 4)
					mTVTime.setTextColor(ContextCompat.getColor(LoginFailNoLJActivity.this, R.color.blue_light));
				else
					mTVTime.setTextColor(ContextCompat.getColor(LoginFailNoLJActivity.this, R.color.gray_bb));
			}
		});

		mETCheck.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the SMS-code clear icon, and regaining focus does not bring
				// it back until the text changes.
				if (!hasFocus)
					mImgClearCheck.setVisibility(View.GONE);
			}
		});

		mETPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The phone and picture-code clear icons follow focus alone, not whether the field
				// holds text.
				if (hasFocus)
					mImgClearPhone.setVisibility(View.VISIBLE);
				else
					mImgClearPhone.setVisibility(View.GONE);
			}
		});

		mETRandom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					mImgClearRandom.setVisibility(View.VISIBLE);
				else
					mImgClearRandom.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Runs when the countdown ends. It re-enables sending, clears the typed SMS code, disables
	 * next and issues a fresh picture code, so the picture must be solved again before a resend.
	 */
	protected void timeFinish() {
		mTVTime.setTextColor(ContextCompat.getColor(this, R.color.blue_light));
		mTVTime.setText("获取验证码");
		mTVTime.setClickable(true);
		mBtnNext.setClickable(false);
		mETCheck.setText("");
		mBtnNext.setBackgroundResource(R.drawable.login_disabled_btn);
		mImgRandom.setImageBitmap(RandomNumber.getInstance().createBitmap());
		mCode = RandomNumber.getInstance().getCode();
	}

	private void initView() {
		mETCheck = (EditText) findViewById(R.id.et_authcode);
		mETPhone = (EditText) findViewById(R.id.et_input_number);
		mETRandom = (EditText) findViewById(R.id.et_random);
		mTVTime = (TextView) findViewById(R.id.tv_send_code);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mImgRandom = (ImageView) findViewById(R.id.img_random);
		mImgClearCheck = (ImageView) findViewById(R.id.img_check_delete);
		mImgClearPhone = (ImageView) findViewById(R.id.img_phone_delete);
		mImgClearRandom = (ImageView) findViewById(R.id.img_random_delete);
		mETCheck.setHintTextColor(ContextCompat.getColor(this, R.color.gray_bb));
		mETRandom.setHintTextColor(ContextCompat.getColor(this, R.color.gray_bb));
		mETPhone.setHintTextColor(ContextCompat.getColor(this, R.color.gray_bb));
		// The first picture is made here, so getCheck already has an mCode to compare against on
		// the first tap.
		mImgRandom.setImageBitmap(RandomNumber.getInstance().createBitmap());
		mCode = RandomNumber.getInstance().getCode();
	}

	private void checkCode() {
		// Sends the saved mPhone and the typed code. A result of "2" posts message 7 to open the
		// next screen; any other result posts message 2 with a wrong-code text; parse or network
		// failures post -7.
		if (!mWebUsing) {
			mWebUsing = true;
			HashMap<String, String> paramsMap = new HashMap<>();
			paramsMap.put("phone", mPhone);
			paramsMap.put("code", mETCheck.getText().toString());
			HttpUtil.getJson("https://app.service.example/app/userapp/checkUserPhoneCode.html", paramsMap,
					new HttpUtil.ResultBack() {
				@Override
				public void resultSucceed(String json) {
					try {
						JSONObject jo = new JSONObject(json);
						if (jo.getString("result").equals("2"))
							mHandler.sendEmptyMessage(7);
						else {
							Message msg = mHandler.obtainMessage();
							msg.what = 2;
							Bundle bb = new Bundle();
							bb.putString("msg", "验证码错误");
							msg.setData(bb);
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = mHandler.obtainMessage();
						msg.what = -7;
						Bundle bb = new Bundle();
						bb.putString("msg", "请检查网络");
						msg.setData(bb);
						mHandler.sendMessage(msg);
					}
				}

				@Override
				public void faile(int code, String message) {
					Message msg = mHandler.obtainMessage();
					msg.what = -7;
					Bundle bb = new Bundle();
					bb.putString("msg", "请检查网络");
					msg.setData(bb);
					mHandler.sendMessage(msg);

				}
			});
		}
	}

	private void sendCheckCode() {
		// Requests the SMS for the number now in mETPhone and is reached only from the
		// confirmation dialog. A code_info.result of "1" posts message 3; any other value is shown
		// through message 2 as a too-frequent-request text.
		if (!mWebUsing) {
			mWebUsing = true;
			HashMap<String, String> paramsMap = new HashMap<>();
			paramsMap.put("phone", mETPhone.getText().toString());
			HttpUtil.getJson("https://app.service.example/app/userapp/sendPhoneCode.html", paramsMap,
					new HttpUtil.ResultBack() {
				@Override
				public void resultSucceed(String json) {
					try {
						JSONObject jo = new JSONObject(json);
						if (jo.getJSONObject("code_info").getString("result").equals("1"))
							mHandler.sendEmptyMessage(3);
						else {
							Message msg = mHandler.obtainMessage();
							msg.what = 2;
							Bundle bb = new Bundle();
							bb.putString("msg", "由于您的操作过于频繁，请24小时后重试");
							msg.setData(bb);
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = mHandler.obtainMessage();
						msg.what = -7;
						Bundle bb = new Bundle();
						bb.putString("msg", "请检查网络");
						msg.setData(bb);
						mHandler.sendMessage(msg);
					}
				}

				@Override
				public void faile(int code, String message) {
					Message msg = mHandler.obtainMessage();
					msg.what = -7;
					Bundle bb = new Bundle();
					bb.putString("msg", "请检查网络");
					msg.setData(bb);
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.img_back:
		case R.id.tv_back:
			onBackPressed();
			break;
		case R.id.img_phone_delete:
			mETPhone.setText("");
			break;
		// Sending passes through local checks first, so no request is made until both the phone
		// and the picture code pass.
		case R.id.tv_send_code:
			sendCode();
			break;
		case R.id.img_check_delete:
			mETCheck.setText("");
			break;
		case R.id.img_random_delete:
			mETRandom.setText("");
			break;
		// Tapping the picture swaps in a new one and updates mCode with it, so the old answer
		// stops matching.
		case R.id.img_random:
			mImgRandom.setImageBitmap(RandomNumber.getInstance().createBitmap());
			mCode = RandomNumber.getInstance().getCode();
			break;
		// checkCode does no length check of its own; the button is made unclickable elsewhere when
		// the SMS code is not 4 characters.
		case R.id.btn_next:
			checkCode();
			break;
		default:
			break;
		}
	}

	/** 发送验证码 */
	private void sendCode() {
		// Only a locally valid phone and picture code lead on to the server checks.
		if (getCheck())
			checkPhone();
	}

	private void checkPhone() {
		// Asks whether the number is registered. A regedit_Phone.result of "1" posts message 1,
		// which shows the send confirmation; anything else posts message 2 with an
		// unregistered-number text.
		if (!mWebUsing) {
			mWebUsing = true;
			HashMap<String, String> paramsMap = new HashMap<>();
			paramsMap.put("phone", mETPhone.getText().toString());
			HttpUtil.getJson("https://app.service.example/app/userapp/checkRegeditPhone.html", paramsMap,
					new HttpUtil.ResultBack() {
				@Override
				public void resultSucceed(String json) {
					try {
						JSONObject jo = new JSONObject(json);
						if (jo.getJSONObject("regedit_Phone").getString("result").equals("1"))
							mHandler.sendEmptyMessage(1);
						else {
							Message msg = mHandler.obtainMessage();
							msg.what = 2;
							Bundle bb = new Bundle();
							bb.putString("msg", "此手机号不是注册用户，请重新输入手机号码");
							msg.setData(bb);
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = mHandler.obtainMessage();
						msg.what = -7;
						Bundle bb = new Bundle();
						bb.putString("msg", "请检查网络");
						msg.setData(bb);
						mHandler.sendMessage(msg);
					}
				}

				@Override
				public void faile(int code, String message) {
					Message msg = mHandler.obtainMessage();
					msg.what = -7;
					Bundle bb = new Bundle();
					bb.putString("msg", "请检查网络");
					msg.setData(bb);
					mHandler.sendMessage(msg);
				}

			});
		}
	}

	/** 检查手机号和图形码 */
	private boolean getCheck() {
		String rand = mETRandom.getText().toString();
		// Fails if either the phone format check or the picture-code match fails; the match
		// ignores letter case, so the shown code typed in other case still passes.
		if (!Utils.isMobileNO(mETPhone.getText().toString()) || !mCode.equalsIgnoreCase(rand)) {
			// A valid phone means the picture code was wrong, so a new picture is issued before
			// the toast; a bad phone leaves the picture unchanged.
			if (Utils.isMobileNO(mETPhone.getText().toString())) {
				mImgRandom.setImageBitmap(RandomNumber.getInstance().createBitmap());
				mCode = RandomNumber.getInstance().getCode();
				toastCenter("图形码错误，\n请重新输入。");
			} else {
				toastCenter("手机号错误，\n请重新输入。");
			}
			return false;
		} else {
			mPhone = mETPhone.getText().toString();
			// The send-code text turns grey here; it turns blue again only when the picture-code
			// watcher fires or the countdown finishes.
			mTVTime.setTextColor(ContextCompat.getColor(this, R.color.gray_bb));

			return true;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler	mHandler	= new Handler() {
									@Override
									public void handleMessage(Message msg) {
										// Cleared before the switch, so every outcome, including
										// error cases and unlisted values, allows the next
										// request.
										mWebUsing = false;
										switch (msg.what) {
										// 错误提示
										case 2:
											// Message 2 carries its text under the "msg" key, and
											// a new picture is issued, so every failed step needs
											// the picture solved again.
											String msgContent = msg.getData().getString("msg");
											mImgRandom.setImageBitmap(RandomNumber.getInstance().createBitmap());
											mCode = RandomNumber.getInstance().getCode();
											remind(msgContent, "提示");
											break;
										// -7 covers both transport failures and responses missing
										// the expected JSON fields; the bundled text is not read,
										// and a fixed toast is shown instead.
										case -7:
											toastCenter("无法连接服务器，请检查网络 ");
											break;
										// The SMS was accepted: resending stays blocked until
										// onFinish calls timeFinish, and next is made tappable.
										case 3:
											mTime.start();
											mTVTime.setClickable(false);
											mBtnNext.setClickable(true);
											break;
										case 7:

											// Code verified: the saved mPhone and type 1 go to
											// RegisterEndActivity; this activity is not finished
											// here.
											Intent intent = new Intent(LoginFailNoLJActivity.this,
													RegisterEndActivity.class);
											intent.putExtra("phone", mPhone);
											intent.putExtra("type", 1);
											startActivity(intent);

											break;
										case 1:
											// Returns without a dialog once the activity is
											// finishing.
											if (isFinishing())
												break;
											RemindDialog mRemindDialog = new RemindDialog(LoginFailNoLJActivity.this,
													R.style.dialog, "我们将发送验证码短信到这个号码: +86"
															+ mETPhone.getText().toString(), new RemindDialog.OnCloseListener() {
														@Override
														public void onClick(Dialog dialog, boolean confirm) {
															// Only confirming sends the SMS request; cancelling
															// just closes the dialog, and mWebUsing is already
															// false, so sending can be tried again.
															if (confirm) {
																dialog.dismiss();
																sendCheckCode();
															} else {
																dialog.dismiss();
															}
														}
													});
											mRemindDialog.setmTitle("确认手机号码");
											mRemindDialog.show();
											break;
										}
									};
								};

	/** toast提示 */
	private void toastCenter(String str) {
		// A still-visible earlier toast is cancelled first, so rapid messages replace each other
		// instead of queueing.
		if (mToast != null && mToast.getView().getVisibility() == View.VISIBLE)
			mToast.cancel();
		mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);

		mToast.show();
	}

	/** 对话框 */
	private void remind(String msg, String title) {
		// Returns early on a closing activity, as message 1 does before its dialog.
		if (isFinishing())
			return;
		RemindDialog mRemindDialog = new RemindDialog(LoginFailNoLJActivity.this, R.style.dialog, msg,
				new RemindDialog.OnCloseListener() {
					@Override
					public void onClick(Dialog dialog, boolean confirm) {
						dialog.dismiss();
					}
				});
		mRemindDialog.setmTitle(title);
		// Single-button dialog: there is no cancel option, and the confirm button only dismisses
		// it.
		mRemindDialog.setHasCancel(false);
		mRemindDialog.setmSure("确定");
		mRemindDialog.show();
	}

}
