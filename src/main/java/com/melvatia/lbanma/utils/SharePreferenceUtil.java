/*
 * Reads and writes login-related flags and strings in a named, app-private SharedPreferences file.
 * One editor is created at construction and reused by every setter, and each setter commits right
 * away. Missing keys fall back to fixed defaults: false for login state and save-password, true
 * for first run, null for name, password and driver id.
 */
package com.melvatia.lbanma.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharePreference工具类
 */
public class SharePreferenceUtil {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * 初始化sharepreference
	 */
	public SharePreferenceUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// This single editor is shared by all setters, so each commit also writes any edits still
		// pending on it.
		editor = sp.edit();
	}

	public void setLoginState(boolean isLogin) {
		editor.putBoolean("loginState", isLogin);
		// commit writes synchronously and returns only after the value has been stored.
		editor.commit();
	}

	public boolean getLoginState() {
		return sp.getBoolean("loginState", false);
	}

	/**
	 * 是否第一次
	 */
	public void setIsFirst(boolean isFirst) {
		editor.putBoolean("isFirst", isFirst);
		editor.commit();
	}

	public boolean getisFirst() {
		// Defaults to true, so a store that has never been written reads as a first run.
		return sp.getBoolean("isFirst", true);
	}

	/**
	 * 是否保存密码
	 */
	public void setIsSave(boolean isSave){
		editor.putBoolean("isSave",isSave);
		editor.commit();
	}
	public boolean getisSave(){
		return sp.getBoolean("isSave",false);
	}

	public void setLoginName(String loginName) {
		editor.putString("loginName", loginName);
		editor.commit();

	}

	public String getLoginName() {
		// Returns null when no login name has been saved.
		return sp.getString("loginName", null);
	}

	public void setPassword(String password) {
		editor.putString("password", password);
		editor.commit();
	}

	public String getPassword() {
		return sp.getString("password", null);
	}

	/**
	 * The value is stored under the key "driver_id", which getDriverId reads back.
	 */
	public void setDriverId(String dirver_id) {
		editor.putString("driver_id", dirver_id);
		editor.commit();
	}

	public String getDriverId() {
		return sp.getString("driver_id", null);
	}
}
