/*
 * Changes the driver's login password. isValid checks the three input fields in a fixed order and
 * shows the first failing rule as a toast. Only when every check passes is "user.setNewPwd"
 * posted, with the driver's mobile number as loginName. On code 100, the activity stack is cleared
 * through ActivityTack, the saved-password flag is turned off and LoginActivity is started. Code
 * 101 reports a wrong current password.
 */
package com.melvatia.lbanma.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.ActivityTack;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.utils.SharePreferenceUtil;
import com.melvatia.lbanma.utils.StringUtils;

import org.json.JSONObject;

/*
 * 修改密码
 */
public class ChangePassActivity extends BaseActivity implements View.OnClickListener {
	@AbIocView(id = R.id.currentpass_et)
	private EditText currentpass_et;
	@AbIocView(id = R.id.newpass_et)
	private EditText newpass_et;
	@AbIocView(id = R.id.newpass_confirm_et)
	private EditText newpass_confirm_et;
	@AbIocView(id = R.id.submit_btn)
	private Button submit_btn;
	@AbIocView(id = R.id.back_btn)
	private Button back;
	@AbIocView(id = R.id.title)
	private TextView title;
	/**
	 * These fields are filled by isValid and read by sendchangepassrequest, so isValid has to run
	 * before each request.
	 */
	private String mCurrentPass;
	private String mNewPass;
	private String mNewPassConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepass);
		// 获取SharedPreferences对象
		spUtil = new SharePreferenceUtil(this, "DATA_YIXING");
		initview();
	}

	private void initview() {
		title.setText("修改密码");
		submit_btn.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			if (isValid()) {
				sendchangepassrequest();
			}
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Input is not trimmed, and the first rule that fails sets the toast. A new password of
	 * "12345" is rejected because its length 5 is not above 5, while "123456" passes. Six spaces
	 * would also pass the length check.
	 */
	public boolean isValid() {
		boolean flag = false;
		mCurrentPass = currentpass_et.getText().toString();
		mNewPass = newpass_et.getText().toString();
		mNewPassConfirm = newpass_confirm_et.getText().toString();
		if (mCurrentPass.equals("")) {
			showToast("请输入当前密码！");
		} else if (mNewPass.equals("")) {
			showToast("请输入新密码！");
		} else if (mNewPass.length() <= 5) {
			showToast("密码不能为空，且长度大于5");
		} else if (mNewPass.equals(mCurrentPass)) {
			showToast("新旧密码一样，请输入新密码！");
		} else if (!mNewPass.equals(mNewPassConfirm)) {
			showToast("新密码两次输入不一致，请重新输入！");
		} else
			flag = true;
		return flag;
	}

	/**
	 * 修改请求
	 */
	private void sendchangepassrequest() {
		AbRequestParams params = DConfig.getAbRequestParams("user.setNewPwd");
		params.put("loginName", BaseApplication.getDriver().getMobile());
		params.put("oldPwd", mCurrentPass);
		params.put("newPwd", mNewPass);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog();
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int code = jsonObj.optInt("code");
						if (code == 100) {
							Log.i("结果", String.valueOf(jsonObj));
							showToast("修改成功，请重新登录！");
							// The stack is cleared before LoginActivity starts, so the driver
							// cannot go back to screens from the old session.
							ActivityTack.getInstanse().removeAllActivity();
							spUtil.setIsSave(false);// 不保存密码
							Intent intent = new Intent(ChangePassActivity.this, LoginActivity.class);
							startActivity(intent);
						} else if (code == 101) {
							showToast("当前密码输入错误，请重新输入！");
						}
					}

				} catch (Exception e) {
					// JSON parse errors surface as the exception message in a toast.
					showToast(e.getMessage());
				}

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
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
