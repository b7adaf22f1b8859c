/*
 * First registration step: checks the mobile number and a picture code generated on the device,
 * then asks the server to send an SMS code. Code.getInstance() draws the picture and supplies its
 * text, which is kept in realCode; tapping the image draws a new one. After a code-100 reply, the
 * mobile number and the returned "solution" value are passed as extras to RegisterSecondActivity.
 * This activity is not finished at that point, so it stays on the back stack.
 */
package com.melvatia.lbanma.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.utils.Code;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.StringUtils;

import org.json.JSONObject;

public class RegisterFirstActivity extends BaseActivity implements View.OnClickListener {
	
	@AbIocView(id = R.id.title)
	private TextView title;
	
	@AbIocView(id = R.id.register_next_btn)
	private Button register_next_btn;
	
	@AbIocView(id = R.id.mobile_et)
	private EditText mobile_et;
	
	@AbIocView(id = R.id.checkcode_img_et)
	private EditText checkcode_img_et;
	
	@AbIocView(id = R.id.iv_showCode)
	private ImageView showCode_iv;
	
	@AbIocView(id = R.id.back_btn)
	private Button back;
	
	private String mobile;//手机号
	private String CheckCode_mobile;//短信验证码
	private String CheckCode_img;//图片验证码
	
	/**
	 * Refreshed each time a picture is drawn, so the comparison always uses the most recently read
	 * value.
	 */
	private String realCode;//真实的图片验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register1);
		
		initview();
	}

	/**
	 * 界面初始化
	 */
	private void initview() {
		title.setText("用户注册");
		register_next_btn.setOnClickListener(this);
		//生成验证码	
		showCode_iv.setImageBitmap(Code.getInstance().createBitmap());
		// Read right after createBitmap, so realCode corresponds to the picture just set on the
		// view.
		realCode = Code.getInstance().getCode();
		Log.i("验证码", realCode);
		// Tapping the picture goes to the iv_showCode case in onClick, which draws a new picture
		// and replaces realCode.
		showCode_iv.setOnClickListener(this);
	}

	/**
	 * 按钮点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
			
		case R.id.iv_showCode:
			showCode_iv.setImageBitmap(Code.getInstance().createBitmap());
			realCode = Code.getInstance().getCode();
			Log.i("验证码", realCode);
			break;
			
		case R.id.register_next_btn:
			sendRequestGetCheckCode();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求短信验证码
	 */
	private void sendRequestGetCheckCode() {
		mobile = String.valueOf(mobile_et.getText()).trim();
		if (!CommonUtil.isMobile(mobile)) {
			// 不是手机号码
			showToast("请输入正确的手机号");
		} else {
			//比对验证码
			CheckCode_img = checkcode_img_et.getText().toString();
			// The typed text is neither trimmed nor case-folded, so a trailing space or a
			// different letter case counts as a mismatch.
			if(!CheckCode_img.equals(realCode)){
				Toast.makeText(this, "验证码错误,请重新输入！", Toast.LENGTH_SHORT).show();
			}else{
				// 请求服务
				AbRequestParams params = DConfig.getAbRequestParams("common.sendCheckCode");
				params.put("phone", mobile);
				// Logs the request parameters, including the phone number.
				Log.i("devlog", params.toString());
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
										// optInt returns 0 when "code" is absent, so such replies
										// fall through to the "message" toast.
										if (jsonObj.optInt("code") == 100){
											CheckCode_mobile = jsonObj.optString("solution");
											showToast("验证码发送成功");
											//发送短信验证码成功后进入下一个界面
											Intent intent = new Intent(RegisterFirstActivity.this,RegisterSecondActivity.class);
											intent.putExtra("mobile", mobile);
											intent.putExtra("checkCode", CheckCode_mobile);
											startActivity(intent);
										} else {
											showToast(jsonObj.optString("message"));
										}
									}
								} catch (Exception e) {
									// Catches JSON parse errors from an unexpected body and shows
									// their message.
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
	}
}
