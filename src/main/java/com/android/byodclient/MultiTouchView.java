/*
 * Turns touch input on a remote-display view into packed pointer records and sends them through
 * LibSpice.sendCursorEventNew, together with the milliseconds since the previous event. Each
 * pointer takes an 8-byte record holding the scaled x, y and pressure (two bytes each, low byte
 * first), the pointer id, and an action byte of 0x80 combined with 1 for press, 0 for release or 3
 * for move. When isChange is set, a one-finger drag first tries to scroll the view locally through
 * spiceViewLocalMove. That scroll is tracked in translateY, currentTop and currentBottom, and
 * onLayout resets it. The listener must be set before any touch or layout change, because both
 * paths call it without a null check.
 */
package com.android.byodclient;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.prirarix.spice.services.LibSpice;

public class MultiTouchView extends View {
	public static final String TAG = "MultiTouchView";
	// Touch coordinates are scaled into the range [0, driver_max_xy]
	public static float driver_max_xy = 32760.0F;
	/**
	 * Static, so every instance shares it; setChange and isChange() read and write this one value.
	 */
	public static boolean isChange = false;
	
	/**
	 * Bytes per pointer record; onTouchEvent sizes its buffer as point_len times the pointer
	 * count.
	 */
	private int point_len = 8;
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	/**
	 * translateY is added to the raw y before scaling so remote coordinates follow the local
	 * scroll; spiceViewLocalMove keeps it equal to -currentTop.
	 */
	int translateX = 0;
	int translateY = 0;
	
	MotionEvent prevEvent = null;
	boolean isMove = false;
	
	/**
	 * Remaining vertical scroll room: currentTop is never positive and currentBottom is reduced
	 * toward zero, while currentBottom - currentTop stays at screenHeight - getHeight() from the
	 * last layout change.
	 */
	int currentTop = 0;
	int currentBottom = 0;
	
	Paint paint = new Paint();
	
	MultiTouchViewListener multiTouchViewListener = null;
	
	public MultiTouchView(Context context) {
		super(context);
		init();
	}

	public MultiTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MultiTouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(true);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, "MultiTouchView onTouch");
		// Called before any check, so a missing listener fails on the first touch.
		multiTouchViewListener.onTouch();
		
		int num = event.getPointerCount();
		int len = point_len * num;
		byte[] sb = new byte[len];
		int action = event.getAction();
		int action_code = action & MotionEvent.ACTION_MASK;
		// The high bits of the action carry the index of the pointer that went down or up; DOWN,
		// UP, POINTER_DOWN and POINTER_UP build their single record from it.
		int action_pid_index = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		// Without a previous event the delay defaults to 20. Events 300 ms apart give 300, which
		// is capped to 256.
		int delta = 20;
		if(prevEvent != null){
			delta = (int) (event.getEventTime() - prevEvent.getEventTime());
			// Cap the time delta between events
			if(delta > 256){
				delta = 256;
			}
		}
		switch (action_code) {
		case MotionEvent.ACTION_DOWN:
			Log.d(TAG, "MultiTouchView onTouch aciton down...");
			isMove = false;
			// A copy is kept because the passed event cannot be held after this call; UP and
			// CANCEL recycle it.
			prevEvent = MotionEvent.obtain(event);
			// In isChange mode the press is held back until the gesture turns out to be a tap,
			// sent at UP, or a non-scrolling move.
			if(!isChange){
				
				len = 8;
				constructEventMessage(sb, event, action_pid_index, 1);
				LibSpice.sendCursorEventNew(sb, len, delta);
				
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Log.d(TAG, "MultiTouchView onTouch aciton up...");
			if(prevEvent != null){
				prevEvent.recycle();
				prevEvent = null;
				}
			
			len = 8;
			// An unmoved tap in isChange mode sends the held-back press with zero delay, then the
			// release. A cancelled gesture only sends the release.
			if(isChange && !isMove && action_code == MotionEvent.ACTION_UP){
				constructEventMessage(sb, event, action_pid_index, 1);
				LibSpice.sendCursorEventNew(sb, len, 0);
			}
			constructEventMessage(sb, event, action_pid_index, 0);

			LibSpice.sendCursorEventNew(sb, len, delta);
			
			isMove = false;
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.d(TAG, "MultiTouchView onTouch aciton poiner_down...");
			len = 8;
			constructEventMessage(sb, event, action_pid_index, 1);
			
			LibSpice.sendCursorEventNew(sb, len, delta);

			break;
		case MotionEvent.ACTION_MOVE:
			Log.d(TAG, "MultiTouchView onTouch aciton move...");
			// prevEvent was stored at ACTION_DOWN, so it is present for the drag comparison.
			if (isChange && event.getPointerCount() == 1) {
				int dx = (int)event.getX(0) - (int)prevEvent.getX(0);
				int dy = (int)event.getY(0) - (int)prevEvent.getY(0);

				// Small movements are not treated as a local scroll
				if (Math.abs(dx) + Math.abs(dy) > 10){
					// A successful local scroll consumes the move: nothing is sent, and isMove
					// stays true for the rest of the gesture.
					if (spiceViewLocalMove(dx, dy)) {
						prevEvent.recycle();
						prevEvent = MotionEvent.obtain(event);
						isMove = true;
						return true;
					}
				}
			}
			
			// Each pointer gets its own record at offset point_len * i, with move action 3, so all
			// fingers travel in one message.
			for (int i = 0; i < num; i++) {
				int xt = (int) event.getX(i);
				int yt = (int) event.getY(i);
				int pressure = (int) (event.getPressure(i) * 100);

				int x = 0;
				int y = 0;
				
				// In the rotated layout the remote x comes from the local y, measured from the far
				// edge minus the status bar height, and the remote y comes from the local x.
				if(SpiceActivity.isOrentationChanged()){
					x = (int)((MyApplication.realWidth - MyApplication.statuHeight - yt - translateY) / getTouchXScale(-MyApplication.statuHeight));
					y = (int)(xt / getTouchYScale(MyApplication.statuHeight));
				} else {
					x = (int) (xt / getTouchXScale());
					y = (int) ((translateY + yt) / getTouchYScale());
				}
				
				// With realWidth 1080, xt 540 gives x = 540 / (1080 / 32760) = 16380 = 0x3FFC,
				// stored as 0xFC then 0x3F.
				sb[point_len * i + 0] =(byte) ((x) & 0xff);
				sb[point_len * i + 1] =(byte) ((x & 0xff00)>> 8);
				sb[point_len * i + 2] =(byte) ((y) & 0xff);
				sb[point_len * i + 3] =(byte) ((y & 0xff00)>> 8);
				
				sb[point_len * i + 4] =(byte) ((pressure) & 0xff);
				sb[point_len * i + 5] =(byte) ((pressure & 0xff00) >> 8);

				sb[point_len * i + 6] = (byte) (event.getPointerId(i) & 0xff);
				sb[point_len * i + 7] = (byte) (0x80|3);
			}
			// Once a local scroll happened, the remaining moves of this gesture are not forwarded.
			if(!isMove){
				LibSpice.sendCursorEventNew(sb, len, delta);
			}
			
			prevEvent.recycle();
			prevEvent = MotionEvent.obtain(event);
			break;

		case MotionEvent.ACTION_POINTER_UP:
			Log.d(TAG, "MultiTouchView onTouch aciton pointer_up...");
			len = 8;
			constructEventMessage(sb, event, action_pid_index, 0);
			
			LibSpice.sendCursorEventNew(sb, len, delta);
					
			break;

		default:
			break;
		}

		return true;
	}
	
	
	/**
	 * Moves the view vertically by at most the room left in currentTop or currentBottom, shifting
	 * both by the same amount, and returns true only if it scrolled. Example: currentTop -100,
	 * currentBottom 50, dy 30 gives dsy 30, top -70, bottom 80, scrollBy(0, -30). With dy 150, dsy
	 * is clipped to 100 and top becomes 0.
	 */
	private boolean spiceViewLocalMove(int dx, int dy) {
		boolean result = false;
		int dsy = 0;
		
		if (translateX != 0) {
			if (translateX > 0) {
				if (dx > 0) {
					if (dx >= translateX) {
						translateX = 0;
					} else {
						translateX -= dx;
					}
				}
			} else if (translateX < 0) {
				if (dx < 0) {
					if (dx <= translateX) {
						translateX = 0;
					} else {
						translateX -= dx;
					}
				}
			}
		}

		if (dy > 0) {
			if (currentTop == 0)
				dsy = 0;
			else if (currentTop < 0) {
				if (dy >= -currentTop) {
					dsy = -currentTop;
					currentTop = 0;
					currentBottom += dsy;
				} else {
					dsy = dy;
					currentTop += dsy;
					currentBottom += dsy;
				}
			}
		} else {
			// A dy of 0 also lands here; it yields dsy 0, so no scroll happens.
			if (currentBottom == 0) {
				dsy = 0;
			} else if (currentBottom > 0) {
				if (-dy >= currentBottom) {
					dsy = -currentBottom;
					currentTop += dsy;
					currentBottom = 0;
				} else {
					dsy = dy;
					currentTop += dsy;
					currentBottom += dsy;
				}
			}
		}

		// translateY, the view scroll and the listener all receive the same amount, so touch
		// mapping stays in step with what is shown.
		if (dsy != 0) {
			result = true;
			translateY -= dsy;
			scrollBy(0, -dsy);
			multiTouchViewListener.onLocalMoveBy(0, -dsy);
		}
		
		return result;
	}

	/**
	 * Screen pixels per driver unit; dividing a pixel position by it gives driver units, so xt 0
	 * maps to 0 and xt realWidth maps to driver_max_xy.
	 */
	public float getTouchXScale() {
			return MyApplication.realWidth / driver_max_xy;	
	}

	public float getTouchYScale() {
		return MyApplication.realHeight / driver_max_xy;
	}
	
	/**
	 * Same ratio with the screen extent adjusted by delta, used with the status bar height in the
	 * rotated mapping.
	 */
	public float getTouchXScale(int delta) {
		return (MyApplication.realWidth + delta) / driver_max_xy;	
	}

	public float getTouchYScale(int delta) {
		return (MyApplication.realHeight + delta) / driver_max_xy;
	}
	
	/**
	 * Fills only the first record, sb[0..7], for the pointer at ptr_index, using the same
	 * coordinate mapping as the move loop; action is written into the low byte of the last byte,
	 * alongside 0x80.
	 */
	private void constructEventMessage(byte[] sb, MotionEvent event,
			int ptr_index, int action){

		int xt = (int) event.getX(ptr_index);
		int yt = (int) event.getY(ptr_index);
		int pressure = (int) (event.getPressure(ptr_index) * 100);
		
		int x = 0;
		int y = 0;
		
		if(SpiceActivity.isOrentationChanged()){
			x = (int)((MyApplication.realWidth - MyApplication.statuHeight - yt - translateY) / getTouchXScale(-MyApplication.statuHeight));
			y = (int)(xt / getTouchYScale(MyApplication.statuHeight));
		} else {
			x = (int) (xt / getTouchXScale());
			y = (int) ((translateY + yt) / getTouchYScale());
		}
		sb[0] = (byte) (x & 0xff);
		sb[1] = (byte) ((x & 0xff00) >> 8);

		sb[2] = (byte) (y & 0xff);
		sb[3] = (byte) ((y & 0xff00) >> 8);

		sb[4] = (byte) (pressure & 0xff);
		sb[5] = (byte) ((pressure & 0xff00) >> 8);

		sb[6] = (byte) (event.getPointerId(ptr_index) & 0xff);
		sb[7] = (byte) ((0x80 | (action&0xff)));

	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// On a layout change the scroll is reset to the top and the room below is recomputed from
		// screenHeight, which setScreenHeight must supply beforehand.
		if(changed){
			currentBottom = screenHeight - getHeight();
			currentTop = 0;
			scrollTo(0, 0);
			multiTouchViewListener.onLocalMoveTo(0, 0);
			translateY = 0;
		}
	}
	
	

	public boolean isChange() {
		return isChange;
	}

	public void setChange(boolean change) {
		isChange = change;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
	
	public MultiTouchViewListener getMultiTouchViewListener() {
		return multiTouchViewListener;
	}
	public void setMultiTouchViewListener(
			MultiTouchViewListener multiTouchViewListener) {
		this.multiTouchViewListener = multiTouchViewListener;
	}



	interface MultiTouchViewListener {
		public abstract void onLocalMoveTo(int x, int y);
		public abstract void onLocalMoveBy(int dx, int dy);
		public abstract void onTouch();
	}
}
