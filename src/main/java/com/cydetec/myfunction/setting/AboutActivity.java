package com.cydetec.myfunction.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;

/**
 * 关于优课微校：介绍和当前版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.app_version)).setText("版本：" + MyAppLication.getInstance().getAppVersionName());
	}
}
