/*
 * Signs a user in with a phone number and SMS code, or hands off to WeChat login. The SMS button
 * checks the number, starts a countdown on itself and sends an encoded request.
 * sendSmsCodeObserver resets the countdown when the reply refuses the request or fails. The login
 * button sends the phone, the code and device details. loginObserver decodes the reply into a
 * LoginBean; on type 1 it stores it in myapplication.loginUser, sets the push alias, saves it and
 * closes the screen. The activity registers itself in myapplication.loginActivity for its lifetime
 * and closes on resume once a user is set.
 */
package com.ixronor.partner.login;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.Utiils.LoginInfoStore;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils2;
import com.ixronor.partner.Utiils.SmsCountDownTimer;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.login.bean.LoginBean;
import com.ixronor.partner.main.activity.ProtocolActivity;
import com.ixronor.partner.main.bean.NewsBean;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {

	private EditText phoneEdit, smsCodeEdit;
	private LinearLayout wechatLoginLayout;
	private TextView smsCodeButton;
	private Button loginButton;
	private View contentView;
	private NewsBean newsBean = new NewsBean();
	/**
	 * Null until the first accepted SMS tap, so each later use checks for null; every accepted tap
	 * builds a new timer.
	 */
	private SmsCountDownTimer countDownTimer;

	@Override
	protected View createContentView() {
		DarkModeUtils.setDarkStatusBarIcons(getWindow());
		// Inflated with the application context and no parent, after the status bar icons have
		// been switched.
		contentView = View.inflate(getApplicationContext(), R.layout.activity_login, null);
		return contentView;
	}

	@Override
	protected void initViews() {
		// Published as a static so other code can reach this screen; onDestroy clears it only if
		// it still points here.
		myapplication.loginActivity = this;
		smsCodeButton = (TextView) findViewById(R.id.smscode_btn);
		loginButton = (Button) findViewById(R.id.login_btn);
		wechatLoginLayout = (LinearLayout) findViewById(R.id.wechat_login);
		phoneEdit = (EditText) findViewById(R.id.phonenumber);
		smsCodeEdit = (EditText) findViewById(R.id.smscode);
		wechatLoginLayout = (LinearLayout) findViewById(R.id.wechat_login);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
	}

	/**
	 * Builds the SMS request as JSON with the phone, sendCodeType 1 and an explain label, and
	 * returns the text from RequestEncoder.encode, which is what sendSmsCode receives.
	 */
	private String buildSmsCodeParams(String phone) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phoneNumber", phone);
			jsonObject.put("sendCodeType", 1);
			jsonObject.put("explain", "登录");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return RequestEncoder.encode(jsonObject.toString());
	}

	/**
	 * Uses the same envelope as buildSmsCodeParams, plus the typed code and device details: the
	 * app version from CommonUtils.getVersionName, Build.VERSION.RELEASE and Build.MODEL.
	 */
	private String buildLoginParams(String phone, String code) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phoneNumber", phone);
			jsonObject.put("code", code);
			jsonObject.put("explain", "登录");
			jsonObject.put("phoneSystem", "android");
			jsonObject.put("appVersion", CommonUtils.getVersionName(this));
			jsonObject.put("phoneSystemVersion", android.os.Build.VERSION.RELEASE);
			jsonObject.put("machineType", android.os.Build.MODEL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return RequestEncoder.encode(jsonObject.toString());
	}

	@Override
	protected void initListeners() {
		findViewById(R.id.protocol).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(LoginActivity.this, ProtocolActivity.class));
			}
		});

		smsCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = phoneEdit.getText().toString().trim();
				// The trimmed number must be exactly 11 characters, and the empty check is already
				// covered by the length test. Example: " 12345678901 " trims to 11 characters and
				// passes, while "123 4567 8901" is 13 long and is rejected.
				if (phone.equals("") || phone.length() != 11) {
					Toast.makeText(LoginActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				} else {
					// The countdown starts before the request is sent, so the button locks at
					// once. Each failing reply path below cancels it and calls onFinish directly
					// to end it early.
					countDownTimer = new SmsCountDownTimer(smsCodeButton, 60 * 1000, 1, getResources().getColor(R.color.login_green));
					countDownTimer.start();
					ApiClient.getApiService().sendSmsCode(buildSmsCodeParams(phone)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
									.subscribe(sendSmsCodeObserver);
				}
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = phoneEdit.getText().toString().trim();
				String smsCode = smsCodeEdit.getText().toString().trim();
				if (phone.equals("") || phone.length() != 11) {
					Toast.makeText(LoginActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				} else {
					if (smsCode.equals("")) {
						Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
					} else {
						// Login is sent only after the number check passes and the code is
						// non-empty; the reply reaches loginObserver on the main thread.
						ApiClient.getApiService().login(buildLoginParams(phone, smsCode)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
										.subscribe(loginObserver);
					}
				}
			}
		});

		wechatLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ShareUtils2.isWechatInstalled(LoginActivity.this)) {
					ShareUtils2.loginWechat(LoginActivity.this);
					// Set to 1 only when WeChat is installed, and only after loginWechat has
					// returned.
					AppConfig.wechatAuthFrom = 1;
				} else {
					Toast.makeText(LoginActivity.this, "请安装微信", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private BaseSubscriber<BaseBean<String>> sendSmsCodeObserver = new BaseSubscriber<BaseBean<String>>() {
		@Override
		public void onSuccess(BaseBean<String> t) {
			// A code of "3" resets the countdown without a message; any other code is decoded and
			// checked for the whetherDisable flag.
			if (!t.getCode().equals("3")) {
				String data = RequestEncoder.decode(t.getData());
				try {
					JSONObject jsonObject = new JSONObject(data);
					// A whetherDisable of 2 shows the server's explanation and frees the button.
					// If the key is missing, getInt throws, the exception is only printed and the
					// countdown keeps running.
					if (jsonObject.getInt("whetherDisable") == 2) {
						CommonUtils.showToast(LoginActivity.this, jsonObject.getString("whetherDisableExplain"));
						if (countDownTimer != null) {
							countDownTimer.cancel();
							countDownTimer.onFinish();
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer.onFinish();
				}
			}
		}

		@Override
		public void onFailure(Throwable e) {
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer.onFinish();
			}
			CommonUtils.showToast(LoginActivity.this, "验证码发送失败，请重试");
		}

		@Override
		public void onFinished() {

		}
	};

	private BaseSubscriber<BaseBean<String>> loginObserver = new BaseSubscriber<BaseBean<String>>() {
		@Override
		public void onSuccess(BaseBean<String> t) {
			// The data string is decoded with RequestEncoder before Gson maps it onto LoginBean.
			String data = RequestEncoder.decode(t.getData());
			LoginBean loginBean = new Gson().fromJson(data, LoginBean.class);
			// Type 1 signs in, and 2 and 3 show code-timeout and wrong-code toasts. Any other
			// value does nothing, including 0 when type is absent from the reply.
			if (loginBean.getType() == 1) {
				// finish only queues the close, so the lines after it still run: the user is
				// stored globally, the push alias is taken from it, and it is saved through
				// LoginInfoStore.
				LoginActivity.this.finish();
				myapplication.loginUser = loginBean;
				JPushInterface.setAlias(myapplication.getAppContext(), AppConfig.aliasSequence, myapplication.loginUser.getPush_alias());
				LoginInfoStore.saveLoginInfo(LoginActivity.this, loginBean);
			} else if (loginBean.getType() == 2) {
				CommonUtils.showToast(LoginActivity.this, "验证码超时");
			} else if (loginBean.getType() == 3) {
				CommonUtils.showToast(LoginActivity.this, "验证码错误");
			}
		}

		@Override
		public void onFailure(Throwable e) {
		}

		@Override
		public void onFinished() {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the screen when a user is already set, for example after a sign-in that completed
		// while this screen was not in front.
		if (myapplication.loginUser != null) {
			LoginActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The timer exists only if an SMS was requested; it is stopped together with the screen.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer.onFinish();
		}
		// Cleared only when it still points to this instance, so a newer LoginActivity that
		// registered itself keeps its entry.
		if (myapplication.loginActivity == this) {
			myapplication.loginActivity = null;
		}
		super.onDestroy();
	}
}
