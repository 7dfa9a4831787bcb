/*
 * Builds the about screen: the title bar's left image leads back, and a text view shows the
 * version name supplied by MyAppLication.
 */
package com.cydetec.myfunction.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.view.MyTitleView;

/**
 * 关于优课微校：介绍和当前版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((MyTitleView) findViewById(R.id.about_title)).setLeftImageListener(new MyTitleView.OnImageClickListner() {
			@Override
			public void onImageClickListner(View view) {
				// Behaves the same as the back key, so leaving this screen follows the normal back
				// behaviour.
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.app_version)).setText("版本：" + MyAppLication.getInstance().getAppVersionName());
	}
}
