/*
 * Process-wide static holder for screen metrics, the base drawing-area size, login and network
 * flags, and a few shared Android objects, mostly reached through plain getters and setters.
 * initScreenAttrs stores width, height and density together and marks the screen as initialised.
 * Until it runs, dip2px and px2dip return their input unchanged. initBaseLayoutAttrs likewise
 * records the base area size and sets the separate baseInited flag. ScreenScale is read by
 * ImageViewWithNumber as a divisor, so it must be set before that view is first built.
 */
package com.android.byodclient.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.widget.Toast;

public class Constants
{
	//应用名称
	public static final String PACKAGE_NAME = "com.android.byodclient";
	//资源ID
	public static final String RES_ID = "id";
	//图片资源
	public static final String RES_DRAWABLE = "drawable";
	//地图
	public static final String MAP_IMAGE = "mapimage";
	
	/**
	 * Set only by initScreenAttrs or setInited; the single-value screen setters leave it
	 * untouched.
	 */
	private static boolean inited;
	private static float baseLayoutWidth;
	private static float baseLayoutHeight;
	private static boolean baseInited;
	private static int ScreenWidth;
	private static int ScreenHeight;
	private static float ScreenDensity;
	
	public static int dropListRightPosition;
	public static int dropListLeftPosition;
	//版本名称
	public static String VERSION_NAME;
	//版本号
	public static int VERSION_CODE;
	private static String loginWifi;
	public static SharedPreferences sysInfoSpre ;
	public static	SharedPreferences.Editor sysInfoEditor ;
	public static ActivityManager am ; 
	public static Bitmap checkCode;  
	public static long loginTime;
	private static boolean netSuccess;
	public static boolean backbtn = false;
	public static final boolean save_crash = false;
	
	public static boolean isInited() {
		return inited;
	}

	public static void setInited(boolean inited) {
		Constants.inited = inited;
	}
	
	public static String getLoginWifi() {
		return loginWifi;
	}

	public static void setLoginWifi(String loginWifi) {
		Constants.loginWifi = loginWifi;
	}
	
	public static boolean isNetSuccess() {
		return netSuccess;
	}

	public static void setNetSuccess(boolean netSuccess) {
		Constants.netSuccess = netSuccess;
	}
	
	public static void setScreenWidth(int screenWidth) {
		ScreenWidth = screenWidth;
	}
	
	public static void setScreenHeight(int screenHeight) {
		ScreenHeight = screenHeight;
	}
	
	public static void setScreenDensity(float screenDensity) {
		ScreenDensity = screenDensity;
	}
	
	public static void setBaseLayoutWidth(float baseLayoutWidth) {
		Constants.baseLayoutWidth = baseLayoutWidth;
	} 

	public static void setBaseLayoutHeight(float baseLayoutHeight) {
		Constants.baseLayoutHeight = baseLayoutHeight;
	}
	
	public static float getBaseLayoutWidth() {
		return baseLayoutWidth;
	}

	public static float getBaseLayoutHeight() {
		return baseLayoutHeight;
	}
	
	/**
	 * The parameters shadow the static fields, hence the explicit Constants. qualifiers.
	 */
	public static void initScreenAttrs(int ScreenWidth, int ScreenHeight, float ScreenDensity) {
		Constants.ScreenWidth = ScreenWidth;
		Constants.ScreenHeight = ScreenHeight;
		Constants.ScreenDensity = ScreenDensity;
		Constants.inited = true;
	}
	
	public static void initBaseLayoutAttrs(float baseLayoutWidth, float baseLayoutHeight) {
		Constants.baseLayoutWidth = baseLayoutWidth;
		Constants.baseLayoutHeight = baseLayoutHeight;
		// Writes the new size to standard output on every call.
		System.out.printf("初始化基层绘图区：%f,%f\n", baseLayoutWidth, baseLayoutHeight);
		Constants.setBaseInited(true);
	}
	
	public static int getScreenWidth() {
		return ScreenWidth;
	}

	public static int getScreenHeight() {
		return ScreenHeight;
	}

	public static float getScreenDensity() {
		return ScreenDensity;
	}

	public static float dip2px(float dpValue) {
		// Rounds half up for positive input and then truncates to int: density 1.5 and 11 dp give
		// 16.5 + 0.5 = 17 px.
		return Constants.inited ? (int)(dpValue * ScreenDensity + 0.5f) : dpValue;
	}
	
	public static float px2dip(float pxValue) {
		// Density 2 and 31 px give 15.5 + 0.5 = 16.0, returned as 16 dp.
		return Constants.inited ? (int)(pxValue / ScreenDensity + 0.5f) : pxValue;
	}
	
	/**
	 * Divides by scale, so a 100x60 rect with scale 2 becomes 50x30 around the same centre; a
	 * scale below 1 enlarges it, and 0 gives infinite edges.
	 */
	public static RectF getScaledRect(RectF src, float scale) {
		RectF ret = new RectF();
		float dw = src.width() / scale / 2;
		float dh = src.height() / scale / 2;
		ret.set(src.centerX() - dw, src.centerY() - dh, 
				src.centerX() + dw, src.centerY() + dh);
				
		return ret;
	}

	public static boolean isBaseInited() {
		return baseInited;
	}

	public static void setBaseInited(boolean baseInited) {
		Constants.baseInited = baseInited;
	}
	
	/**
	 * 弹出Toast窗口
	 * @param context
	 * @param text 显示的文本
	 */
	public static void toast_text(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 弹出调试用的Toast窗口
	 * @param context
	 * @param text 显示的文本
	 */
	public static void toast_debug(Context context, String text) {
		// The DEBUG: prefix marks the message as diagnostic output.
		Toast.makeText(context, "DEBUG:" + text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 弹出Toast窗口（适用于float或int类型）
	 * @param context
	 * @param value 显示的单个变量值
	 */
	public static void toast_debug(Context context, float value) {
		Toast.makeText(context, "DEBUG:" + String.valueOf(value), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Defaults to 0 until setScreenScale is called.
	 */
	private static float ScreenScale;

	public static float getScreenScale() {
		return ScreenScale;
	}

	public static void setScreenScale(float screenScale) {
		ScreenScale = screenScale;
	}
}
