/*
 * Lets a logged-in phone account bind a system number and password. initView reads the phone and
 * session id from the "LJabc" preferences, and the text fields and clear/eye icons manage input.
 * The bind button opens a confirmation dialog whose confirm calls bindSystem. The HTTP callback
 * turns the server status into a message for mHandler, which clears the mWebUsing guard and then
 * shows either a reminder dialog or the success toast. On success the "weibuUser" flag is stored
 * and the page closes or opens MainActivity, depending on the type extra.
 */
package com.cydetec.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.main.MainActivity;
import com.cydetec.utils.HttpUtil;
import com.cydetec.view.RemindDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定系统号
 */
public class BindSystemActivity extends BaseActivity implements View.OnClickListener {

    private boolean mShow = false;                     // 密码是否明码显示
    private EditText mEdPassword, mEdSystemNumber;     // 密码输入框，系统号输入框
    private Button mBtnBind;                           // 绑定
    private ImageView mImgPasswordClear, mImgEye, mImgSystemClear;  // 密码清除，密码是否显示，系统号清除
    private TextView mTVPhone;                         // 账号
    private String mPhone;                             // 手机号
    private String mSession;                           // sessonId
    /**
     * Set when bindSystem sends a request and cleared when mHandler receives any message, so
     * repeated confirmations cannot start overlapping requests.
     */
    private boolean mWebUsing = false;                 // 网络正在使用
    private Toast mToast;                              // Toast
    /**
     * 处理网络请求结果
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared before the switch so every message releases the guard, including the -7 sent
            // on parse or network failure, which falls to default.
            mWebUsing = false;
            switch (msg.what){
                // 提示
                case 2:
                    // The text arrives in the message Bundle under "msg", filled in by bindSystem
                    // from the status code.
                    String remindStr = msg.getData().getString("msg");
                    remind(remindStr,"提示");
                    break;
                // 绑定成功
                case 7:
                    // Same preferences file that initView reads from; the flag is stored as the
                    // string "1", and commit writes it synchronously before navigation continues.
                    SharedPreferences sp = MyAppLication.getInstance().getSharedPreferences("LJabc", Context.MODE_PRIVATE);
                    sp.edit().putString("weibuUser","1").commit();
                    toastCenter("绑定成功");
                    // type comes from the launching intent; any other value, including the -1 used
                    // when the extra is missing, leaves the user on this page after success.
                    if (type == 2){
                        finish();
                    }else if (type == 3){
                        Intent intent = new Intent(BindSystemActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Description 显示屏幕中央的Toast
     */
    private void toastCenter(String toastStr){
        // Only a still-visible earlier toast is cancelled, so rapid calls replace the message
        // instead of queuing several toasts.
        if (mToast != null){
            if (mToast.getView().getVisibility() == View.VISIBLE){
                mToast.cancel();
            }
        }
        mToast = Toast.makeText(BindSystemActivity.this, toastStr, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER,0,0);
        mToast.show();
    }

    private int type = 0;                              // type==2 绑定成功后关闭页面，type==3 绑定成功后进入主页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_sysytem);
        // -1 is the fallback when the caller passed no "type" extra.
        type = this.getIntent().getIntExtra("type", -1);
        initView();
        initCtl();
    }

    /**
     * Description 做监听
     */
    private void initCtl() {
        findViewById(R.id.img_back).setOnClickListener(this);
        mImgPasswordClear.setOnClickListener(this);
        mImgSystemClear.setOnClickListener(this);
        mImgEye.setOnClickListener(this);
        mBtnBind.setOnClickListener(this);
        // Starts disabled. The password watcher below is the only place that enables it, so the
        // button's state depends on the password field alone; the system number field is not
        // checked here.
        mBtnBind.setClickable(false);

        mEdPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so clearing the password (for example through the clear
                // icon, which sets "") disables the button again and restores the disabled
                // background.
                if (mEdPassword.getText().toString().length() > 0){
                    // 按钮可以点击
                    mBtnBind.setClickable(true);
                    mBtnBind.setBackgroundResource(R.drawable.login_register);
                }else {
                    // 按钮不可可以点击
                    mBtnBind.setClickable(false);
                    mBtnBind.setBackgroundResource(R.drawable.login_disabled_btn);
                }
            }
        });
        mEdPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each clear icon is visible only while its own field has focus.
                if (hasFocus){
                    mImgPasswordClear.setVisibility(View.VISIBLE);
                }else {
                    mImgPasswordClear.setVisibility(View.GONE);
                }
            }
        });
        mEdSystemNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    mImgSystemClear.setVisibility(View.VISIBLE);
                }else {
                    mImgSystemClear.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Description 发送Diglog
     */
    private void remind(String message,String title){
        // Single-button reminder: the listener ignores confirm and only dismisses, and
        // setHasCancel(false) leaves no cancel choice.
        RemindDialog remindDialog = new RemindDialog(this, R.style.dialog, message, new RemindDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();

            }
        });
        remindDialog.setmTitle(title);
        remindDialog.setHasCancel(false);
        remindDialog.setmSure("确定");
        remindDialog.show();
    }

    /**
     * Description 通过ID找控件
     */
    private void initView() {
        mBtnBind = (Button) findViewById(R.id.btn_bind);
        mTVPhone = (TextView) findViewById(R.id.tv_phone);
        mEdPassword = (EditText) findViewById(R.id.et_system_password);
        mEdSystemNumber = (EditText) findViewById(R.id.et_system);
        mImgEye = (ImageView) findViewById(R.id.img_system_eye);
        mImgPasswordClear = (ImageView) findViewById(R.id.img_clear_password);
        mImgSystemClear = (ImageView) findViewById(R.id.img_system_clear);
        // The phone and session id are stored elsewhere in the app; missing entries default to
        // empty strings.
        SharedPreferences sp = MyAppLication.getInstance().getSharedPreferences("LJabc", Context.MODE_PRIVATE);
        mPhone = sp.getString("phone", "");
        mSession = sp.getString("sessionId", "");
        mTVPhone.setText("+86" + mPhone);
        mEdPassword.setHintTextColor(ContextCompat.getColor(this, R.color.gray_bb));
        mEdSystemNumber.setHintTextColor(ContextCompat.getColor(this, R.color.gray_bb));
    }

    /**
     * Description 绑定系统
     */
    private void bindSystem() {
        // A call while a request is pending does nothing; the flag is set before the request is
        // sent so the next tap is already blocked.
        if (!mWebUsing){
            mWebUsing = true;
            String webName = "/app/userapp/bangdSystemIdByPhone.html";
            String url = "https://api.example" + webName;
            // Phone and session come from preferences; password and system number are taken as
            // typed at the moment of the call.
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("phoneCode", mPhone);
            paramsMap.put("pwd", mEdPassword.getText().toString());
            paramsMap.put("sessionId", mSession);
            paramsMap.put("systemId", mEdSystemNumber.getText().toString());

            HttpUtil.getJson(url, paramsMap, new HttpUtil.ResultBack() {
                @Override
                public void resultSucceed(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // status is read as a string; getString throws JSONException when the key
                        // is absent, and that is handled like any parse failure below.
                        String status = jsonObject.getString("status");
                        String remingStr = null;
                        // "1" sends message 7; statuses "3" and "6" share the wrong-credentials
                        // text; a status with no case leaves remingStr null and nothing is posted
                        // from here.
                        switch (status){
                            // 绑定成功
                            case "1":
                                mHandler.sendEmptyMessage(7);
                                break;
                            case "3":
                                remingStr = "系统号或密码错误";
                                break;
                            case "4":
                                remingStr = "系统号已失效，请重新输入有效系统号";
                                break;
                            case "5":
                                remingStr = "系统号已有绑定手机号，请重输系统号";
                                break;
                            case "6":
                                remingStr = "系统号或密码错误";
                                break;
                            default:
                                break;
                        }
                        // Every non-null reminder goes through message 2, so the dialog is built
                        // on the handler's thread.
                        if (remingStr != null){
                            Message msg = mHandler.obtainMessage();
                            msg.what = 2;
                            Bundle data = new Bundle();
                            data.putString("msg",remingStr);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        // -7 has no case in mHandler; its only effect is resetting mWebUsing.
                        mHandler.sendEmptyMessage(-7);
                    }
                }

                @Override
                public void faile(int code, String msg) {
                    // A network failure is treated like a parse failure; code and msg are not
                    // shown to the user.
                    mHandler.sendEmptyMessage(-7);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                this.onBackPressed();
                break;
            case R.id.img_system_clear:
                mEdSystemNumber.setText("");
                break;
            case R.id.img_system_eye:
                // Each tap flips mShow. true shows the password as plain text through
                // HideReturnsTransformationMethod, and false masks it again.
                mShow = !mShow;
                if (mShow){
                    mImgEye.setBackgroundResource(R.drawable.login_eye_icon_1);
                    mEdPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    mImgEye.setBackgroundResource(R.drawable.login_eye_icon_2);
                    mEdPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.img_clear_password:
                mEdPassword.setText("");
                break;
            case R.id.btn_bind:
                // The confirmation text repeats the typed system number and the +86 phone, so the
                // user sees what will be bound before any request is sent.
                String message = "将系统号"+ mEdSystemNumber.getText().toString() + "与手机号+86" +mPhone+"绑定，登录密码更新为内网密码";
                RemindDialog remindDialog = new RemindDialog(this, R.style.dialog, message, new RemindDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        dialog.dismiss();
                        // The dialog is dismissed either way; only a confirming choice starts the
                        // request.
                        if (confirm){
                            bindSystem();
                        }
                    }
                },0);
                remindDialog.setmSure("确定");
                remindDialog.show();
                break;
            default:
                break;
        }
    }
}
