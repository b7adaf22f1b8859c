/*
 * Driver registration on a single screen: the user enters a mobile number, asks the server for an
 * SMS check code, then submits that code with a password. sendRequestGetCheckCode records which
 * number the code was requested for in checkCodeMobile. On a success reply it keeps the returned
 * "solution" value in checkCode and starts a 60-second countdown on the send button.
 * sendRequestRegister checks the typed code against checkCode, the current number against
 * checkCodeMobile, and the password length, and only then posts the "driver.register" request. The
 * back key must be pressed twice within three seconds to leave.
 */
package com.melvatia.lbanma.activity.user;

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
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private static final String tag = "----RegisterActivity-----";

	@AbIocView(id = R.id.title)
	private TextView titleTv;

	@AbIocView(id = R.id.register_btn)
	private Button registerBtn;
	
	@AbIocView(id = R.id.back_login_btn)
	private Button backLoginBtn;
	
	@AbIocView(id = R.id.checkcode_et)
	private EditText checkcodeEt;
	
	@AbIocView(id = R.id.send_code_btn)
	private Button sendCodeBtn;
	
	@AbIocView(id = R.id.mobile_et)
	private EditText mobileEt;

	@AbIocView(id = R.id.password_et)
	private EditText passwordEt;

	/**
	 * Created once in initView and cancelled in onDestroy; each start() runs the 60-second
	 * countdown on the send button from the beginning.
	 */
	private TimeCount time;
	
	private String mobile = "";
	private String password = "";
	/**
	 * Stays null until a send-code request gets a code-100 reply, so registering before that
	 * always reports a wrong code.
	 */
	private String checkCode = null;
	/**
	 * Set as soon as a valid number is submitted, before the send-code reply arrives.
	 */
	private String checkCodeMobile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		initView();
	}

	private void initView() {

		titleTv.setText("绿斑马司机注册");
		
		registerBtn.setOnClickListener(this);
		backLoginBtn.setOnClickListener(this);
		sendCodeBtn.setOnClickListener(this);

		// The countdown lasts 60000 ms with a tick every 1000 ms, so the button label counts down
		// roughly from 59 to 0 seconds.
		time = new TimeCount(60000, 1000);//构造CountDownTimer对象
	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.back_btn:// 返回
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.send_code_btn:// 请求获取验证码
			sendRequestGetCheckCode();
			break;
		case R.id.register_btn:// 注册
			sendRequestRegister();
			break;
		case R.id.back_login_btn:
			setResult(RESULT_CANCELED);
			finish();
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
	 * 发送请求注册
	 */
	private void sendRequestRegister() {
		mobile = String.valueOf(mobileEt.getText()).trim();
		password = String.valueOf(passwordEt.getText()).trim();
		String input_checkcode = String.valueOf(checkcodeEt.getText()).trim();
		if (!CommonUtil.isMobile(mobile)) {
			// 不是手机号码
			showToast("请输入正确的手机号");
		} else if(null!=checkCode && checkCode.equals(input_checkcode)){
			// Stops the user from changing the number after the code was sent, for example
			// requesting with one number and then typing another.
			if (null!=checkCodeMobile && checkCodeMobile.equals(mobile)) {
				// Passwords of 5 characters or fewer are rejected, so "12345" fails and "123456"
				// passes.
				if (password.trim().length() <= 5) {
					showToast("密码不能为空，且长度大于5");
				} else {
					// 请求服务
					AbRequestParams params = DConfig.getAbRequestParams("driver.register");
					params.put("loginName", mobile);
					params.put("password", password);
					params.put("checkCode", input_checkcode);
					AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
					mAbHttpUtil.post(DConfig.getUrl(), params,
							new AbStringHttpResponseListener() {

								@Override
								public void onStart() {
									super.onStart();
									// 显示进度框
									showProgressDialog();
								}

								@Override
								public void onSuccess(int statusCode, String content) {
									super.onSuccess(statusCode, content);
									try {
										Log.i("Get 请求返回成功JSON值: ", content);
										if (!StringUtils.isEmpty(content)){
											JSONObject jsonObj = new JSONObject(content);
											// optInt returns 0 when "code" is missing, so only an
											// explicit 100 counts as success and closes the
											// screen.
											if (jsonObj.optInt("code") == 100){
												showToast(jsonObj.optString("solution"));
												finish();
											} else {
												showToast(jsonObj.optString("solution"));
											}
										}
									} catch (Exception e) {
										// Malformed JSON throws inside the try block, and its
										// message is shown as a toast.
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
									// 移除进度框
									removeProgressDialog();
								}
							});
				}
			} else {
				showToast("手机号与发送验证码时的手机不一致");
			}
		} else {
			showToast("输入的验证码不正确");
		}
	}

	/**
	 * 请求验证码
	 */
	private void sendRequestGetCheckCode() {
		mobile = String.valueOf(mobileEt.getText()).trim();
		if (!CommonUtil.isMobile(mobile)) {
			// 不是手机号码
			showToast("请输入正确的手机号");
		} else {
			// Stored before the request, so sendRequestRegister compares against the number that
			// was last submitted here.
			checkCodeMobile = mobile;
			// 请求服务
			AbRequestParams params = DConfig.getAbRequestParams("common.sendCheckCode");
			params.put("phone", mobile);
			Log.i(tag, params.toString());
			AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
			mAbHttpUtil.post(DConfig.getUrl(), params,
					new AbStringHttpResponseListener() {

						@Override
						public void onStart() {
							super.onStart();
							// 显示进度框
							showProgressDialog();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							try {
								Log.i("Get 请求返回成功JSON值: ", content);
								if (!StringUtils.isEmpty(content)){
									JSONObject jsonObj = new JSONObject(content);
									if (jsonObj.optInt("code") == 100){
										// The code returned by the server is kept for the local
										// comparison in sendRequestRegister.
										checkCode = jsonObj.optString("solution");
										showToast("验证码发送成功");
										// The countdown starts only after a successful send, so a
										// failed request leaves the button clickable.
										time.start();
									} else {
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
							// 移除进度框
							removeProgressDialog();
						}
					});
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops further ticks from updating sendCodeBtn after the activity is destroyed.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * Volatile because the TimerTask clears it on the Timer's background thread while onKeyDown
	 * reads it on the UI thread.
	 */
	private volatile boolean isWaitingExit = false;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isWaitingExit) {
				isWaitingExit = false;
				finish();
			} else {
				// 退出操作
				Toast.makeText(this, "查看手机验证码不要离开当前页面,可按HOME键查看,再按一次退出当前页面", Toast.LENGTH_SHORT).show();
				isWaitingExit = true;
				// A new Timer is created for each first press; cancelling it inside its own task
				// ends its thread once the 3-second window is over.
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						isWaitingExit = false;
						timer.cancel();
					}
				};
				timer.schedule(task, 3000L);
			}
			// Consuming the key stops the default back handling from closing the screen on the
			// first press.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * An inner class, so its callbacks can reach sendCodeBtn of the enclosing activity.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			sendCodeBtn.setText("重新验证");
			sendCodeBtn.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The button is disabled again on every tick and re-enabled only in onFinish.
			sendCodeBtn.setClickable(false);
			// Integer division drops the remainder, so 42700 ms left shows as 42 seconds.
			sendCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
