/*
 * Process-wide singleton that holds references to registered activities until exit() finishes them
 * all and empties the list.
 */
package com.zennolio.uestc.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 退出管理：记录打开的界面，退出时全部关闭
 */
public class ExitManager {

	private static ExitManager instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitManager() {
	}

	public static synchronized ExitManager getInstance() {
		if (instance == null) {
			instance = new ExitManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Activities are never removed one at a time, so a finished one stays listed until exit().
		activityList.add(activity);
	}

	/**
	 * 关闭所有记录的界面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
