/*
 * Second registration step: receives the mobile number and SMS code from RegisterFirstActivity,
 * shows the number, and starts a 60-second resend countdown. A resend posts "common.sendCheckCode"
 * again and replaces checkCode_mobile with the newly returned code. Registering requires the typed
 * code to equal checkCode_mobile and a password longer than 5 characters. It then posts
 * "driver.register", and on code 100 opens LoginActivity and finishes. The back key must be
 * pressed twice within three seconds to leave.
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
import com.melvatia.lbanma.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterSecondActivity extends BaseActivity implements View.OnClickListener {
	
	@AbIocView(id = R.id.title)
	private TextView title;
	
	@AbIocView(id=R.id.mobile_tv)
	private TextView mobile_tv;
	
	@AbIocView(id = R.id.register_btn)
	private Button register_btn;
	
	@AbIocView(id = R.id.send_code_btn)
	private Button send_again;
	
	@AbIocView(id = R.id.checkcode_mobile_et)
	private EditText checkCode_mobile_et;
	
	@AbIocView(id = R.id.password_et)
	private EditText password_et;
	
	@AbIocView(id = R.id.back_btn)
	private Button back;
	
	private String mobile;//手机号
	/**
	 * Starts as the "checkCode" extra and is overwritten by each successful resend, so only the
	 * newest code passes sendRequestRegister.
	 */
	private String checkCode_mobile;//手机收到的短信验证码
	private String input_checkCode;//输入的验证码
	private String password;//密码
	
	private TimeCount time;//重新发送倒计时
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register2);
		
		initview();
	}
	
	private void initview() {
		title.setText("用户注册");
		//获取手机号码
		mobile = getIntent().getExtras().getString("mobile");
		mobile_tv.setText(mobile);
		//获取第一次发送的验证码
		checkCode_mobile = getIntent().getExtras().getString("checkCode");
		//注册
		register_btn.setOnClickListener(this);
		back.setOnClickListener(this);
		//重新发送验证码
		send_again.setOnClickListener(this);
		//倒计时
		time = new TimeCount(60000,1000);
		// The countdown starts right away because the first code has already been sent by the
		// previous step.
		time.start();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.back_btn:
			finish();
			break;
			
		//重新发送验证码
		case R.id.send_code_btn:
			sendRequestGetCheckCode();
			// Restarts the countdown on click without waiting for the reply; a successful reply
			// restarts it again from 60 seconds.
			time.start();
			break;
			
		//注册
		case R.id.register_btn:
			sendRequestRegister();
			break;
		}
	}
	
	/**
	 * 请求注册
	 */
	private void sendRequestRegister() {
		password = String.valueOf(password_et.getText()).trim();
		input_checkCode = String.valueOf(checkCode_mobile_et.getText()).trim();
		// String.valueOf never yields null, so the first check always passes; if checkCode_mobile
		// is null, equals returns false and the wrong-code toast is shown.
		if (null!=input_checkCode && input_checkCode.equals(checkCode_mobile)) {
			// Same rule as the password check in RegisterActivity: "abcde" is rejected and
			// "abcdef" passes.
			if (password.trim().length() <= 5) {
				showToast("密码不能为空，且长度大于5");
			} else {
				// 请求服务
				AbRequestParams params = DConfig.getAbRequestParams("driver.register");
				params.put("loginName", mobile);
				params.put("password", password);
				params.put("checkCode", input_checkCode);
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
										if (jsonObj.optInt("code") == 100) {
											showToast(jsonObj.optString("solution"));
											// On success the user is sent to the login screen, and
											// this step is removed from the back stack.
											Intent intent = new Intent(RegisterSecondActivity.this,LoginActivity.class);
											startActivity(intent);
											finish();
										} else {
											// Failures here show the "solution" field, while the
											// resend handler shows "message".
											showToast(jsonObj.optString("solution"));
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
		} else {
			showToast("输入的短信验证码不正确！");
		}
	}

	/**
	 * 请求验证码
	 */
	private void sendRequestGetCheckCode() {
		// 请求服务
		AbRequestParams params = DConfig.getAbRequestParams("common.sendCheckCode");
		params.put("phone", mobile);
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
									// Replaces the code received from the first step, so an older
									// SMS code no longer matches.
									checkCode_mobile = jsonObj.optString("solution");
									showToast("验证码发送成功");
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
	
	//为发送验证码设置倒计时
	class TimeCount extends CountDownTimer {
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {            //计时完毕时触发
			send_again.setText("重新发送验证码");
			send_again.setClickable(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished){
			// Clickability is turned off on every tick and restored only when the countdown
			// finishes.
			send_again.setClickable(false);
			// Shows whole seconds left; 30900 ms becomes 30 because of integer division.
			send_again.setText(millisUntilFinished /1000 + "秒后重新发送");     
        }  
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the countdown so its callbacks stop touching send_again after the activity is
		// destroyed.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * Volatile because it is written on the Timer thread and read on the UI thread; it is reset
	 * after three seconds or when the second press finishes the activity.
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
			// Returning true keeps the system from handling the first back press, which would
			// otherwise close the screen.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
