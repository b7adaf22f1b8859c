/*
 * Signs a driver in, either automatically from saved credentials when the activity is created or
 * after the login button passes validation. A successful response stores the session id in
 * Macro.sessionId and builds a Driver from the "user" object, copying in its vehicle fields. It
 * then publishes the driver through BaseApplication and saves the credentials. Finally it opens
 * either the guide or the main screen, passing on a "flag" extra. Two back presses within 3
 * seconds exit the whole app through ActivityTack.
 */
package com.melvatia.lbanma.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.melvatia.lbanma.ActivityTack;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.MainActivity;
import com.melvatia.lbanma.activity.UserGuideActivity;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.config.Macro;
import com.melvatia.lbanma.db.DBInsideHelper;
import com.melvatia.lbanma.entity.Driver;
import com.melvatia.lbanma.entity.Vehicle;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	@AbIocView(id = R.id.loginname_et)
	private EditText loginnameEt;
	@AbIocView(id = R.id.password_et)
	private EditText passwordEt;
	@AbIocView(id = R.id.login_btn)
	private Button loginBtn;
	@AbIocView(id = R.id.register_tv)
	private TextView registerTv;
	@AbIocView(id = R.id.forgot_pwd_tv)
	private TextView forgotTv;
	private String loginName = "";
	private String password = "";
	/**
	 * Read from the launching intent's extras; it is forwarded as "1" only when it is exactly "1",
	 * otherwise as "0".
	 */
	private String flag;
	/**
	 * Volatile because the Timer thread clears it while onKeyDown reads it.
	 */
	private volatile boolean isWaitingExit = false;
	private Context context;
	private DBInsideHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		helper = new DBInsideHelper(this);
		context = this;
		initView();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			flag = bundle.getString("flag");
		}
		loginName = spUtil.getLoginName();
		// The auto-login path skips the phone and length checks and needs both saved values
		// non-null; if either is missing the save flag is cleared, so the next launch does not try
		// again.
		if (spUtil.getisSave()) {
			password = spUtil.getPassword();
			if (loginName != null && password != null) {
				loginnameEt.setText(loginName);
				passwordEt.setText(password);
				Log.i("SharePreferenceUtil", loginName);
				sendRequestLogin();
			} else 
				spUtil.setIsSave(false);
		} else if (loginName != null)
			loginnameEt.setText(loginName);

	}

	private void initView() {
		loginBtn.setOnClickListener(this);
		registerTv.setOnClickListener(this);
		forgotTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_btn:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.register_tv:
			intent.setClass(this, RegisterFirstActivity.class);
			startActivity(intent);
			break;
		case R.id.forgot_pwd_tv:
			intent.setClass(this, FindPasswordActivity.class);
			startActivity(intent);
			break;
		// Same rules as password reset: valid phone first, then a password longer than 5
		// characters.
		case R.id.login_btn:
			loginName = String.valueOf(loginnameEt.getText()).trim();
			password = String.valueOf(passwordEt.getText()).trim();
			if (!CommonUtil.isMobile(loginName)) {
				showToast("请输入正确的手机号");
			} else if (password.trim().length() <= 5) {
				showToast("密码不能为空，且长度大于5");
			} else
				sendRequestLogin();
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
	 * Reads the loginName and password fields rather than the inputs, so callers must set them
	 * first: onCreate from saved values, onClick from the text fields.
	 */
	private void sendRequestLogin() {
		AbRequestParams params = DConfig.getAbRequestParams("driver.logon");
		params.put("loginName", loginName);
		params.put("password", password);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params,
				new AbStringHttpResponseListener() {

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
								JSONObject jsonObj = new JSONObject(content);
								// Code 100 is success; any other code shows the server's
								// "solution" text.
								if (jsonObj.optInt("code") == 100) {
									String sessionId = jsonObj
											.optString("sessionId");
									Macro.sessionId = sessionId;
									JSONObject userObj = jsonObj
											.optJSONObject("user");
									Driver driver = (Driver) CommonUtil.fromJsonToJava(
											userObj, Driver.class);
									// getJSONArray throws when "vehicleList" is absent, and that
									// exception ends in a toast through the catch below, with no
									// navigation.
									JSONArray vehicleList = userObj
											.getJSONArray("vehicleList");
									// Each vehicle writes the same driver fields, so with several
									// vehicles the last one's values remain; an empty list leaves
									// them as parsed from "user".
									for (int i = 0; i < vehicleList.length(); i++) {
										Vehicle vehicle = (Vehicle) CommonUtil
												.fromJsonToJava(
														vehicleList
																.getJSONObject(i),
														Vehicle.class);
										driver.setVehicleLonge(vehicle
												.getCarLong());
										driver.setVehicleNum(vehicle.getNum());
										driver.setVehiclephone(vehicle
												.getPhone());
										driver.setVehicletype(vehicle.getType());
										driver.setVehicleWeight(vehicle
												.getWeight());
										driver.setVehicleImg(vehicle.getImg());
										driver.setVehicleLicence(vehicle
												.getDrivingLicence());
									}
									Log.i("driver", driver.toString());
									BaseApplication.setDriver(driver);
									// 保存用户名和密码
									spUtil.setIsSave(true);
									spUtil.setLoginName(loginName);
									spUtil.setPassword(password);
									Intent intent = new Intent();
									// getisFirst chooses the guide screen over the main screen.
									if (spUtil.getisFirst()) {
										intent.setClass(LoginActivity.this,
												UserGuideActivity.class);
									} else {
										intent.setClass(LoginActivity.this,
												MainActivity.class);
									}
									// For example, a null flag or "2" is forwarded as "0".
									if (flag != null && flag.equals("1")) {
										intent.putExtra("flag", "1");
									} else
										intent.putExtra("flag", "0");
									startActivity(intent);
								} else {
									// getString throws if "solution" is missing, so the toast then
									// shows the exception message instead.
									showToast(jsonObj.getString("solution"));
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isWaitingExit) {
				isWaitingExit = false;
				// Exits the app through ActivityTack instead of just finishing this screen.
				ActivityTack.getInstanse().exit();
			} else {
				Toast.makeText(LoginActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				isWaitingExit = true;
				// Clears the flag after 3000 ms on a background thread, then cancels its own
				// Timer.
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
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
