/*
 * Turns the MotionEvents of one view into tap, double tap, long press and scroll callbacks on a
 * SimpleOnGestureListener. onTouchEvent updates the flags and the saved events on each action, and
 * it posts two delayed messages. LONG_PRESS starts dispatchLongPress if the finger rests, and TAP
 * confirms a single tap once the double tap timeout passes with no second down. Both messages run
 * on the GestureHandler's looper, and the fields are not synchronized, so onTouchEvent must be
 * called on that looper's thread. cancel clears everything when the gesture is interrupted.
 */
package lanrira.android.afreerdp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Touch gesture detector for the session screen widgets. Unlike the platform detector it reports
 * every up (onUp), the end of a long press (onLongPressUp), and goes on reporting scrolls after a
 * long press, so a long press can start a drag.
 */
public class GestureDetector {

	private static final int LONG_PRESS = 1;
	private static final int TAP = 2;
	/**
	 * Static, read once when the class loads; longPressTimeout, by contrast, can be changed for
	 * each detector.
	 */
	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

	private final SimpleOnGestureListener listener;
	private final Handler handler;
	private final boolean ignoreMultitouch;
	/**
	 * The slops are kept squared so distance checks need no square root; e.g. a slop of 8 px gives
	 * 64, and a move of (5, 6) gives 25+36 = 61, still inside the tap region.
	 */
	private final int touchSlopSquare;
	private final int doubleTapSlopSquare;
	private int longPressTimeout = ViewConfiguration.getLongPressTimeout();

	/**
	 * True between a down and its up; the TAP message reads it to decide whether to confirm now or
	 * wait for the up.
	 */
	private boolean stillDown = false;
	private boolean inLongPress = false;
	/**
	 * Stays true until a move leaves the touch slop, and an up counts as a tap only while it
	 * holds.
	 */
	private boolean alwaysInTapRegion = false;
	/**
	 * Set on the second down of a double tap; the moves and the up that follow are then reported
	 * as neither scrolls nor taps.
	 */
	private boolean isDoubleTapping = false;
	private boolean deferConfirmSingleTap = false;
	/**
	 * Private copies made with MotionEvent.obtain and recycled when replaced, because the platform
	 * reuses the caller's event objects after dispatch.
	 */
	private MotionEvent currentDownEvent = null;
	private MotionEvent previousUpEvent = null;
	/**
	 * The position of the last reported scroll, not of the last move, so moves that were not
	 * reported are added into the next scroll's distance.
	 */
	private float lastMotionX;
	private float lastMotionY;

	/**
	 * The timeouts run on the handler's looper, or on the calling thread's looper when handler is
	 * null. With ignoreMultitouch false a second finger cancels the gesture; with true the
	 * extra fingers are ignored.
	 */
	public GestureDetector(Context context, SimpleOnGestureListener listener, Handler handler, boolean ignoreMultitouch) {
		this.listener = listener;
		this.ignoreMultitouch = ignoreMultitouch;
		if (handler != null) {
			this.handler = new GestureHandler(handler);
		} else {
			this.handler = new GestureHandler();
		}
		ViewConfiguration configuration = ViewConfiguration.get(context);
		int touchSlop = configuration.getScaledTouchSlop();
		int doubleTapSlop = configuration.getScaledDoubleTapSlop();
		touchSlopSquare = touchSlop * touchSlop;
		doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
	}

	/**
	 * Time in ms a finger must rest, from the down, before onLongPress.
	 */
	public void setLongPressTimeout(int longPressTimeout) {
		this.longPressTimeout = longPressTimeout;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		final float x = ev.getX();
		final float y = ev.getY();
		boolean handled = false;

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A down soon after a tap, near it, is a double tap; otherwise the tap confirmation
			// timeout starts here.
			isDoubleTapping = false;
			// A TAP message still pending means the previous tap is inside its double tap window,
			// which is what qualifies this down.
			boolean hadTapMessage = handler.hasMessages(TAP);
			if (hadTapMessage) {
				handler.removeMessages(TAP);
			}
			if (currentDownEvent != null && previousUpEvent != null && hadTapMessage
					&& isConsideredDoubleTap(currentDownEvent, previousUpEvent, ev)) {
				isDoubleTapping = true;
				// onDoubleTap gets the first tap's saved down, because currentDownEvent is only
				// replaced further below.
				handled |= listener.onDoubleTap(currentDownEvent);
			} else {
				handler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
			}

			lastMotionX = x;
			lastMotionY = y;
			if (currentDownEvent != null) {
				currentDownEvent.recycle();
			}
			currentDownEvent = MotionEvent.obtain(ev);
			alwaysInTapRegion = true;
			stillDown = true;
			inLongPress = false;
			deferConfirmSingleTap = false;

			handler.removeMessages(LONG_PRESS);
			// The second down of a double tap never becomes a long press.
			if (!isDoubleTapping) {
				// Timed from the down time rather than from now, so a down that is delivered late
				// still fires on schedule; e.g. a down at 1000 ms with a 500 ms timeout fires at
				// 1500.
				handler.sendEmptyMessageAtTime(LONG_PRESS, ev.getDownTime() + longPressTimeout);
			}
			handled |= listener.onDown(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			if (currentDownEvent == null || isDoubleTapping) {
				break;
			}
			// Positive when the finger moves left or up; going from x 100 to x 90 gives a scrollX
			// of 10.
			final float scrollX = lastMotionX - x;
			final float scrollY = lastMotionY - y;
			if (inLongPress) {
				// After a long press every move is a scroll, without the touch slop.
				if (scrollX != 0 || scrollY != 0) {
					handled = listener.onScroll(currentDownEvent, ev, scrollX, scrollY);
					lastMotionX = x;
					lastMotionY = y;
				}
			} else if (alwaysInTapRegion) {
				// Measured from the down rather than from the last move, so a slow drift adds up
				// until it passes the slop.
				final int deltaX = (int) (x - currentDownEvent.getX());
				final int deltaY = (int) (y - currentDownEvent.getY());
				int distance = (deltaX * deltaX) + (deltaY * deltaY);
				if (distance > touchSlopSquare) {
					// Leaving the tap region ends any tap or long press of this gesture.
					alwaysInTapRegion = false;
					handler.removeMessages(TAP);
					handler.removeMessages(LONG_PRESS);
					handled = listener.onScroll(currentDownEvent, ev, scrollX, scrollY);
					lastMotionX = x;
					lastMotionY = y;
				}
			} else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
				handled = listener.onScroll(currentDownEvent, ev, scrollX, scrollY);
				lastMotionX = x;
				lastMotionY = y;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (currentDownEvent == null) {
				break;
			}
			stillDown = false;
			if (isDoubleTapping) {
				// The double tap was reported on its down.
			} else if (inLongPress) {
				handler.removeMessages(TAP);
				listener.onLongPressUp(ev);
				inLongPress = false;
			} else if (alwaysInTapRegion) {
				handled = listener.onSingleTapUp(ev);
				if (deferConfirmSingleTap) {
					// The confirmation timeout passed while the finger was still down.
					handled |= listener.onSingleTapConfirmed(ev);
				}
			}
			if (previousUpEvent != null) {
				previousUpEvent.recycle();
			}
			// Saved for isConsideredDoubleTap when the next down arrives.
			previousUpEvent = MotionEvent.obtain(ev);
			isDoubleTapping = false;
			deferConfirmSingleTap = false;
			// Stops a quick up from being followed by onLongPress after the finger has already
			// lifted.
			handler.removeMessages(LONG_PRESS);
			handled |= listener.onUp(ev);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (!ignoreMultitouch) {
				// After cancel, currentDownEvent is null, so the rest of this gesture's moves and
				// its up are ignored, onUp included.
				cancel();
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			cancel();
			break;
		}
		return handled;
	}

	/**
	 * Drops the gesture in progress without reporting anything.
	 */
	private void cancel() {
		handler.removeMessages(LONG_PRESS);
		handler.removeMessages(TAP);
		stillDown = false;
		inLongPress = false;
		alwaysInTapRegion = false;
		isDoubleTapping = false;
		deferConfirmSingleTap = false;
		if (currentDownEvent != null) {
			currentDownEvent.recycle();
			currentDownEvent = null;
		}
	}

	/**
	 * A second down within the double tap timeout of the first up, and within the double tap
	 * slop of the first down.
	 */
	private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
		// e.g. first up at 1000 ms and second down at 1250 ms with a 300 ms timeout: 250 is not
		// above 300, so the distance is checked next.
		if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT) {
			return false;
		}
		// The distance is taken from the first down, not the first up, and it must be strictly
		// below the slop.
		int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
		int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
		return (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare);
	}

	private void dispatchLongPress() {
		handler.removeMessages(TAP);
		// From here on, the up reports onLongPressUp instead of a tap, and later moves scroll
		// without needing the slop.
		deferConfirmSingleTap = false;
		inLongPress = true;
		listener.onLongPress(currentDownEvent);
	}

	private class GestureHandler extends Handler {
		GestureHandler() {
			super();
		}

		GestureHandler(Handler handler) {
			super(handler.getLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LONG_PRESS:
				dispatchLongPress();
				break;

			case TAP:
				// A tap is confirmed once no second tap can follow; if the finger is still down
				// the confirmation waits for its up.
				if (!stillDown) {
					// currentDownEvent is still the tap's own down here, because any new down
					// removes this message before replacing it.
					listener.onSingleTapConfirmed(currentDownEvent);
				} else {
					deferConfirmSingleTap = true;
				}
				break;
			}
		}
	}

	/**
	 * Callbacks with empty defaults; override the ones needed. The boolean results say whether
	 * the event was used.
	 */
	public static class SimpleOnGestureListener {

		public boolean onDown(MotionEvent e) {
			return false;
		}

		/**
		 * Every up ends here, whatever the gesture was.
		 */
		public boolean onUp(MotionEvent e) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		/**
		 * The up that ends a long press (with or without scrolls after it).
		 */
		public void onLongPressUp(MotionEvent e) {
		}

		/**
		 * e1 is the down of the gesture, e2 the current move; the distances are the last
		 * position minus the current one.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		/**
		 * A tap that no second tap followed.
		 */
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}
	}
}
