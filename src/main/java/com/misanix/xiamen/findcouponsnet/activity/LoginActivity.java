/*
 * Switches one screen between a login form and a register form, with a verify-code button locked
 * for 60 seconds after each code is sent. Each submit trims and checks its inputs, shows progress
 * and calls HttpApi. onApiResult stores the returned user and login flag in App, then either
 * returns to the caller when isCheck is set, first opening jumpClass with data if given, or goes
 * to the main screen. A text watcher enables the visible form's button only when all its fields
 * are non-blank. The forgot-password link forwards isCheck, jumpClass and data so that flow can
 * end the same way.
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
import android.widget.LinearLayout;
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

/**
 * 登录界面，登录、注册
 */

public class LoginActivity extends BaseParentActivity implements View.OnClickListener, TextWatcher {

	private static final String TAG = "LoginActivity";

	@ViewInject(R.id.text_login)
	private TextView textLogin;
	@ViewInject(R.id.text_register)
	private TextView textRegister;
	@ViewInject(R.id.register_get_code)
	private TextView btnVerify;
	@ViewInject(R.id.btn_login)
	private Button btnLogin;
	@ViewInject(R.id.btn_register)
	private Button btnRegister;
	@ViewInject(R.id.layout_login)
	private LinearLayout loginLayout;
	@ViewInject(R.id.layout_register)
	private LinearLayout registerLayout;
	@ViewInject(R.id.login_phone_number)
	private EditText etLoginNumber;
	@ViewInject(R.id.login_password)
	private EditText etLoginPassword;
	@ViewInject(R.id.register_phone_number)
	private EditText etRegisterNumber;
	@ViewInject(R.id.register_invite_code)
	private EditText etInviteCode;
	@ViewInject(R.id.register_verify_code)
	private EditText etVerifyCode;
	@ViewInject(R.id.register_password)
	private EditText etRegisterPassword;

	private Context context;

	private UserBean user;

	private String deviceId;
	private String phoneNumber;
	private String password;
	private String verifyCode;
	private String inviteCode;

	/**
	 * Form ids for setLayout and updateState, not the ApiEnum cases of the same names matched in
	 * onApiResult.
	 */
	private final int LOGIN = 1;
	private final int REGISTER = 2;

	/**
	 * Set only by setLayout; updateState checks only the form named here.
	 */
	private int layoutType;

	/**
	 * Taken from the caller; true means going back to the caller after success instead of opening
	 * the main screen.
	 */
	private boolean isCheck = false;
	/** 跳转页面 **/
	private Class jumpClass;
	/** 传递数据 **/
	private Bundle data;
	/**
	 * A new timer is made on each successful code request and cancelled in onDestroy.
	 */
	private VerifyCodeTimer codeTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		context = this;
		deviceId = App.getDeviceId(context);
		Bundle bundle = getIntent().getExtras();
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
		initEditTextListener();
		setLayout(LOGIN);
		// Both buttons start disabled because every field starts empty; only a text change runs
		// updateState to enable them.
		btnLogin.setEnabled(false);
		btnRegister.setEnabled(false);
	}

	private void initEditTextListener() {
		etLoginNumber.addTextChangedListener(this);
		etLoginPassword.addTextChangedListener(this);
		etRegisterNumber.addTextChangedListener(this);
		etInviteCode.addTextChangedListener(this);
		etVerifyCode.addTextChangedListener(this);
		etRegisterPassword.addTextChangedListener(this);
	}

	@Override
	@OnClick({R.id.btn_cancel, R.id.text_login, R.id.text_register, R.id.btn_login, R.id.register_get_code, R.id.btn_register, R.id.login_forget_password})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				finish();
				break;

			case R.id.text_login:
				setLayout(LOGIN);
				break;

			case R.id.text_register:
				setLayout(REGISTER);
				break;

			case R.id.btn_login:
				// Checks run in order, and the first that fails shows a toast and returns without
				// any request.
				phoneNumber = etLoginNumber.getText().toString().trim();
				password = etLoginPassword.getText().toString().trim();
				if (!StringUtil.isPhone(phoneNumber)) {
					Toast.makeText(context, "请输入合法的电话号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtil.isEmpty(password)) {
					Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				Progress.show(context, "登陆中");
				HttpApi.login(this, phoneNumber, password, deviceId);
				break;

			case R.id.btn_register:
				// Register needs a valid phone plus non-blank invite code, verify code and
				// password, checked in that order.
				phoneNumber = etRegisterNumber.getText().toString().trim();
				inviteCode = etInviteCode.getText().toString().trim();
				verifyCode = etVerifyCode.getText().toString().trim();
				password = etRegisterPassword.getText().toString().trim();
				if (!StringUtil.isPhone(phoneNumber)) {
					Toast.makeText(context, "请输入合法的电话号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtil.isEmpty(inviteCode)) {
					Toast.makeText(context, "请输入邀请码", Toast.LENGTH_SHORT).show();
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
				Progress.show(context, "注册中");
				HttpApi.register(this, phoneNumber, verifyCode, inviteCode, password, deviceId);
				break;

			// Only the phone is checked; the button is locked by setBtnEnable(false) only after
			// the server answers with a code.
			case R.id.register_get_code:
				phoneNumber = etRegisterNumber.getText().toString().trim();
				if (!StringUtil.isPhone(phoneNumber)) {
					Toast.makeText(context, "请输入合法的电话号码", Toast.LENGTH_SHORT).show();
					return;
				}
				Progress.show(context, "请稍候");
				HttpApi.getVerifyCode(this, phoneNumber, deviceId);
				break;

			case R.id.login_forget_password:
				// Forwards the return target so that finishing the forgot-password flow can return
				// the same way a login here would.
				Bundle bundle = new Bundle();
				bundle.putBoolean("isCheck", isCheck);
				if (jumpClass != null) {
					bundle.putSerializable("jumpClass", jumpClass);
				}
				if (data != null) {
					bundle.putBundle("data", data);
				}
				IntentUtil.getInstance().jumpDetail(context, ForgetPasswordActivity.class, bundle, true);
				break;
		}
	}

	@Override
	public void onApiResult(boolean success, ApiEnum api, ReturnBean bean, int code) {
		if (success) {
			// Progress is dismissed on every success, before the cases are handled.
			Progress.dismiss(context);
			switch (api) {
				case LOGIN:
				case REGISTER:
					// Login and register both return a user, so they share the same storing and
					// navigation steps.
					user = (UserBean) bean.getData();
					App.setUser(context, user);
					App.setUserLogin(context, true);
					// ListActivity, for example, passes isCheck true and no jumpClass, so this
					// screen only finishes and returns there.
					if (isCheck) {
						if (jumpClass != null) {
							Intent intent = new Intent(this, jumpClass);
							if (data != null) {
								intent.putExtras(data);
							}
							startActivity(intent);
						}
						finish();
					} else jump();
					break;

				case GET_VERIFY_CODE:
					VerifyCodeBean verifyCodeBean = (VerifyCodeBean) bean.getData();
					// A null payload returns before the lockout, leaving the code button usable.
					if (verifyCodeBean == null) return;
					setBtnEnable(false);
					// 60,000 ms in 1,000 ms ticks; onTick shows whole seconds, so 59,999 ms left
					// shows "59S".
					codeTimer = new VerifyCodeTimer(60 * 1000, 1000);
					codeTimer.start();
					break;
			}
		} else {
			// Only login and register failures raise an alert; a failed code request only takes
			// the progress down.
			switch (api) {
				case GET_VERIFY_CODE:
					Progress.dismiss(context);
					break;
				case LOGIN:
				case REGISTER:
					App.showApiAlert(context, bean, "登陆失败");
					break;
			}
		}
	}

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

	/**
	 * Highlights the chosen label and shows only its form; button states stay as the last edit
	 * left them, since updateState is not called here.
	 */
	private void setLayout(int type) {
		layoutType = type;
		switch (type) {
			case LOGIN:
				textLogin.setTextColor(getResources().getColor(R.color.main_theme_color));
				textRegister.setTextColor(getResources().getColor(R.color.text_black));
				loginLayout.setVisibility(View.VISIBLE);
				registerLayout.setVisibility(View.GONE);
				break;

			case REGISTER:
				textLogin.setTextColor(getResources().getColor(R.color.text_black));
				textRegister.setTextColor(getResources().getColor(R.color.main_theme_color));
				loginLayout.setVisibility(View.GONE);
				registerLayout.setVisibility(View.VISIBLE);
				break;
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
		updateState();
	}

	/**
	 * Counts down on the code button's text; onFinish makes it clickable again and restores its
	 * label.
	 */
	public class VerifyCodeTimer extends CountDownTimer {

		public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			setBtnEnable(true);
			btnVerify.setText("验证");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnVerify.setText(millisUntilFinished / 1000 + "S");
		}
	}

	/**
	 * Changes clickability together with background and text color so the locked state is also
	 * visible.
	 */
	private void setBtnEnable(boolean enabled) {
		if (enabled) {
			btnVerify.setClickable(true);
			btnVerify.setBackgroundResource(R.drawable.bg_round_main_small);
			btnVerify.setTextColor(getResources().getColor(R.color.main_text_color));
		} else {
			btnVerify.setClickable(false);
			btnVerify.setBackgroundResource(R.drawable.bg_round_grey);
			btnVerify.setTextColor(getResources().getColor(R.color.text_grey));
		}
	}

	/**
	 * Checks only that fields are non-blank; the phone format and other rules are checked on
	 * click. Only the visible form's button changes.
	 */
	private void updateState() {
		String loginNumber;
		String loginPassword;
		String registerNumber;
		String registerInviteCode;
		String registerVerifyCode;
		String registerPassword;
		switch (layoutType) {
			case LOGIN:
				loginNumber = etLoginNumber.getText().toString().trim();
				loginPassword = etLoginPassword.getText().toString().trim();
				if (StringUtil.isEmpty(loginNumber) || StringUtil.isEmpty(loginPassword)) btnLogin.setEnabled(false);
				else btnLogin.setEnabled(true);
				break;

			case REGISTER:
				registerNumber = etRegisterNumber.getText().toString().trim();
				registerInviteCode = etInviteCode.getText().toString().trim();
				registerVerifyCode = etVerifyCode.getText().toString().trim();
				registerPassword = etRegisterPassword.getText().toString().trim();
				if (StringUtil.isEmpty(registerNumber) || StringUtil.isEmpty(registerInviteCode) ||
						StringUtil.isEmpty(registerVerifyCode) || StringUtil.isEmpty(registerPassword))
					btnRegister.setEnabled(false);
				else btnRegister.setEnabled(true);
				break;
		}
	}
}
