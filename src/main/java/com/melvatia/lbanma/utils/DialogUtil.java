/*
 * Builds and shows alert dialogs on a held Context: a confirmation, a photo-source picker, a
 * four-column grid picker and a confirm-then-dial flow. Every dialog goes through show(), which
 * stores it in the dialog field, so cancel() reaches only the one shown last. Button listeners are
 * set through getButton after show(), because the buttons exist only once the dialog is shown.
 * Listeners set this way replace the builder's default handling, which would close the dialog on
 * any click, so each listener decides when its dialog closes.
 */
package com.melvatia.lbanma.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.melvatia.lbanma.R;

import java.util.List;
import java.util.Map;

/**
 * 对话框工具类，cancel()关闭最近打开的对话框
 */
public class DialogUtil {

	private Context context;
	/**
	 * Overwritten by each show() call; earlier dialogs stay open but can no longer be closed
	 * through cancel().
	 */
	private AlertDialog dialog;

	public DialogUtil(Context context) {
		this.context = context;
	}

	/**
	 * 确认对话框：确定按钮调用listener后关闭，取消按钮直接关闭
	 */
	public void comfirmDialog(String content, View.OnClickListener listener) {
		comfirmContentDialog("提示", content, listener);
	}

	/**
	 * 带标题的确认对话框
	 */
	public void comfirmContentDialog(String title, String content, final View.OnClickListener listener) {
		final AlertDialog d = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
				.setPositiveButton("确定", null).setNegativeButton("取消", null).create();
		show(d);
		// The caller's listener runs first and the dialog closes after it, so listener must be
		// non-null.
		d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				d.dismiss();
			}
		});
	}

	/**
	 * 关闭对话框
	 */
	public void cancel() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 选择图片来源：拍照或相册（按钮不自动关闭，调用方取到图片后cancel）
	 */
	public void showPhotoAlertDialog(View.OnClickListener cameraListener, View.OnClickListener albumListener) {
		AlertDialog d = new AlertDialog.Builder(context).setTitle("选择图片")
				.setPositiveButton("拍照", null).setNeutralButton("相册", null)
				.setNegativeButton("取消", null).create();
		show(d);
		d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(cameraListener);
		d.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(albumListener);
	}

	/**
	 * 网格选择对话框，items中每项以"value"为显示文字
	 */
	public void selGridViewDialog(String title, List<Map<String, String>> items,
			AdapterView.OnItemClickListener listener) {
		GridView gridView = new GridView(context);
		gridView.setId(R.id.gridview);
		gridView.setNumColumns(4);
		// Each map's "value" entry fills text1 of a one-line row; the other keys in the map are
		// not shown.
		gridView.setAdapter(new SimpleAdapter(context, items, android.R.layout.simple_list_item_1,
				new String[] { "value" }, new int[] { android.R.id.text1 }));
		// An item click does not close the dialog; the caller can close it with cancel().
		gridView.setOnItemClickListener(listener);
		AlertDialog d = new AlertDialog.Builder(context).setTitle(title).setView(gridView)
				.setNegativeButton("取消", null).create();
		show(d);
	}

	/**
	 * 确认后拨打电话（打开拨号界面）
	 */
	public void callPhone(final String phone) {
		comfirmDialog("确定拨打电话" + phone, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				// NEW_TASK lets the dial screen start even when context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	private void show(AlertDialog d) {
		dialog = d;
		d.show();
	}
}
