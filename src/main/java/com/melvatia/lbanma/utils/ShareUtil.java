/*
 * Builds an invitation text and offers it through a custom dialog that opens the system share
 * chooser. setShareContent must run before showShareDialog, or the shared text is null. The mobile
 * number comes from the driver held by BaseApplication, and is empty when no driver is set.
 */
package com.melvatia.lbanma.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;

/**
 * 邀请分享：通过系统分享面板发送邀请文字（不使用第三方SDK）
 */
public class ShareUtil {

	private Context context;
	private String shareContent;

	public ShareUtil(Context context) {
		this.context = context;
	}

	/**
	 * 微信等平台由系统分享面板提供，无需单独注册
	 */
	public void addWXPlatform() {
	}

	/**
	 * 设置邀请文字，带上邀请人手机号
	 */
	public void setShareContent() {
		// With no driver the text ends right after the referrer prompt.
		String mobile = BaseApplication.getDriver() == null ? "" : BaseApplication.getDriver().getMobile();
		shareContent = "我在用这款货运司机应用接单，邀请你一起来赚钱！注册时填写推荐人手机号：" + mobile;
	}

	/**
	 * 显示分享选择框
	 */
	public void showShareDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_sel, null);
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
		view.findViewById(R.id.platform_btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareContent);
				Intent chooser = Intent.createChooser(intent, "分享到");
				// NEW_TASK lets a non-Activity context start the chooser; the selection dialog is
				// then closed.
				chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(chooser);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
