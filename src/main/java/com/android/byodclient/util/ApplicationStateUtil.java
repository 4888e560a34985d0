/*
 * Answers foreground and lock-screen questions from the activity and keyguard system services;
 * both top checks share topActivity, which asks for just the most recent task.
 */
package com.android.byodclient.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Where the application stands: on top of the task stack or not, screen locked or not.
 */
public class ApplicationStateUtil {

	/**
	 * True when the top activity of the most recent task is of the activity's class.
	 */
	public static boolean isActivityOnTop(Context context, Activity activity) {
		ComponentName top = topActivity(context);
		// Only the class name is compared, so any instance of the same activity class counts as on
		// top.
		return top != null && top.getClassName().equals(activity.getClass().getName());
	}

	/**
	 * True when the top activity of the most recent task belongs to this package.
	 */
	public static boolean isApplicationOnTop(Context context) {
		ComponentName top = topActivity(context);
		// Any activity of this package counts, not only a particular one.
		return top != null && top.getPackageName().equals(context.getPackageName());
	}

	/** The top activity of the most recent task, null when there is no task. */
	private static ComponentName topActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for one task returns the most recent one; an empty list means the system reported
		// none.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks.isEmpty() ? null : tasks.get(0).topActivity;
	}

	/**
	 * True while the keyguard is shown.
	 */
	public static boolean isScreenLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km.inKeyguardRestrictedInputMode();
	}
}
