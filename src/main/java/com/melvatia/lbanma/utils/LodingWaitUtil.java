/*
 * Wraps one loading dialog per instance, built from R.layout.loading in the constructor.
 * showAlertDialog can replace the message text before showing the dialog, and cancelAlertDialog
 * dismisses it. The same Dialog and TextView are reused across show and cancel calls.
 */
package com.melvatia.lbanma.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvatia.lbanma.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载提示信息
 */
public class LodingWaitUtil {

	private Dialog dialog;
	private Context context;
	private View myView;
	private TextView lodingTxt;

	public LodingWaitUtil(Context context) {
		this.context = context;
		// The layout is inflated without a parent and its text view is looked up before initView
		// attaches it to the dialog.
		myView = LayoutInflater.from(context).inflate(R.layout.loading, null);
		lodingTxt = (TextView) myView.findViewById(R.id.lodingTxt);
		initView();
	}

	private void initView() {
		dialog = new Dialog(context, R.style.dialog1);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(myView, lp);
		dialog.setCanceledOnTouchOutside(false);// 点击外部不可取消dialog
		// The back key can cancel the dialog, while touches outside it are ignored.
		dialog.setCancelable(true);
	}

	public void showAlertDialog(String... loding) {
		// The text changes only when exactly one string is passed: showAlertDialog() and
		// showAlertDialog("a", "b") both keep the previous message.
		if (loding.length == 1) {
			lodingTxt.setText(loding[0]);
		}
		dialog.show();
	}

	public void cancelAlertDialog() {
		if (dialog != null) {
			dialog.dismiss();
		} else {
			Log.e("tag", "dialog==null");
			Timer ti = new Timer();
			// The scheduled task dismisses the dialog after a 1000 ms delay on a timer thread.
			ti.schedule(new RemindTask(), 1000);
		}
	}

	class RemindTask extends TimerTask {
		public void run() {
			Log.e("tag", "dismiss()");
			dialog.dismiss();
		}
	}
}
