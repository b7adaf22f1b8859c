/*
 * Settings screen that shows the installed version name, opens the change-password screen, and
 * logs out after confirmation. Logout clears the save flag in preferences, drops the static
 * driver, finishes every tracked activity through ActivityTack, and then starts LoginActivity.
 */
package com.melvatia.lbanma.activity.common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.ActivityTack;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.user.ChangePassActivity;
import com.melvatia.lbanma.activity.user.LoginActivity;
import com.melvatia.lbanma.utils.DialogUtil;

/**
 * 系统设置：版本号、修改密码、退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.versionname_tv)
	private TextView versionname_tv;
	@AbIocView(id = R.id.changepass_ll)
	private LinearLayout changepass_ll;
	@AbIocView(id = R.id.exit_app_tv)
	private TextView exit_app_tv;

	private DialogUtil dialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		dialogUtil = new DialogUtil(this);
		title.setText("系统设置");
		try {
			versionname_tv.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version field is left empty.
			versionname_tv.setText("");
		}
		changepass_ll.setOnClickListener(this);
		exit_app_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.changepass_ll:
			//修改密码
			Intent intent = new Intent();
			intent.setClass(this, ChangePassActivity.class);
			startActivity(intent);
			break;
		case R.id.exit_app_tv:
			//退出登录
			dialogUtil.comfirmDialog("确定退出登录？", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the confirmation dialog before the logout steps run.
					dialogUtil.cancel();
					spUtil.setIsSave(false);
					BaseApplication.setDriver(null);
					// This activity is finished here as well, but its context is still used just
					// after to start LoginActivity, which then stands alone.
					ActivityTack.getInstanse().removeAllActivity();
					Intent in = new Intent();
					in.setClass(SettingActivity.this, LoginActivity.class);
					startActivity(in);
				}
			});
			break;
		default:
			break;
		}
	}
}
