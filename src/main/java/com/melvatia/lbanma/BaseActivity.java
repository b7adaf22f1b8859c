/*
 * Base class for the app's activities. onCreate registers the activity with ActivityTack, opens
 * the "DATA_YIXING" preference store and records the screen size in pixels, and onDestroy
 * unregisters it. setContentView is overridden so that, once the layout is inflated, fields marked
 * @AbIocView are filled by reflection with the views of matching ids. The class also offers toasts
 * and a loading dialog whose helper is created on first show.
 */
package com.melvatia.lbanma;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.utils.LodingWaitUtil;
import com.melvatia.lbanma.utils.SharePreferenceUtil;

import java.lang.reflect.Field;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity {

	public SharePreferenceUtil spUtil;
	// 屏幕宽高
	public int screenWidth;
	public int screenHeight;
	private LodingWaitUtil lodingUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTack.getInstanse().addActivity(this);
		spUtil = new SharePreferenceUtil(this, "DATA_YIXING");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	@Override
	protected void onDestroy() {
		ActivityTack.getInstanse().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initIocView();
	}

	/**
	 * 按@AbIocView注解绑定控件
	 */
	private void initIocView() {
		// Walks from the concrete subclass up to, but not including, BaseActivity, so annotated
		// fields in intermediate classes are bound too. An id that is missing from the layout
		// makes findViewById return null, and that null is stored in the field.
		for (Class<?> c = getClass(); c != null && c != BaseActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				AbIocView ioc = field.getAnnotation(AbIocView.class);
				if (ioc == null) {
					continue;
				}
				View view = findViewById(ioc.id());
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (Exception e) {
					// Failing to set a field stops the activity, and the message names the class
					// and field.
					throw new RuntimeException("绑定控件失败: " + c.getSimpleName() + "." + field.getName(), e);
				}
			}
		}
	}

	/**
	 * 显示提示信息
	 */
	public void showToast(String text) {
		// The "" + prefix turns a null text into the string "null" instead of failing.
		Toast.makeText(this, "" + text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示加载框
	 */
	public void showProgressDialog() {
		getLodingUtil().showAlertDialog();
	}

	public void showProgressDialog(String text) {
		getLodingUtil().showAlertDialog(text);
	}

	/**
	 * 关闭加载框
	 */
	public void removeProgressDialog() {
		// Cancels only if a dialog helper was ever created; otherwise there is nothing to close.
		if (lodingUtil != null) {
			lodingUtil.cancelAlertDialog();
		}
	}

	private LodingWaitUtil getLodingUtil() {
		if (lodingUtil == null) {
			lodingUtil = new LodingWaitUtil(this);
		}
		return lodingUtil;
	}
}
