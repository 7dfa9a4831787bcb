/*
 * Offers two ways out of a failed login; each choice has a text and an icon wired to the same
 * listener, so tapping either opens the same next screen.
 */
package com.cydetec.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;

/**
 * 无法登录：海岸员工看登录帮助，非海岸员工用手机号找回密码
 */
public class LoginFailedActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_fail);
		initCtrl();
	}

	private void initCtrl() {
		findViewById(R.id.tv_lj).setOnClickListener(this);
		findViewById(R.id.img_lj).setOnClickListener(this);
		findViewById(R.id.tv_no_lj).setOnClickListener(this);
		findViewById(R.id.img_no_lj).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here do nothing; both views of a pair share one case, so they always lead
		// to the same screen.
		switch (v.getId()) {
		case R.id.tv_lj:
		case R.id.img_lj:
			startActivity(new Intent(this, LoginFailedLJActivity.class));
			break;
		case R.id.tv_no_lj:
		case R.id.img_no_lj:
			startActivity(new Intent(this, LoginFailNoLJActivity.class));
			break;
		}
	}
}
