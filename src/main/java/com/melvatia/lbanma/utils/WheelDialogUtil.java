/*
 * Shows a list dialog of fixed bank names and writes the chosen name into the caller's TextView.
 */
package com.melvatia.lbanma.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

/**
 * 选择对话框工具类
 */
public class WheelDialogUtil {

	private static final String[] BANKS = { "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行",
			"招商银行", "中国邮政储蓄银行", "中信银行", "中国光大银行", "华夏银行", "中国民生银行", "广发银行", "平安银行",
			"兴业银行", "浦发银行" };
	private Context context;

	public WheelDialogUtil(Context context) {
		this.context = context;
	}

	/**
	 * 选择开户行，选中的银行名填入textView
	 */
	public void banksDialog(final TextView textView) {
		new AlertDialog.Builder(context).setTitle("请选择开户行")
				.setItems(BANKS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row's index into BANKS, so the shown list and the
						// stored text always match; the list dialog closes after the tap.
						textView.setText(BANKS[which]);
					}
				}).show();
	}
}
