/*
 * Java side of a native remote-display client: a static block loads two native libraries, native
 * methods push connection settings, input events and bitmaps down, and static callback methods
 * forward native events to two listeners. The private callbacks are reached by name from native
 * code through JNI. The listeners are static, so the process shares one of each and the last one
 * set replaces the earlier one. onConnectionStatus and the UI callbacks check for a null listener,
 * while onContactHandle, onSkiaDraw, onSkia and updateDreDbSize call it directly, so
 * setEventListener must run before native code can raise them.
 */
package com.prirarix.spice.services;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.byodclient.MyApplication;

import java.io.UnsupportedEncodingException;

public class LibSpice {
	
	private static LibSpice.EventListener mEventListener;
	private static LibSpice.UIEventListener mUIEventListener;

	private static final String TAG = LibSpice.class.getSimpleName();

	/**
	 * Distinct bits 1, 2 and 4, so flags can be OR'd: DOWN|MOVE gives 5.
	 */
	public static final int CURSOR_FLAG_DOWN = 1;
	public static final int CURSOR_FLAG_RELEASE = 2;
	public static final int CURSOR_FLAG_MOVE = 4;

	static {
		// skia_android is loaded before spicec; if either load fails the error is only logged in
		// debug builds, the class still loads, and later native calls throw UnsatisfiedLinkError.
		try {
			System.loadLibrary("skia_android");
			System.loadLibrary("spicec");
		} catch (UnsatisfiedLinkError e) {
			if (MyApplication.DEBUG) {
				Log.e("LibSpice",e.toString());
			}
		}
	}

	public static native boolean updateGraphics(Bitmap surface,
			int offsetX, int offsetY, int Width, int Height);	
	public static native void setUuid(byte[] uuid, int len);
	public static native void setBitMap(int id, Bitmap bitmap);
	public static native int connect(String host_ip, String host_port,
			String vmid, String session_id, int video_quality, int instance_num);
	public static native int disconnect();
	public static native void sendKeyEvent(int eventCode, boolean isDown);
	public static native void sendUtf8Inputs(String utf8str);
	public static native void sendCursorEvent(int x, int y, int buttonMask);
	public static native void sendCursorEventNew(byte[] buttonmask, int x, int y);
	
	public static native int changeQuality(int quality);
	public static native void setVmqxlBuf(byte[] uuid);
	public static native void setFontPath(String path);
	public static native void setDreDbPath(String bitmapdbPath, int instance);

	public static native void setMotionBlur(boolean isStart);
	
	public static native String getStatistic();
	
	public interface UIEventListener {
		void onSettingsChanged(int width, int height, int depth);
		void onGraphicsUpdate(int x, int y, int width, int height, int index);
		void onWaitTransform();
		void onCancelWaitTransform();
		void onShowKeyBoard(boolean show);
		void onSessionNeedChangeQuality(int cur_quality, int change_quality);
	}
	
	public interface EventListener {
		/**
		 * Status values delivered through onConnectionStatus.
		 */
		public static final int CONNECT_SUCCESS = 1;
		public static final int CONNECT_CLOSED = 2;
		public static final int CONNECT_CONNECT_ERROR = 3;		
		public static final int CONNECT_PASSWORD_WRONG = 4;
		
		void onConnectionStatus(int status);
		void onContactHandle(int type, String values);

		void onSkiaDraw(int index, int surfaceid, int offset);
		
		void onSkia(int x, int y, int surfaceid, int option);
		
		void updateDreDbSize(int size);
	}
		
	/**
	 * quality is passed on to changeQuality, and the result is discarded.
	 */
	public static void onChangeQuaity(int quality){
		changeQuality(quality);
	}
	
	public static void setEventListener(LibSpice.EventListener listener) {
		mEventListener = listener;
	}

	public static void setUIEventListener(LibSpice.UIEventListener listener) {
		mUIEventListener = listener;
	}
	
	private static void onConnectionStatus(int status){

		if (mEventListener != null) {
			mEventListener.onConnectionStatus(status);
		}
	}
	
	public static void onContactHandle(int type, String ret) {
		mEventListener.onContactHandle(type, ret);
	}
	
	/**
	 * Arguments are forwarded in order, so the listener's index, surfaceid and offset receive len,
	 * count and index.
	 */
	public static void onSkiaDraw(int len, int count, int index) {
		mEventListener.onSkiaDraw(len, count, index);
	}

	/**
	 * Also forwarded in order: unlockCount, index, len and first arrive as x, y, surfaceid and
	 * option.
	 */
	public static void onSkia(int unlockCount, int index, int len,int first) {
		mEventListener.onSkia(unlockCount, index, len, first);
	}
	
	/**
	 * The bytes are decoded as UTF-16LE, a charset every Java runtime supports, and logged whether
	 * or not DEBUG is set.
	 */
	public static void print_text_for_draw_text(byte[] str_android) {
        String text = null;

		try {
			text = new String(str_android, "utf-16le");
			Log.d("LibSpice", "drawtext focus text:" + text);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private static void onSettingsChanged(int width, int height, int bpp){
		

		if (mUIEventListener != null) {
			mUIEventListener.onSettingsChanged(width, height, bpp);
		}
	}
	
	private static void sessionNeedChangeQuality(int cur_quality, int change_quality) {

		if (mUIEventListener != null) {
			mUIEventListener.onSessionNeedChangeQuality(cur_quality, change_quality);
		}
	}
	
	private static void onGraphicsUpdate(int x, int y, int width, int height, int option){
		
		
		if (mUIEventListener != null) {
			mUIEventListener.onGraphicsUpdate(x, y, width, height, option);
		}
	}
	
	private static void onWaitTransform(){
		

		if (mUIEventListener != null) {
			mUIEventListener.onWaitTransform();
		}
	}
	
	private static void onCancelWaitTransform(){
		

		if (mUIEventListener != null) {
			mUIEventListener.onCancelWaitTransform();
		}
	}
	
	/**
	 * A flag of 1 shows the keyboard and any other value hides it.
	 */
	private static void onShowKeyBoard(int flag){
		if(mUIEventListener != null){
			if(flag == 1){
				mUIEventListener.onShowKeyBoard(true);
			}else{
				mUIEventListener.onShowKeyBoard(false);
			}
		} 
	}
	
	public static void updateDreDbSize(int size) {
		Log.d("LibSpice", "DreDbSize = " + size);
		mEventListener.updateDreDbSize(size);
	}
}
