/*
 * Shows a draggable hint image and reports its position to a HintViewListener. A press held for 50
 * ms counts as a long press, which sets isScrller, asks the listener to hide its arc group and
 * lets onScroll move the image. Lifting then reports the image's top-left through onHintViewClick
 * and clears the flag. A quick tap reports the same top-left through onsingleClick. Each changed
 * layout records view and image sizes, passes them to the listener and recentres the image.
 */
package lanrira.android.afreerdp.presentation;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import lanrira.android.afreerdp.utils.GestureDetector;

public class HintView extends ImageView {
    private String TAG = "HintView";
    Matrix translationMatrix;
    private RectF pointerRect;
    private GestureDetector gestureDetector;
    private HintViewListener listener;
    float hintViewWidth;
    float hintViewHeight;
    /**
     * True from a long press until the finger lifts; it gates dragging in onScroll and skips the
     * hit test in onTouchEvent.
     */
    boolean isScrller = false;
    /**
     * Set on each changed layout and 0 until then; resetHintView and onScroll rely on them.
     */
    int screenHeight = 0;
    int screenWidth = 0;

    public HintView(Context context) {
	super(context);
	initHintView(context);
    }
    public HintView(Context context, AttributeSet attrs) {
	super(context, attrs);
	initHintView(context);
    }

    public HintView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	initHintView(context);
    }

    public HintViewListener getListener() {
	return listener;
    }

    public void setListener(HintViewListener listener) {
	this.listener = listener;
    }

    private void initHintView(Context context) {
	gestureDetector = new GestureDetector(context, new HintViewGestureListener(), null, true);  

	// With a 50 ms timeout, almost any press that is held turns into a drag.
	gestureDetector.setLongPressTimeout(50);
	translationMatrix = new Matrix();
	setScaleType(ScaleType.MATRIX);
	setImageMatrix(translationMatrix);
	Log.d(TAG, "the width:" + getDrawable().getIntrinsicWidth() + "; the height:" + getDrawable().getIntrinsicHeight());
	// Image-space hit area at the origin with the drawable's intrinsic size; a drawable must
	// already be set here.
	pointerRect = new RectF(0.0f, 0.0f, (float)getDrawable().getIntrinsicWidth(), (float)getDrawable().getIntrinsicHeight());       
    }
   
    private boolean pointerTouched(MotionEvent event) {
	RectF transRect = new RectF(pointerRect);
	// Shifts the copy by the translation so it matches where the image is drawn.
	translationMatrix.mapRect(transRect);

	return transRect.contains(event.getX(), event.getY()); 
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	// while dragging, events outside the pointer still go to the detector
	if(!isScrller && !pointerTouched(event)) {
	    return false;
	}
	return gestureDetector.onTouchEvent(event);
    }

    private void movePointer(float deltaX, float deltaY) {
	translationMatrix.postTranslate(deltaX, deltaY);
	setImageMatrix(translationMatrix);
    }

   /**
    * Builds a fresh matrix centred in the recorded size: 1080x1920 with a 120x120 image gives
    * (480, 900); screenWidth / 2 is integer division, so an odd width drops half a pixel.
    */
   public void resetHintView() {
	translationMatrix = new Matrix();
	translationMatrix.postTranslate(screenWidth / 2 - hintViewWidth / 2, screenHeight / 2 - hintViewHeight / 2);
	setImageMatrix(translationMatrix);
    }
    
    private void ensureVisibility(int screen_width, int screen_height) {	
	float[] curPos = new float[2];

	// The zero point mapped through the matrix is the current offset.
	translationMatrix.mapPoints(curPos);
	screenHeight = screen_height;
	screenWidth = screen_width;
	hintViewHeight = pointerRect.height();
	hintViewWidth = pointerRect.width();
	Log.d(TAG, "the hintView height:" + hintViewHeight);
	Log.d(TAG, "the screen height:" + screenHeight);
	// The listener is called without a null check, so it has to be set before a changed layout.
	listener.setArcMeasure(screen_width, screen_height);
	listener.setHintViewMeasure((int)hintViewWidth, (int)hintViewHeight);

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

	// The final position comes from resetHintView, which centres the image in the new size.
	resetHintView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	if(changed) {
	    ensureVisibility(right - left, bottom - top);
	}
    }

    private class HintViewGestureListener extends GestureDetector.SimpleOnGestureListener {
	private MotionEvent prevEvent = null;

	@Override
	public boolean onDown(MotionEvent e) {
	    // A copy is kept so onScroll can measure each step from it.
	    prevEvent = MotionEvent.obtain(e);
	    Log.d("ArcMenu", "onDown");
	    return true;
	}

	@Override
	public boolean onUp(MotionEvent e) {
	    if(prevEvent != null) {
		prevEvent.recycle();
		prevEvent = null;
	    }
	    // Only a drag ends with onHintViewClick; an empty RectF mapped through a pure translation
	    // lands on the image's top-left offset, e.g. (480, 900).
	    if (isScrller) {
		RectF rectf = new RectF();
		translationMatrix.mapRect(rectf);
		Log.d(TAG, "the recf left:" + rectf.left + "; the recf top:" + rectf.top);
		listener.onHintViewClick((int)rectf.left, (int)rectf.top);
	    }
	    isScrller = false;
	    Log.d("ArcMenu", "onUp...........");
	    return true;
	}


	@Override
	    public void onLongPress(MotionEvent e) {
		Log.d("ArcMenu", "on  onLongPress......");
		// Enables dragging in onScroll and lets onTouchEvent pass on events outside the image.
		isScrller = true;
		listener.onHideArcGroup();
	    }

	@Override
	    public void onLongPressUp(MotionEvent e) {
	    }

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	    Log.d(TAG, "on Scroll ...");
	    boolean result = false;
	    float lastX, lastY;
	    // Before a long press, scrolls are ignored and false is returned.
	    if (!isScrller) {
		result = false;
	    } else {
		isScrller = true;
		// Clamps the finger, not the image edge: with width 1080 and an image 90 wide, x stays
		// between 10 and 1050.
		if (e2.getX() > (screenWidth - hintViewWidth / 3)) {
		    lastX = screenWidth - hintViewWidth / 3;
		} else if (e2.getX() < (hintViewWidth / 3 / 3)){
		    lastX = hintViewWidth / 3 / 3;
		} else {
		    lastX = e2.getX();
		}

		if (e2.getY() > (screenHeight - hintViewHeight / 3)) {
		    lastY = screenHeight - hintViewHeight / 3;
		} else if (e2.getY() < (hintViewHeight / 3 / 3)) {
		    lastY = hintViewHeight / 3 / 3;
		} else {
		    lastY = e2.getY();
		}

		// The clamped point is written back so the next step is measured from the clamped
		// position.
		e2.setLocation(lastX, lastY);
		movePointer(lastX - prevEvent.getX(), lastY - prevEvent.getY());

		prevEvent.recycle();
		prevEvent = MotionEvent.obtain(e2);
		result = true;
	    }

	    return result;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
	    Log.d(TAG, "on single tap up");
	    RectF rectf = new RectF();
	    translationMatrix.mapRect(rectf);
	    // Reports the same top-left offset as a drag, without moving the image.
	    listener.onsingleClick((int)rectf.left, (int)rectf.top);
	    return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
	    return true;
	}
    }

    /**
     * Callbacks for drag start, drag end, tap, and the sizes measured at layout.
     */
    public interface HintViewListener {
	public void onHideArcGroup();

	public void onHintViewClick(int x, int y);

	public void onsingleClick(int x, int y);

	public void setArcMeasure(int width, int height);

	public void setHintViewMeasure(int width, int height);
    }
}
