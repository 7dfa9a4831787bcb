/*
 * Shows two image buttons: one opens a fixed practice web page, and the other fetches today's exam
 * link and opens it in WebViewActivity. onClick routes the taps. For the exam, RemindUtils.isWeiBu
 * can block the tap with a dialog; otherwise httpParams requests the link and posts the result to
 * mHandler. What 7 with a non-empty "url" opens the page, what 7 without one shows a no-exam
 * toast, and -7 shows a network error. isLoading prevents double requests and is cleared on every
 * reply.
 */
package com.cydetec.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.classification.WebViewActivity;
import com.cydetec.utils.DisplayUtil;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.IntentChange;
import com.cydetec.utils.LogUtils;
import com.cydetec.utils.RemindUtils;
import com.cydetec.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mImgExam1, mImgExam2;// 练练、考考
	private Toast mToast;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(android.os.Message msg) {
			// Cleared before branching, so both success and failure let the user tap again.
			isLoading = false;
			switch (msg.what) {
			case 7:
				// A non-200 reply arrives as an empty message 7 with no bundle, so getData has no
				// "url" and it falls into this no-exam case.
				if (msg.getData().getString("url") == null
						|| msg.getData().getString("url").length() <= 0) {
					toastCenter("今天没有考试哦");
					return;
				}
				Intent intent = new Intent(ExamActivity.this, WebViewActivity.class);
				intent.putExtra("url", msg.getData().getString("url"));
				startActivity(intent);
				break;
			case -7:
				toastCenter("无法连接服务器，请检查网络 ");
				break;

			}
		};
	};
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam);
		initView();
		initCtrl();
		initParam();
	}

	private void toastCenter(String string) {
		if (mToast != null && mToast.getView().getVisibility() == View.VISIBLE)
			mToast.cancel();
		mToast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();

	}

	/**
	 * 初始化控件点击事件
	 */
	private void initCtrl() {
		findViewById(R.id.tv_exam1).setOnClickListener(this);
		findViewById(R.id.tv_exam2).setOnClickListener(this);
		findViewById(R.id.im_back).setOnClickListener(this);
		mImgExam1.setOnClickListener(this);
		mImgExam2.setOnClickListener(this);
	}

	/**
	 * 调整图片比例
	 */
	private void initParam() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImgExam1.getLayoutParams();
		// Width is the screen width minus 30dp, and height keeps a 22:13 ratio with integer
		// division; for example, 330px wide gives 330 * 13 / 22 = 195px high.
		int width = Utils.getScreenWidth(this) - DisplayUtil.dip2px(this, 30f);
		lp.width = width;
		lp.height = width * 13 / 22;
		mImgExam1.setLayoutParams(lp);

		lp = (LinearLayout.LayoutParams) mImgExam2.getLayoutParams();
		lp.width = width;
		lp.height = width * 13 / 22;
		mImgExam2.setLayoutParams(lp);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mImgExam1 = (ImageView) findViewById(R.id.img_exam_1);
		mImgExam2 = (ImageView) findViewById(R.id.img_exam_2);
	}

	/**
	 * 联网请求
	 */
	private void httpParams() {
		if (!isLoading) {
			isLoading = true;
			String url = "https://app.ljabc.com.cn/app/userapp/getDailyPXBUrl.html";
			HttpUtil.getJson(url, null, new HttpUtil.ResultBack() {

				@Override
				public void resultSucceed(String json) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject.optString("code").equals("200")) {
							Message message = mHandler.obtainMessage();
							message.what = 7;
							Bundle bundle = new Bundle();
							bundle.putString("url", jsonObject.optString("url"));
							message.setData(bundle);
							mHandler.sendMessage(message);
						} else {
							mHandler.sendEmptyMessage(7);
						}
					} catch (JSONException e) {
						LogUtils.i(getClass().getName(), e.getMessage());
						// JSON that cannot be parsed is reported the same way as a connection
						// failure.
						mHandler.sendEmptyMessage(-7);
					}
				}

				@Override
				public void faile(int code, String msg) {
					mHandler.sendEmptyMessage(-7);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			onBackPressed();
			break;
		case R.id.tv_exam1:
		case R.id.img_exam_1:
			// The three %s slots are left for IntentChange.startHTML to fill.
			IntentChange.startHTML(this, "learnedKnowledge.html?sessionId=%s&uId=%s&weibuUser=%s&isbx=0&isZSD=0&xxch123=10");
			break;
		case R.id.tv_exam2:
		case R.id.img_exam_2:
			// Checked before any request, so when it is true the dialog is shown instead of
			// fetching the exam.
			if (RemindUtils.isWeiBu()) {
				RemindUtils.remindDialog(this, -1);
				return;
			}
			httpParams();
			break;
		}
	}

}
