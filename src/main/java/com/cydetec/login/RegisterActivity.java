/*
 * First step of phone registration: the user types a phone number and the text shown in a
 * generated image code, and the confirm button checks both locally before asking the server
 * whether the number is free. If it is free, a dialog asks the user to confirm the number, then
 * the server is asked to send an SMS code, and on success RegisterEndActivity opens with the phone
 * and type 0. Network callbacks never touch views; they post numbered messages to mHandler, which
 * updates the UI on the main thread. mRandom must always match the bitmap in mImgRandom, so every
 * redraw reads getCode() right after createBitmap().
 */
package com.cydetec.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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

@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity implements
		View.OnFocusChangeListener, View.OnClickListener {

	private EditText mETPhone;
	private EditText mETRandom;

	private ImageView mImgBack;
	private ImageView mImgRandom;
	private ImageView mImgPhoneDel;
	private ImageView mImgRanDel;

	private Button mBtn;

	/**
	 * Expected image-code text. checkET compares it with the user's input, ignoring case.
	 */
	private String mRandom;

	/**
	 * Last toast shown. It is kept so a new message can cancel a visible one instead of waiting
	 * behind it.
	 */
	private Toast mToast;

	// guards against starting a second phone check while one is pending
	private boolean mWebUsing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		initCtrl();
	}

	private void toastCenter(String content) {

		if (mToast != null) {
			if (mToast.getView().getVisibility() == View.VISIBLE) {
				mToast.cancel();
			}
		}
		mToast = Toast.makeText(RegisterActivity.this, content,
				Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	/**
	 * Message codes: 1 means the number is free, so the confirm dialog is shown. 2 means the
	 * server refused, so the image code is refreshed and the text in "msg" is shown. 3 means the
	 * code field changed. -7 means a network or JSON failure. 7 means the SMS was sent, so the
	 * next screen opens.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message clears the busy flag, whatever its what value is.
			mWebUsing = false;
			switch (msg.what) {
			case 1:// 验证码弹框
				// The reply can arrive after the user has left. Showing a dialog on a finishing
				// activity can fail, so nothing is shown then.
				if (isFinishing()) {
					break;
				}
				RemindDialog remindDialog = new RemindDialog(
						RegisterActivity.this,
						R.style.dialog,
						"我们将发送验证码短信到这个号码: +86"
								+ mETPhone.getText().toString(),
						new RemindDialog.OnCloseListener() {

							@Override
							public void onClick(Dialog dialog, boolean choose) {
								// Only the confirm choice triggers the SMS request. Cancelling
								// leaves the user on this screen with the number unchanged.
								if (choose) {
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
				String error_msg = msg.getData().getString("msg");
				// A new image code is drawn after any server refusal, so the user must type it
				// again before retrying.
				mImgRandom.setImageBitmap(RandomNumber.getInstance()
						.createBitmap());
				mRandom = RandomNumber.getInstance().getCode();
				remind(error_msg, "提示");
				break;
			case 3:
				// The four-character rule matches checkET. Only the background changes here; the
				// button stays clickable either way.
				if (mETRandom.getText().toString().length() == 4) {
					mBtn.setBackgroundResource(R.drawable.login_register);
				} else {
					mBtn.setBackgroundResource(R.drawable.login_disabled_btn);
				}
				break;
			case -7:
				// The "msg" text sent with -7 is not read; this toast always uses fixed text.
				toastCenter("无法连接服务器，请检查网络 ");
				break;

			case 7:
				Intent intent = new Intent(RegisterActivity.this,
						RegisterEndActivity.class);
				intent.putExtra("phone", mETPhone.getText().toString());
				intent.putExtra("type", 0);
				startActivity(intent);
				break;
			}
		}

	};

	/**
	 * Shows a one-button alert whose only action closes it.
	 */
	private void remind(String content, String title) {
		if (isFinishing()) {
			return;
		}
		RemindDialog remindDialog = new RemindDialog(RegisterActivity.this,
				R.style.dialog, content, new RemindDialog.OnCloseListener() {
					@Override
					public void onClick(Dialog dialog, boolean ischoose) {
						dialog.dismiss();
					}
				});
		remindDialog.setmTitle(title);
		remindDialog.setHasCancel(false);
		remindDialog.setmSure("确定");
		remindDialog.show();
	}

	/**
	 * Does nothing while an earlier check is still pending.
	 */
	private void checkPhone() {
		if (!mWebUsing) {
			mWebUsing = true;
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("phone", mETPhone.getText().toString());
			HttpUtil.getJson("https://app.example/app/userapp/checkRegeditPhone.html",
					paramsMap, new HttpUtil.ResultBack() {

						@Override
						public void resultSucceed(String json) {
							try {
								// The reply must hold a "regedit_Phone" object whose "result" is
								// "0" when the number is free. Any other value counts as already
								// registered. A missing key throws and is reported as code -7.
								JSONObject result = new JSONObject(json)
										.getJSONObject("regedit_Phone");
								String readResult = result.getString("result");
								if (readResult.equals("0")) {
									mHandler.sendEmptyMessage(1);
								} else {
									Message msg = mHandler.obtainMessage();
									msg.what = 2;
									Bundle data = new Bundle();
									data.putString("msg", "手机号码已被注册，请输入未被注册的手机号码");
									msg.setData(data);
									mHandler.sendMessage(msg);
								}
							} catch (JSONException e) {
								Message msg = mHandler.obtainMessage();
								msg.what = -7;
								Bundle data = new Bundle();
								data.putString("msg", "请检查网络");
								msg.setData(data);
								mHandler.sendMessage(msg);
							}
						}

						@Override
						public void faile(int code, String e) {
							Message msg = mHandler.obtainMessage();
							msg.what = -7;
							Bundle data = new Bundle();
							data.putString("msg", "请检查网络");
							msg.setData(data);
							mHandler.sendMessage(msg);
						}
					});

		}
	}

	/**
	 * This request is not covered by mWebUsing and is started only from the confirm dialog.
	 */
	private void sendCheckCode() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("phone", mETPhone.getText().toString());
		HttpUtil.getJson("https://app.example/app/userapp/sendPhoneCode.html",
				paramsMap, new HttpUtil.ResultBack() {

					@Override
					public void resultSucceed(String json) {
						try {
							// The reply must hold a "code_info" object. A "result" of "1" means
							// the SMS was sent. Anything else is reported with the too-frequent
							// text through code 2.
							JSONObject result = new JSONObject(json)
									.getJSONObject("code_info");

							String readResult = result.getString("result");
							if (readResult.equals("1")) {
								mHandler.sendEmptyMessage(7);

							} else {
								Message msg = mHandler.obtainMessage();
								msg.what = 2;
								Bundle data = new Bundle();
								data.putString("msg", "由于您的操作过于频繁，请24小时后重试");
								msg.setData(data);
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Message msg = mHandler.obtainMessage();
							msg.what = -7;
							Bundle data = new Bundle();
							data.putString("msg", "请检查网络");
							msg.setData(data);
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void faile(int code, String e) {
						Message msg = mHandler.obtainMessage();
						msg.what = -7;
						Bundle data = new Bundle();
						data.putString("msg", "请检查网络");
						msg.setData(data);
						mHandler.sendMessage(msg);
					}
				});
	}

	private void initCtrl() {
		mETRandom.setOnFocusChangeListener(this);
		mETPhone.setOnFocusChangeListener(this);
		mETRandom.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit posts a message rather than changing the button directly, so the
				// background change always runs through mHandler.
				mHandler.sendEmptyMessage(3);
			}
		});
		mImgRandom.setOnClickListener(this);
		mImgBack.setOnClickListener(this);
		mImgPhoneDel.setOnClickListener(this);
		mImgRanDel.setOnClickListener(this);
		mBtn.setOnClickListener(this);
	}

	private void initView() {
		mETPhone = (EditText) findViewById(R.id.et_input_number);
		mETRandom = (EditText) findViewById(R.id.et_random);

		mImgBack = (ImageView) findViewById(R.id.img_back);
		mImgRandom = (ImageView) findViewById(R.id.img_random);
		mImgPhoneDel = (ImageView) findViewById(R.id.img_phone_delete);
		mImgRanDel = (ImageView) findViewById(R.id.img_random_delete);

		mETRandom.setHintTextColor(ContextCompat.getColor(this,R.color.gray_bb));
		mETPhone.setHintTextColor(ContextCompat.getColor(this,R.color.gray_bb));

		// The bitmap is created before getCode() is read, so mRandom holds the code just drawn.
		mImgRandom.setImageBitmap(RandomNumber.getInstance().createBitmap());
		mRandom = RandomNumber.getInstance().getCode();

		mBtn = (Button) findViewById(R.id.btn_sure);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each field's delete icon is visible only while that field has focus. Focus changes on
		// other views are ignored.
		View imgDel = null;
		switch (v.getId()) {
		case R.id.et_input_number:
			imgDel = mImgPhoneDel;
			break;
		case R.id.et_random:
			imgDel = mImgRanDel;
			break;
		}
		if (imgDel != null) {
			if (!hasFocus) {
				imgDel.setVisibility(View.GONE);
			} else {
				imgDel.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.img_phone_delete:
			mETPhone.setText("");
			break;
		case R.id.img_random_delete:
			mETRandom.setText("");
			break;
		case R.id.img_random:
			// Tapping the image draws a fresh code and replaces the expected text.
			mImgRandom.setImageBitmap(RandomNumber.getInstance().createBitmap());
			mRandom = RandomNumber.getInstance().getCode();
			break;
		case R.id.btn_sure:
			checkET();
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A new code is drawn whenever the screen comes back into view, for example on return from
		// RegisterEndActivity, so an old code cannot be reused.
		mImgRandom.setImageBitmap(RandomNumber.getInstance().createBitmap());
		mRandom = RandomNumber.getInstance().getCode();
	}

	/**
	 * Nothing happens unless exactly four characters are entered. Example: if the image reads
	 * "aB3k" and the user types "AB3K", the code matches. If the code is wrong, only the code
	 * error is shown, even when the phone is also invalid, and a new code is drawn in either
	 * failure case.
	 */
	private void checkET() {
		if (mETRandom.getText().toString().length() == 4) {
			String phone = mETPhone.getText().toString();
			boolean ran = mRandom.equalsIgnoreCase(mETRandom.getText()
					.toString());
			if (Utils.isMobileNO(phone) && ran) {
				checkPhone();
			} else {
				mImgRandom
						.setImageBitmap(RandomNumber.getInstance().createBitmap());
				mRandom = RandomNumber.getInstance().getCode();
				if (!ran) {
					remind("请输入正确的图形码", "提示");
				} else {
					remind("请输入正确的手机号码", "提示");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// RandomNumber is reached through getInstance, so it outlives this activity. setNull is
		// called on it once this screen is destroyed.
		RandomNumber.getInstance().setNull();
	}
}
