/*
 * Keeps a process-wide list of open activities so that all of them can be finished at once.
 * getInstance creates the single instance on first use. Activities join with addActivity and leave
 * with removeActivity. exit copies the list, clears it, then finishes each activity; every method
 * is synchronized.
 */
package com.cy.kindergarten.base;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/**
 * 保存已打开的Activity，退出程序时统一关闭
 */
public class SysApplication {

	private static SysApplication instance;
	private List<Activity> mList = new LinkedList<Activity>();

	private SysApplication() {
	}

	public synchronized static SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// Null and already-listed activities are ignored, so each activity appears at most once.
		if (activity != null && !mList.contains(activity)) {
			mList.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		mList.remove(activity);
	}

	// 关闭所有Activity（不杀进程）
	public synchronized void exit() {
		// The loop runs over a copy, so a removeActivity call during it changes only the cleared
		// list.
		List<Activity> activities = new LinkedList<Activity>(mList);
		mList.clear();
		for (Activity activity : activities) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
