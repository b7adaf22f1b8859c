/*
 * Resets a password through a phone verification code. A code request records the number it
 * targets, then keeps the code the server returns. The submit step checks the phone format, that
 * the typed code equals the stored one, that the phone is still the one the code went to, and the
 * password length, then posts the change. Both requests show a progress dialog when they start and
 * remove it when they finish. A 60-second countdown locks the send button after a code arrives,
 * and leaving by the back key takes two presses within 3 seconds.
 */
package com.melvatia.lbanma.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.config.Macro;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Log tag used when printing the parameters of the code request.
	 */
	private static final String tag = "----RegisterActivity-----";
	@AbIocView(id = R.id.title)
	private TextView titleTv;
	@AbIocView(id = R.id.mobile_et)
	private EditText mobileEt;
	@AbIocView(id = R.id.password_et)
	private EditText passwordEt;
	@AbIocView(id = R.id.checkcode_et)
	private EditText checkcodeEt;
	@AbIocView(id = R.id.send_code_btn)
	private Button sendCodeBtn;
	@AbIocView(id = R.id.submit_btn)
	private Button submit_btn;
	/**
	 * Created in initView, started only after a code request succeeds, and cancelled in onDestroy.
	 */
	private TimeCount time;
	private String mobile = "";
	private String password = "";
	/**
	 * Stays null until a code request succeeds, so a submit before then fails the code check; it
	 * is filled from the response's "solution" field.
	 */
	private String checkCode = null;
	/**
	 * Set before the code request is posted, so it holds the number even when that request fails.
	 */
	private String checkCodeMobile = null;
	/**
	 * Volatile because the Timer thread clears it while the UI thread reads it in onKeyDown.
	 */
	private volatile boolean isWaitingExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_activity);
		initView();
	}

	private void initView() {
		titleTv.setText("找回密码");
		submit_btn.setOnClickListener(this);
		sendCodeBtn.setOnClickListener(this);
		// Runs 60000 ms in total with a tick every 1000 ms, so the button label counts down once
		// per second.
		time = new TimeCount(60000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			sendRequestModPwd();
			break;
		case R.id.back_btn:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.send_code_btn:
			sendRequestGetCheckCode();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks run in a fixed order and the first failure shows its toast and sends nothing, so a
	 * bad phone number is reported before a wrong code.
	 */
	private void sendRequestModPwd() {
		mobile = String.valueOf(mobileEt.getText()).trim();
		password = String.valueOf(passwordEt.getText()).trim();
		String input_checkcode = String.valueOf(checkcodeEt.getText()).trim();
		if (!CommonUtil.isMobile(mobile)) {
			showToast("请输入正确的手机号");
		} else if (checkCode == null || !checkCode.equals(input_checkcode)) {
			showToast("输入的验证码不正确");
		} else if (checkCodeMobile == null
				|| !checkCodeMobile.equals(mobile)) {
			showToast("手机号与发送验证码时的手机不一致");
		} else if (password.trim().length() <= 5) {
			showToast("密码不能为空，且长度大于5");
		} else {
			AbRequestParams params = DConfig
					.getAbRequestParams("user.modpwd");
			params.put("loginName", mobile);
			params.put("password", password);
			params.put("userType", Macro.DRIVER_USER_TYPE);
			params.put("checkCode", input_checkcode);
			AbHttpUtil.getInstance(FindPasswordActivity.this).post(
					DConfig.getUrl(), params, new AbStringHttpResponseListener() {

						@Override
						public void onStart() {
							super.onStart();
							showProgressDialog();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							try {
								Log.i("Get 请求返回成功JSON值: ", content);
								if (!StringUtils.isEmpty(content)) {
									JSONObject jsonObj = new JSONObject(
											content);
									// Code 100 is success; the "solution" text is shown either
									// way, and only success closes the screen.
									if (jsonObj.optInt("code") == 100) {
										showToast(jsonObj.optString("solution"));
										finish();
									} else {
										showToast(jsonObj
												.optString("solution"));
									}
								}
							} catch (Exception e) {
								showToast(e.getMessage());
							}
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							super.onFailure(statusCode, content, error);
							showToast(error.getMessage());
						}

						@Override
						public void onFinish() {
							super.onFinish();
							removeProgressDialog();
						}
					});
		}
	}

	/**
	 * Sends a code to the typed number; this validates only the phone format, and the result is
	 * read back later by sendRequestModPwd.
	 */
	private void sendRequestGetCheckCode() {
		mobile = String.valueOf(mobileEt.getText()).trim();
		if (!CommonUtil.isMobile(mobile)) {
			showToast("请输入正确的手机号");
		} else {
			checkCodeMobile = mobile;
			AbRequestParams params = DConfig
					.getAbRequestParams("common.sendCheckCode");
			params.put("phone", mobile);
			Log.i(tag, params.toString());
			AbHttpUtil.getInstance(FindPasswordActivity.this).post(
					DConfig.getUrl(), params, new AbStringHttpResponseListener() {

						@Override
						public void onStart() {
							super.onStart();
							showProgressDialog();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							try {
								Log.i("Get 请求返回成功JSON值: ", content);
								if (!StringUtils.isEmpty(content)) {
									JSONObject jsonObj = new JSONObject(
											content);
									if (jsonObj.optInt("code") == 100) {
										// The server's code is kept here and compared on submit.
										checkCode = jsonObj
												.optString("solution");
										showToast("验证码发送成功");
										// The countdown starts only on success, so after a failure
										// the send button stays usable.
										time.start();
									} else {
										// Error text here is read from "message", while the
										// password request reads "solution".
										showToast(jsonObj.optString("message"));
									}
								}
							} catch (Exception e) {
								showToast(e.getMessage());
							}
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							super.onFailure(statusCode, content, error);
							showToast(error.getMessage());
						}

						@Override
						public void onFinish() {
							super.onFinish();
							removeProgressDialog();
						}
					});
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendCodeBtn.setText("重新验证");
			sendCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeBtn.setClickable(false);
			// Integer division drops the fraction: 59999 ms shows "59秒".
			sendCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelled so no tick reaches the button after the activity is gone.
		time.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The first back press shows a hint and arms the flag; a second press within 3 seconds
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isWaitingExit) {
				isWaitingExit = false;
				finish();
			} else {
				Toast.makeText(
						FindPasswordActivity.this,
						"查看手机验证码不要离开当前页面,可按HOME键查看,再按一次退出当前页面",
						Toast.LENGTH_SHORT).show();
				isWaitingExit = true;
				// Each armed press gets its own Timer, which clears the flag after 3000 ms on a
				// background thread and then cancels itself.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						isWaitingExit = false;
						timer.cancel();
					}
				}, 3000);
			}
		} else {
			// Other keys keep their default handling.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
