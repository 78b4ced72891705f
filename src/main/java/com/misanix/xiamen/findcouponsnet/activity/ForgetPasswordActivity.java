/*
 * Password-reset screen: the user enters a phone number, requests a verification code, then
 * submits the code with a new password. After a successful reset, the returned user is stored as
 * logged in and the screen moves on. onClick validates input and sends HttpApi requests with this
 * activity as the callback, and onApiResult handles both replies. A sent code starts a 60-second
 * VerifyCodeTimer, and a successful update triggers navigation that depends on the isCheck,
 * jumpClass and data extras read in onCreate. The text watcher keeps the submit button enabled
 * only while all three fields hold non-blank text.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.bean.VerifyCodeBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.widget.Progress;

public class ForgetPasswordActivity extends BaseParentActivity implements View.OnClickListener, TextWatcher {
    private Context context;
    private String deviceId;
    private String phoneNumber;
    private static final String TAG = "LoginActivity";

    @ViewInject(R.id.btn_login)
    private Button btnLogin;

    @ViewInject(R.id.register_phone_number)
    private EditText etPhoneNumber;

    @ViewInject(R.id.register_verify_code)
    private EditText etVerifyCode;

    @ViewInject(R.id.register_get_code)
    private TextView btnVerify;

    @ViewInject(R.id.register_password)
    private EditText etPassword;

    /**
     * Set from the UPDATE_PASSWORD reply and handed to App as the current user.
     */
    private UserBean user;
    private Class jumpClass;
    private Bundle data;
    /**
     * When true, a successful reset goes back into the caller's flow (jumpClass, or just closing)
     * instead of the main screen; stays false when no extras are given.
     */
    private boolean isCheck = false;
    /**
     * Kept so onDestroy can cancel a countdown that is still running.
     */
    private VerifyCodeTimer codeTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ViewUtils.inject(this);
        context = this;
        deviceId = App.getDeviceId(context);
        // Every extra is optional: a missing "jumpClass" or "data" leaves the field null, which
        // onApiResult treats as finish-only and as no extras to forward.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            isCheck = bundle.getBoolean("isCheck");
            if (bundle.getSerializable("jumpClass") != null) {
                jumpClass = (Class) bundle.getSerializable("jumpClass");
            }
            if (bundle.getBundle("data") != null) {
                data = bundle.getBundle("data");
            }
        }
        setListenClipText(false);
        // Starts disabled because all fields are empty; updateState enables it once each one has
        // text.
        btnLogin.setEnabled(false);
        initEditTextListener();
    }

    private void initEditTextListener() {
        etPhoneNumber.addTextChangedListener(this);
        etVerifyCode.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
    }


    @OnClick({R.id.btn_cancel, R.id.register_get_code, R.id.btn_login})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.register_get_code:
                phoneNumber = etPhoneNumber.getText().toString().trim();
                if (!StringUtil.isPhone(phoneNumber)) {
                    Toast.makeText(context, "请输入合法的电话号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                Progress.show(context, "请稍候");
                // The reply arrives in onApiResult as GET_VERIFY_CODE, where the progress dialog
                // shown above is dismissed on success.
                HttpApi.getVerifyCode(this, phoneNumber, deviceId);
                break;
            case R.id.btn_login:
                phoneNumber = etPhoneNumber.getText().toString().trim();
                String verifyCode = etVerifyCode.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // Checks run in the order phone, code, password; the first failure shows its toast
                // and stops, so each tap shows at most one message.
                if (!StringUtil.isPhone(phoneNumber)) {
                    Toast.makeText(context, "请输入合法的电话号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isEmpty(verifyCode)) {
                    Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isEmpty(password)) {
                    Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                Progress.show(context, "登陆中");
                // The password update is only sent when a device id was obtained in onCreate.
                if (!StringUtil.isEmpty(deviceId)) {
                    HttpApi.updatePassword(this, phoneNumber, verifyCode, password);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onApiResult(boolean success, ApiEnum type, ReturnBean response, int requestFlag) {
        // The progress dialog is dismissed only on the success path; on failure the response goes
        // to App.showApiAlert with a fallback message for each request type.
        if (success) {
            Progress.dismiss(context);
            switch (type) {
                case GET_VERIFY_CODE:
                    VerifyCodeBean verifyCodeBean = (VerifyCodeBean) response.getData();
                    // A null payload counts as no code sent, so the button stays clickable and no
                    // countdown starts.
                    if (verifyCodeBean == null) {
                        return;
                    }
                    //绑定验证码计时器，每隔一秒变换按钮text计数
                    setBtnEnable(false);
                    // 60,000 ms in 1,000 ms steps: the label counts down about once a second for a
                    // minute before onFinish re-enables the button.
                    codeTimer = new VerifyCodeTimer(60 * 1000, 1000);
                    codeTimer.start();
                    break;
                case UPDATE_PASSWORD:
                    user = (UserBean) response.getData();
                    // The user is saved and flagged as logged in before any navigation, so the
                    // next screen already sees the session.
                    App.setUser(context, user);
                    App.setUserLogin(context, true);
                    if (isCheck) {
                        // 跳转某页面
                        if (jumpClass == null) {
                            finish();
                        } else {
                            // The caller's bundle is forwarded unchanged, so the target screen
                            // gets the same extras it would have received if opened directly.
                            Intent intent = new Intent(this, jumpClass);
                            if (data != null) {
                                intent.putExtras(data);
                            }
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        jump();
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case GET_VERIFY_CODE:
                    App.showApiAlert(context, response, "获取验证码失败");
                    break;
                case UPDATE_PASSWORD:
                    App.showApiAlert(context, response, "登陆失败");
                    break;
                default:
                    break;
            }
        }
    }

    //跳转到主页
    private void jump() {
        IntentUtil.getInstance().jumpOther(this, MainActivity.class, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown touches this screen's button, so it ends with the screen.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

    //验证码倒计时
    public class VerifyCodeTimer extends CountDownTimer {
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45,300 ms left shows as "45S".
            btnVerify.setText(millisUntilFinished / 1000 + "S");
        }
        @Override
        public void onFinish() {
            // Clickability and styling are restored before the label is reset, so a new code can
            // be requested.
            setBtnEnable(true);
            btnVerify.setText("验证");
        }
    }

    //设置验证码按钮是否可点击的样式
    private void setBtnEnable(boolean enable) {
        // Clickability is switched together with the background and text colour, so the button's
        // look matches whether it accepts taps; setClickable(false) is what blocks repeat code
        // requests during the countdown.
        if (enable) {
            btnVerify.setClickable(true);
            btnVerify.setBackgroundResource(R.drawable.bg_round_main_small);
            btnVerify.setTextColor(getResources().getColor(R.color.main_text_color));
        } else {
            btnVerify.setClickable(false);
            btnVerify.setBackgroundResource(R.drawable.bg_round_grey);
            btnVerify.setTextColor(getResources().getColor(R.color.text_grey));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // All three fields report here after every edit, so the submit button tracks the current
        // contents of each of them.
        updateState();
    }

    private void updateState() {
        String phone=etPhoneNumber.getText().toString().trim();
        String code=etVerifyCode.getText().toString().trim();
        String password=etPassword.getText().toString().trim();
        // Trimmed values are tested, so a field holding only spaces counts as empty and keeps the
        // button disabled.
        if (StringUtil.isEmpty(phone)||StringUtil.isEmpty(code)||StringUtil.isEmpty(password)){
            btnLogin.setEnabled(false);
        }else{
            btnLogin.setEnabled(true);
        }
    }
}
