/*
 * Shows a fixed login-failed screen whose only action is the title bar's left image, which goes
 * back; initView must run before initCtrl because the listener is attached to the title view that
 * initView finds.
 */
package com.cydetec.login;

import android.os.Bundle;
import android.view.View;

import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.view.MyTitleView;

public class LoginFailedLJActivity extends BaseActivity {

	private MyTitleView	mTV_Title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_failed);
		initView();
		initCtrl();
	}

	private void initCtrl() {
		mTV_Title.setLeftImageListener(new MyTitleView.OnImageClickListner() {
			@Override
			public void onImageClickListner(View view) {
				onBackPressed();
			}
		});
	}

	private void initView() {
		mTV_Title = (MyTitleView) findViewById(R.id.titleview);
	}
}
