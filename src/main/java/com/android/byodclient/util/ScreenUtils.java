/*
 * Reads the pixel size of the default display and the status bar height from system resources;
 * each call fetches fresh metrics, so the values follow rotation.
 */
package com.android.byodclient.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Sizes of the screen in pixels.
 */
public class ScreenUtils {

	private static DisplayMetrics getMetrics(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static int getSreenWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	public static int getSreenHeight(Context context) {
		return getMetrics(context).heightPixels;
	}

	/**
	 * The system's status_bar_height dimension, 0 when the system has none.
	 */
	public static int getStatusBarHeight(Context context) {
		// getIdentifier returns 0 when the resource does not exist, which the check below relies
		// on.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
