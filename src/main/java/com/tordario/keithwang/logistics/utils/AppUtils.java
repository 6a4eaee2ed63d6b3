/*
 * Answers two process-level questions through ActivityManager. One asks whether the calling
 * process has a given name. The other asks whether the most recent task's top activity belongs to
 * another package. It is a static-only helper.
 */
package com.tordario.keithwang.logistics.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class AppUtils {
	/**
	 * Throwing here stops instantiation even through reflection.
	 */
	private AppUtils() {
		/* cannot be instantiated */
		throw new AssertionError();
	}

	/**
	 * 是否是指定进程的名字
	 * 
	 * @param name
	 *            进程的名字 <包名>:<进程名>
	 * @return true 表示是该进程, 否则为其他进程
	 */
	public static boolean isNamedProcess(Context context, String name) {
		if (context == null) {
			return false;
		}
		// The current pid is needed to pick this process out of every running process that
		// ActivityManager returns.
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = mActivityManager
				.getRunningAppProcesses();
		if (ListUtils.isEmpty(infos)) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : infos) {
			// A match needs both the same pid and an equal name, so a different process sharing
			// the name never counts.
			if (info != null && info.pid == pid
					&& ObjectUtils.isEquals(name, info.processName)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isApplicationInBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for one task returns the most recent one; if its top activity has another package
		// name, the app counts as in the background.
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
		if (taskList != null && !taskList.isEmpty()) {
			ComponentName topActivity = taskList.get(0).topActivity;
			if (topActivity != null && !topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
