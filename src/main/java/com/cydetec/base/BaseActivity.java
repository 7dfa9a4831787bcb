package com.cydetec.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.MyAppLication;

/**
 * Base activity for this app's screens: hides the title bar, removes the window background and
 * keeps the activity on the shared app stack.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	// 将当前Activity加入堆栈
	MyAppLication.getStack().push(this);
	// 去掉窗口背景
	getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Removes this activity's own entry wherever it stands, so an activity destroyed below the top
	// leaves the stack too and no other activity's entry is removed.
	MyAppLication.getStack().remove(this);
    }
}
