/*
 * Shows a full-screen splash image, then after one second opens one of three screens chosen from
 * two flags in the "LJabc" preferences. onCreate posts goToIntent to the decor view, goToIntent
 * sends a delayed message code to mhandler, and the handler maps that code to an activity, starts
 * it and finishes the splash.
 */
package com.cydetec.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.main.MainActivity;

public class WaitingActivity extends BaseActivity {
	/**
	 * Delay in milliseconds before the routing message reaches the handler.
	 */
	private int time = 1000;

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			// Code 1 opens LandingActivity, 2 opens GuideActivity and 3 opens MainActivity.
			switch (msg.what) {
			case 1:
				intent.setClass(WaitingActivity.this, LandingActivity.class);
				break;
			case 2:
				intent.setClass(WaitingActivity.this, GuideActivity.class);
				break;
			case 3:
				intent.setClass(WaitingActivity.this, MainActivity.class);
				break;
			}
			startActivity(intent);
			// Finishing takes the splash off the back stack, so Back from the next screen does not
			// return here.
			finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setImageResource(R.drawable.landing);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(imageView);
		this.getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				goToIntent();
			}
		});
	}

	private void goToIntent() {
		SharedPreferences sp = MyAppLication.getInstance().getSharedPreferences(
				"LJabc", MODE_PRIVATE);
		// Defaults to true, so a first launch with nothing stored goes to the guide; the flag is
		// then written false so later launches skip the guide.
		boolean isFirst = sp.getBoolean("isFirst", true);
		if (isFirst) {
			mhandler.sendEmptyMessageDelayed(2, time);
			sp.edit().putBoolean("isFirst", false).commit();
			return;
		} else {
			// islanding defaults to false, which routes to LandingActivity (code 1); true routes
			// to MainActivity (code 3).
			boolean isLanding = sp.getBoolean("islanding", false);
			if (!isLanding) {
				mhandler.sendEmptyMessageDelayed(1, time);
				return;
			} else {
				mhandler.sendEmptyMessageDelayed(3, time);
				return;
			}

		}

	}
}
