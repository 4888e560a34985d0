/*
 * Works out whether the soft keyboard is showing from how much this RelativeLayout's own height
 * changes between layouts, and reports this to a registered onKybdsChangeListener. onLayout
 * compares the current height with the rectangle saved from the previous layout. A drop of more
 * than 200 px reports SHOW; after that, a rise of more than 200 px reports HIDE. The first changed
 * layout reports INIT; onNavigationBarStateChange is never called here.
 */
package com.android.byodclient;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

/**
 *软键盘布局显示监听类
 */

public class KeyboardLayout extends RelativeLayout{
	
	private static final String TAG=KeyboardLayout.class.getSimpleName();
	/**虚拟键盘窗口第一次成功初始化*/
	public static final byte KEYBOARD_STATE_INIT    = -1;
	/**虚拟键盘隐藏状态*/
	public static final byte KEYBOARD_STATE_HIDE    = -2;
	/**虚拟键盘显示状态*/
	public static final byte KEYBOARD_STATE_SHOW    = -3;
	/**判断是显示还是隐藏的临界值，超过该值表示键盘显示，否则表示键盘退出*/
	private static final int MIDDLE_HEIGHT=200;
	/**标记键盘是否初始化*/
	private boolean mHasInit;
	/**键盘此次改变是显示还是隐藏*/
	private boolean mHasKeybord;
	private int mHeight;
	private Rect rect;
	/** SoftKeyboard Interface */
	public interface onKybdsChangeListener{
		   /**	监听硬件导航栏显示或隐藏状态	*/
		public  void onNavigationBarStateChange(boolean isVisible);
		/** 监听软件盘键显示状态改变状态*/
		public void onKeyBoardStateChange(int state);
	}

	public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KeyboardLayout(Context context) {
		super(context);
		init(context);
	}
	/**初始化工作*/
	private void init(Context context){
		rect=new Rect(0, 0, 0, 0);
	}

	private onKybdsChangeListener mListener;
	/**监听键盘变化*/
	public void setOnkbdStateListener(onKybdsChangeListener listener){
		mListener=listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Log.w(TAG,"KeyboardLayout onLayout......."+changed+" l="+l+" t="+t+" r="+r+" b="+b);
		if(changed){
			if(!mHasInit){
				mHasInit=true;
				if(mListener!=null){
					mListener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
				}
			}
			if(mHasInit){
				// The difference is the current height minus the previous rectangle's height.
				// Example: going from 1800 to 1000 gives -800, which is below -200, so SHOW is
				// reported. On the first layout the saved rectangle has height 0, which makes the
				// difference positive, but mHasKeybord is still false, so no HIDE is sent.
				if(getHeightDiff()<-MIDDLE_HEIGHT){
					mHasKeybord=true;
					if(mListener!=null){
						mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
					}
					Log.d("keyboardLayout", "输入法显示 heightDiff "+getHeightDiff());
				}else if(mHasKeybord&&getHeightDiff()>MIDDLE_HEIGHT){
					mHasKeybord=false;
					if(mListener!=null){
						mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
					}
					Log.d("keyboardLayout", "输入法隐藏 heightDiff "+getHeightDiff());
				}
				// The rectangle is updated after the comparison, so the next layout is measured
				// against this one.
				updateRect(l, t, r, b);
			}
		}
	}
	/**更新此次界面变化返回的矩形*/
	private void updateRect(int l,int t, int r, int b){
		rect.set(l, t, r, b);
	}
	/**得到界面矩形变化的高度*/
	private int getHeightDiff(){
		return getHeight()-rect.height();
	}
}
