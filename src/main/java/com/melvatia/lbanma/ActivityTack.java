/*
 * Keeps one shared list of live activities so that all of them can be finished at once.
 * BaseActivity adds each activity in onCreate and removes it in onDestroy. removeAllActivity and
 * exit finish every activity still listed.
 */
package com.melvatia.lbanma;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理栈
 */
public class ActivityTack {

	private static ActivityTack tack = new ActivityTack();
	private List<Activity> activityList = new ArrayList<Activity>();

	private ActivityTack() {
	}

	public static ActivityTack getInstanse() {
		return tack;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有Activity
	 */
	public void removeAllActivity() {
		// 复制一份，finish时onDestroy会从列表中移除
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		// The list is cleared at once, so it is empty before any of the finished activities
		// reaches onDestroy.
		activityList.clear();
	}

	/**
	 * 退出程序
	 */
	public void exit() {
		removeAllActivity();
	}
}
