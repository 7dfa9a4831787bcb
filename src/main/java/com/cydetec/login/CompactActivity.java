/*
 * Shows the static activity_compact page, whose title bar's left image acts as a back button.
 */
package com.cydetec.login;

import android.os.Bundle;
import android.view.View;

import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.view.MyTitleView;

public class CompactActivity extends BaseActivity {
    private MyTitleView mMV;                    // 标题栏
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compact);
        mMV = (MyTitleView) findViewById(R.id.mtv_compact_title);
        // The left icon delegates to onBackPressed, giving the same behaviour as the system back
        // key.
        mMV.setLeftImageListener(new MyTitleView.OnImageClickListner() {
            @Override
            public void onImageClickListner(View view) {
                CompactActivity.this.onBackPressed();
            }
        });
    }
}
