/*
 * Shows the credit rules layout, with the title bar's left image acting as back.
 */
package com.cydetec.myfunction.credit;

import android.os.Bundle;
import android.view.View;

import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.view.MyTitleView;

public class CreditRuleActivity extends BaseActivity {
	private MyTitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creditrule);
		initView();
		initCtrl();
	}

	private void initCtrl() {
		// Routes the title's left image click to onBackPressed, so it behaves like the back key.
		titleView.setLeftImageListener(new MyTitleView.OnImageClickListner() {

			@Override
			public void onImageClickListner(View view) {
				onBackPressed();
			}
		});
	}

	private void initView() {
		titleView = (MyTitleView) findViewById(R.id.titleview);
	}
}
