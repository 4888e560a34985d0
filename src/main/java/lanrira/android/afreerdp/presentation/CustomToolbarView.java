/*
 * Shows a draggable image button whose position lives in one translation Matrix, which is both the
 * drawing transform and the source of its hit area. Touches that start on the drawable go to a
 * GestureDetector. Drags move the image by each finger step, limited by sizes recorded at layout.
 * A single tap flashes a pressed image and calls the listener. A changed layout clamps the image
 * inside the view and records the view and drawable sizes that later drag limits use.
 */
package lanrira.android.afreerdp.presentation;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.android.byodclient.R;

import lanrira.android.afreerdp.utils.GestureDetector;

public class CustomToolbarView extends ImageView {
	private RectF pointerRect;
	private Matrix translationMatrix; 
	private GestureDetector gestureDetector;
	private CustomToolbarListener listener = null;
	private UIHandler uiHandler = new UIHandler();
	private int screenHeight;
	private int screenWidth;
	private float toolViewHeight;
	private float toolViewWidth;

	public CustomToolbarView(Context context) {
		super(context);
		// Only this constructor sets the image in code; initCustomToolbar reads the drawable's
		// intrinsic size, so a drawable has to be set before it runs.
		setPointerImage(R.drawable.custom_tool_normal);
		initCustomToolbar(context);
	}

	public CustomToolbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCustomToolbar(context);
	}

	public CustomToolbarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCustomToolbar(context);
	}

	private void setPointerImage(int resId) {
		setImageResource(resId);
	}


	public CustomToolbarListener getListener() {
		return listener;
	}

	public void setListener(CustomToolbarListener listener) {
		this.listener = listener;
	}

	/**
	 * Adds to the current translation rather than replacing it, so successive drag steps
	 * accumulate.
	 */
	private void movePointer(float deltaX, float deltaY) {
		translationMatrix.postTranslate(deltaX, deltaY);

		setImageMatrix(translationMatrix);
	}

	/**
	 * Swaps in the given image and queues message 0 on uiHandler 200 ms later, where UIHandler
	 * puts the normal image back.
	 */
	private void displayPointerImageAction(int resId) {
		setPointerImage(resId);
		// restore the normal image shortly after
		uiHandler.sendEmptyMessageDelayed(0, 200);
	}


	/**
	 * Discards any earlier movement and places the image at the absolute offset (dx, dy).
	 */
	public void CustomToolbarViewShow(int dx, int dy) {
		translationMatrix = new Matrix();
		translationMatrix.postTranslate(dx, dy);
		setImageMatrix(translationMatrix);
	}

	private void initCustomToolbar(Context context) {
		gestureDetector = new GestureDetector(context, new CustomToolbarGestureListener(), null, true);   

		gestureDetector.setLongPressTimeout(500);

		translationMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(translationMatrix);

		// Hit area in image coordinates, at the origin with the drawable's intrinsic size;
		// toolTouched maps it through the current translation.
		pointerRect = new RectF(0.0f, 0.0f, (float)getDrawable().getIntrinsicWidth(), (float)getDrawable().getIntrinsicHeight());       
	}

	private boolean toolTouched(MotionEvent event) {
		RectF transRect = new RectF(pointerRect);
		// Shifts the copy to where the image is drawn, e.g. a 120x120 rect translated by (300, 50)
		// becomes (300,50)-(420,170).
		translationMatrix.mapRect(transRect);

		return transRect.contains(event.getX(), event.getY()); 
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets touches outside the drawable reach views underneath; a gesture
		// that began on the drawable goes on feeding the detector when it leaves the rect.
		if(event.getAction() == MotionEvent.ACTION_DOWN && !toolTouched(event)) {
			return false;
		}
		return gestureDetector.onTouchEvent(event);
	}

	private void ensureVisibility(int screen_width, int screen_height) {	
		float[] curPos = new float[2];

		// Mapping the zero point through the matrix yields the current translation offset.
		translationMatrix.mapPoints(curPos);
		// These sizes become the drag limits used by the gesture listener's onScroll; they stay 0
		// until the first changed layout.
		screenHeight = screen_height;
		screenWidth = screen_width;
		toolViewHeight = pointerRect.height();
		toolViewWidth = pointerRect.width();
		Log.d("CustomToolbarView", "the touchView height:" + toolViewHeight);

		// Keeps the whole drawable inside the view: with width 1080 and drawable width 120, an x
		// of 1000 is pulled back to 960; the lower check runs second, so a drawable wider than the
		// view ends at 0.
		if(curPos[0] > screen_width - pointerRect.width()) {
			curPos[0] = screen_width - pointerRect.width();
		}

		if(curPos[0] < 0.f) {
			curPos[0] = 0.f;
		}

		if(curPos[1] > screen_height - pointerRect.height()) {
			curPos[1] = screen_height - pointerRect.height();
		}

		if(curPos[1] < 0.f) {
			curPos[1] = 0.f;
		}

		// setTranslate replaces the matrix, leaving only the clamped translation.
		translationMatrix.setTranslate(curPos[0], curPos[1]);
		setImageMatrix(translationMatrix);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Runs only when bounds change, passing the view's own width and height.
		if(changed) {
			ensureVisibility(right - left, bottom - top);
		}
	}

	private class CustomToolbarGestureListener extends GestureDetector.SimpleOnGestureListener {
		private MotionEvent prevEvent = null;

		@Override
		public boolean onDown(MotionEvent e) {
			// A copy is kept because onScroll measures each step from it; onUp and onScroll
			// recycle it.
			prevEvent = MotionEvent.obtain(e);
			return true;
		}

		@Override
		public boolean onUp(MotionEvent e) {
			if(prevEvent != null) {
				prevEvent.recycle();
				prevEvent = null;
			}
			return true;
		}


		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public void onLongPressUp(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			float lastX,lastY;
			// Clamps the finger, not the image edge: for a 1080-wide view and a 90-wide drawable,
			// x is held between 10 (90/3/3) and 1050 (1080-90/3).
			if (e2.getX() >= (screenWidth - toolViewWidth / 3)) {
				lastX = screenWidth - toolViewWidth / 3;
			} else if (e2.getX() <= (toolViewWidth / 3 / 3)){
				lastX = toolViewWidth / 3 / 3;
			} else {
				lastX = e2.getX();
			}

			if (e2.getY() > (screenHeight - toolViewHeight / 3)) {
				lastY = screenHeight - toolViewHeight / 3;
			} else if (e2.getY() < (toolViewHeight / 3 / 3)) {
				lastY = toolViewHeight / 3 / 3;
			} else {
				lastY = e2.getY();
			}
			// Writing the clamped point back makes the stored previous event hold the clamped
			// value, so the next step is measured from there.
			e2.setLocation(lastX, lastY);
			movePointer(lastX - prevEvent.getX(), lastY - prevEvent.getY());
			prevEvent.recycle();
			prevEvent = MotionEvent.obtain(e2);

			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			displayPointerImageAction(R.drawable.custom_tool_pressed);
			// Called without a null check, so a listener must be set before a tap arrives.
			listener.onCustomToolbarClick();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}
	}

	/**
	 * Created in a field initializer with the default Handler constructor, so it runs on the
	 * looper of the thread that built the view.
	 */
	private class UIHandler extends Handler {
		UIHandler() {}

		@Override
		public void handleMessage(Message msg) {
			setPointerImage(R.drawable.custom_tool_normal);
		}
	}

	/**
	 * Receives a single tap on the toolbar image.
	 */
	public interface CustomToolbarListener {
		public void onCustomToolbarClick();
	}
}
