/*
 * Screen that binds a phone number to an account in three server steps: check that the number may
 * be bound, send and verify a 4-digit code, then submit the binding. Each HTTP callback only posts
 * a message to mHandler, and the handler starts the next step: what 1 sends the code and starts a
 * 60-second countdown, 3 submits the binding, 7 shows a success toast, and -7 toasts the Bundle's
 * "msg" string. After a successful binding, the login state is written to SharedPreferences and
 * MainActivity is started.
 */
package com.cydetec.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.main.MainActivity;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.Utils;
import com.cydetec.view.MyTitleView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity {

    private MyTitleView myTitleView;
    private TextView check_text;
    private EditText mPhone, check_msg;
    /**
     * The countdown length in milliseconds; the "60s" label set in handler case 1 must match it.
     */
    private int allTime = 60 * 1000;
    private TextView btn;
    /**
     * Created in initCtrl and started only from handler case 1, so initCtrl must run before any
     * message arrives.
     */
    private CountDownTimer time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // initView must come first, because initCtrl attaches listeners to the views it looks up.
        initView();
        initCtrl();

    }

    //自定义的Toast
    private void toastCenter(String s) {
        Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void initCtrl() {
        //自定义的倒计时设置
        time = new CountDownTimer(allTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division; for example, 59 400 ms becomes 59, which
                // shows as 59 s.
                check_text.setText("重新获取（" + (int) millisUntilFinished / 1000 + "s）");
            }

            @Override
            public void onFinish() {
                // Undoes handler case 1: restores the color and label and makes the link clickable
                // again.
                check_text.setTextColor(ContextCompat.getColor(BindPhoneActivity.this, R.color.main_color));
                check_text.setText("获取验证码");
                check_text.setClickable(true);
            }
        };


        //返回键的点击事件
        myTitleView.setLeftImageListener(new MyTitleView.OnImageClickListner() {
            @Override
            public void onImageClickListner(View view) {
                onBackPressed();

            }
        });
        //绑定按钮的点击事件
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a code of exactly four characters is sent for checking; any other length
                // just shows a toast.
                if (check_msg.getText().toString().length() == 4)
                    checkCode();
                else
                    toastCenter("请输入四位验证码");
            }
        });
        //获取验证码的点击事件
        check_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is checked with the server only when Utils.isMobileNO accepts the
                // typed text.
                if (Utils.isMobileNO(mPhone.getText().toString())) {
                    checkPhone();//检查手机号是否可以绑定
                } else
                    toastCenter("请输入正确定手机号");


            }
        });
    }

    /**
     * 检查手机号是否可以绑定
     */
    private void checkPhone() {
        final HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("phone", mPhone.getText().toString());
        HttpUtil.getJson("https://app.example/app/userapp/checkRegeditPhone.html", paramsMap, new HttpUtil.ResultBack() {
            @Override
            public void resultSucceed(String json) {
                try {
                    // Under "regedit_Phone", a result of "0" means the number may be bound and
                    // leads to what 1. Any other result toasts the server's own "msg".
                    JSONObject jsonObject = new JSONObject(json).getJSONObject("regedit_Phone");
                    if (jsonObject.getString("result").equals("0")) {
                        mHandler.sendEmptyMessage(1);
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = -7;
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", jsonObject.getString("msg"));
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    // A malformed response shows the same generic network message as an HTTP
                    // failure.
                    Message msg = mHandler.obtainMessage();
                    msg.what = -7;
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", "请检查网络");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void faile(int i, String s) {
                Message msg = mHandler.obtainMessage();
                msg.what = -7;
                Bundle bundle = new Bundle();
                bundle.putString("msg", "请检查网络");
                msg.setData(bundle);
                mHandler.sendMessage(msg);

            }
        });


    }

    /**
     * 检查验证码
     */
    private void checkCode() {
        final HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("phone", mPhone.getText().toString());
        paramsMap.put("code", check_msg.getText().toString());
        HttpUtil.getJson("https://app.example/app/userapp/checkUserPhoneCode.html", paramsMap, new HttpUtil.ResultBack() {
            @Override
            public void resultSucceed(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Here "result" is read from the top level, not from a nested object, and "2"
                    // means the code matched. That sends what 3, which submits the binding.
                    if (jsonObject.getString("result").equals("2")) {
                        mHandler.sendEmptyMessage(3);
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = -7;
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", jsonObject.getString("msg"));
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = -7;
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", "请检查网络");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void faile(int i, String s) {
                Message msg = mHandler.obtainMessage();
                msg.what = -7;
                Bundle bundle = new Bundle();
                bundle.putString("msg", "请检查网络");
                msg.setData(bundle);
                mHandler.sendMessage(msg);

            }
        });

    }

    /**
     * 发送手机验证码
     */
    private void sendCheckCode() {
        final HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("phone", mPhone.getText().toString());
        HttpUtil.getJson("https://app.example/app/userapp/sendPhoneCode.html", paramsMap, new HttpUtil.ResultBack() {
            @Override
            public void resultSucceed(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json).getJSONObject("code_info");
                    // A result of "1" sends what 2. mHandler has no case for 2, so a successful
                    // send has no further effect beyond the countdown already started in case 1.
                    if (jsonObject.getString("result").equals("1")) {
                        mHandler.sendEmptyMessage(2);
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = -7;
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", jsonObject.getString("msg"));
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = -7;
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", "请检查网络");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);

                }
            }

            @Override
            public void faile(int i, String s) {
                Message msg = mHandler.obtainMessage();
                msg.what = -7;
                Bundle bundle = new Bundle();
                bundle.putString("msg", "请检查网络");
                msg.setData(bundle);
                mHandler.sendMessage(msg);

            }
        });
    }
    //绑定手机
    private void bindPhone() {
        final HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("phone", mPhone.getText().toString());
        // The session id comes from the Intent that launched this screen, not from stored
        // preferences.
        paramsMap.put("sessionId", getIntent().getStringExtra("sessionId"));
        HttpUtil.getJson("https://app.example/app/userapp/submitBangdingPhone.html", paramsMap, new HttpUtil.ResultBack() {
            @Override
            public void resultSucceed(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("result").equals("1")) {
                        // The success toast is posted before the preferences are written. If
                        // "sessionId" is absent below, getString throws, the catch also posts a -7
                        // toast, and nothing is saved.
                        mHandler.sendEmptyMessage(7);
                        //绑定成功后的跳转

                        SharedPreferences sp = MyAppLication.getInstance().getSharedPreferences("LJabc", MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        // The saved phone comes from the launching Intent's "number" extra, not
                        // from the typed field. The session id comes from this response.
                        edit.putBoolean("islanding", true);
                        edit.putString("phone", getIntent().getStringExtra("number"));
                        edit.putString("sessionId", jsonObject.getString("sessionId"));
                        edit.putString("weibuUser", "1");
                        // commit writes synchronously, so MainActivity can read the new login
                        // state as soon as it starts.
                        edit.commit();
                        Intent intent = new Intent(BindPhoneActivity.this, MainActivity.class);
                        // finish() is not called, so this screen stays on the back stack under
                        // MainActivity.
                        startActivity(intent);

                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = -7;
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", jsonObject.getString("msg"));
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = -7;
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", "请检查网络");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void faile(int i, String s) {
                Message msg = mHandler.obtainMessage();
                msg.what = -7;
                Bundle bundle = new Bundle();
                bundle.putString("msg", "请检查网络");
                msg.setData(bundle);
                mHandler.sendMessage(msg);

            }
        });

    }

    /**
     * Created during construction on the main thread, so handleMessage runs there. All view
     * updates go through it, whatever thread the HTTP callbacks run on.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //请求验证码
                    sendCheckCode();
                    // The countdown is started before the link is disabled. The link stays
                    // unclickable until onFinish, which blocks repeat code requests for 60
                    // seconds.
                    time.start();
                    check_text.setTextColor(ContextCompat.getColor(BindPhoneActivity.this, R.color.gray_bb));
                    check_text.setText("重新获取（60s）");
                    check_text.setClickable(false);
                    break;
                case -7:
                    // Every -7 sender in this class puts a "msg" string in the Bundle; a message
                    // without one would toast a null string.
                    toastCenter(msg.getData().getString("msg"));
                    break;
                case 3:
                    //发送绑定请求
                    bindPhone();
                    break;
                case 7:
                    //绑定成功
                    toastCenter("绑定成功");
                    break;

            }

        }
    };


    private void initView() {
        myTitleView = (MyTitleView) findViewById(R.id.bind_title);

        check_text = (TextView) findViewById(R.id.check_btn);

        mPhone = (EditText) findViewById(R.id.phone_number);

        check_msg = (EditText) findViewById(R.id.check_message);

        btn = (TextView) findViewById(R.id.bind_phone);

        // Both input hints use the same gray as the disabled get-code link.
        check_msg.setHintTextColor(ContextCompat.getColor(BindPhoneActivity.this, R.color.gray_bb));
        mPhone.setHintTextColor(ContextCompat.getColor(BindPhoneActivity.this, R.color.gray_bb));


    }
}
