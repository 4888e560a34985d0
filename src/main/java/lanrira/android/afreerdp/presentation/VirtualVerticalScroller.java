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

/**
 * VirtualScroller, is a virtual pad that
 * for the scroller operation, that makes
 * the scroll on the vertical direction 
 * operation happen as expected
 */
public class VirtualVerticalScroller extends ImageView {

	/**
	 * Minimum vertical finger travel in pixels since the last reported step before onVirtualScroll
	 * is called.
	 */
	private static final float SCROLL_DELTA = 10.0f;
	
	/**
	 * These are indexes into pointerAreaRects, ordered from top band to bottom band.
	 */
	private static final int SCROLLER_ACTION_UP = 0;
	private static final int SCROLLER_ACTION_MIDDLE = 1;
	private static final int SCROLLER_ACTION_DOWN = 2; 
	
	private Matrix translationMatrix;
	
	private RectF pointerRect;
	private RectF[] pointerAreaRects;

	private GestureDetector gestureDetector;
	
	private UIHandler uiHandler;
	
	private boolean scrollerScroll = false,
			pointerScrolling = false;
	
	//the caller listener for the local
	private VirtualScrollerListener listener = null;
	
	public interface VirtualScrollerListener {
		/**
		 * called when the up or down area of the scroller is tapped
		 * @param up if true, then the scroll is upwards, otherwise it is
		 * downwards
		 */
		public void onScrollerVertical(boolean up);
		
		public void onScrollerVerticalPage(boolean up);
		
		public void onVirtualScroll(boolean doScrollUp);
	}

	
	
	
	/**
	 * the constructor of the virtual vertical scroller
	 * @param ctx
	 */
	public VirtualVerticalScroller(Context ctx) {
		super(ctx);
		setPointerImage(R.drawable.scroller_v_normal);
		initVirtualScroller(ctx);
	}
	
	/**
	 * the constructor of the virtual vertical scroller
	 * @param ctx
	 * @param attrSet
	 */
	public VirtualVerticalScroller(Context ctx, AttributeSet attrSet) {
		super(ctx, attrSet);
		initVirtualScroller(ctx);
	}
	
	/**
	 * the constructor of the virtual vertical scroller
	 * @param ctx
	 * @param attrSet
	 * @param defStyle
	 */
	public VirtualVerticalScroller(Context ctx, AttributeSet attrSet,
			int defStyle) {
		super(ctx, attrSet, defStyle);
		initVirtualScroller(ctx);
	}
	
	/**
	 * set the virtual scroller pointer property
	 * @param resid, the drawable id that is set
	 * for the virtual scroller id
	 */
	private void setPointerImage(int resid) {
		setImageResource(resid);
	}
	
	/**
	 * get the virtual scroller listener
	 * @return the virtual scroller listener property
	 */
	public VirtualScrollerListener getListener() {
		return listener;
	}
	
	/**
	 * set the virtual scroller listener property 
	 * @param listener, the virtual scroller listener property
	 */
	public void setListener(VirtualScrollerListener listener) {
		this.listener = listener;
	}
	
	/**
	 * initialize the virtual scroller
	 * @param ctx
	 */
	private void initVirtualScroller(Context ctx) {
		
		//the uiHandler property
		uiHandler = new UIHandler();
		
		translationMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);		
		setImageMatrix(translationMatrix);
		
		//here we init the pointerAreaRects property
		float rectSizeWidth, rectSizeHeight;
		int left = 0, row = 0, col = 0;
		
		//create the array
		pointerAreaRects = new RectF[3];
		
		// The drawable must already be set (from the layout's src, or the normal image in the
		// context-only constructor) when this runs, because its intrinsic size is read here to
		// build the hit areas.
		rectSizeWidth = getDrawable().getIntrinsicWidth();
		rectSizeHeight = (getDrawable().getIntrinsicHeight() / (float)3);
		
		// Splits the drawable into three full-width horizontal bands, top to bottom. For example,
		// a 60x150 drawable gives bands 0–50, 50–100 and 100–150. With a height of 100, truncation
		// gives 0–33, 33–66 and 66–99.
		for(row = 0; row < 3; row++) {
			left = (int)(col * rectSizeWidth);
			int top = (int)(row * rectSizeHeight);
			int right = left + (int)rectSizeWidth;
			int bottom = top + (int)rectSizeHeight;
			// col stays 0, so the index is the row, matching the SCROLLER_ACTION_* constants.
			pointerAreaRects[row+col] = new RectF(left,top,right,bottom);
		}
		
		//the gesture detector property
		gestureDetector = new GestureDetector(ctx, 
					new VirtualScrollerGestureListener(),
					null,
					true);
		
		gestureDetector.setLongPressTimeout(500);	//set the longpress to be 500ms
		
		//the pointerRect covers the whole drawable, it is used for the
		//pointer touch test and for keeping the pointer visible
		pointerRect = new RectF(0,0,
				getDrawable().getIntrinsicWidth(),
				getDrawable().getIntrinsicHeight());
	}
	
	

	/**
	 * get the pointer touched property, and return true/false based on the result
	 * @param e, the motion event 
	 * @return the pointer touched property, that is used for the determination of the touched pointer
	 */
	private boolean pointerTouched(MotionEvent e) {
		// Maps a copy so that pointerRect stays in drawable coordinates. The hit test needs view
		// coordinates, so the current translation is applied.
		RectF rect = new RectF(pointerRect);
		translationMatrix.mapRect(rect);
		return rect.contains(e.getX(), e.getY());
	}
	
	
	//display the pointer after the event happens
	private void displayPointerImageAction(int resid) {
		//the image property
		setPointerImage(resid);
		
		// Reverts to the normal image after 500 ms. A message already pending is not removed, so
		// earlier ones still fire.
		uiHandler.sendEmptyMessageDelayed(0, 500);
	}
		
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		//we now need to dispatch the touch events
		return gestureDetector.onTouchEvent(e);
	}
	
	//the selected pointer during the specified arera
	private boolean pointerAreaTouched(MotionEvent e,int selectedIndex) {
		boolean touched = false;
		RectF rect = new RectF(pointerAreaRects[selectedIndex]);
		translationMatrix.mapRect(rect);
		if(rect.contains(e.getX(), e.getY())) {
			Log.d("Test","the area " + selectedIndex + " is click....");
			touched = true;
		}
		return touched;
	}
		
	//this method now need to ensure the visibility property
	private void ensureVisibility(int screen_width,int screen_height) {
		float[] pos = new float[2];
		float height = 0, width = 0; 
		
		// pos starts at (0,0), so mapping it yields the current translation of the drawable.
		translationMatrix.mapPoints(pos);
		height = pointerRect.height();
		width = pointerRect.width();
		
		//to check each property
		if(pos[0] > screen_width - pointerRect.width()) {
			pos[0] = screen_width - pointerRect.width();
		}
		
		if(pos[0] < 0) {
			pos[0] = 0;
		}
		
		if(pos[1] > screen_height - pointerRect.height()) {
			pos[1] = screen_height - pointerRect.height();
		}
		
		if(pos[1] < 0) {
			pos[1] = 0;
		}
		
		//here we then translate the properties that is necessary
		translationMatrix.setTranslate(pos[0], pos[1]);
		setImageMatrix(translationMatrix);
	}
	
	@Override
	protected void onLayout(boolean changed,int left,int top,int right,int bottom) {
		if(changed) {
			//the layout changed, we here need to ensure the visibility
			ensureVisibility(right - left, bottom - top);
		}
	}

	
	
	/**
	 * the scroller handler property, that is used to perform the action,  such as the
	 * UI display 
	 *
	 */
	private class UIHandler extends Handler {


		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its what, restores the normal image.
			setPointerImage(R.drawable.scroller_v_normal);
		}
	}
	

	/**
	 * the virtual scroller gesture listener property
	 *
	 */
	private class VirtualScrollerGestureListener extends GestureDetector.SimpleOnGestureListener {
		private MotionEvent prevEvent = null;
		
		
		@Override
		public boolean onDown(MotionEvent e) {
			if(pointerAreaTouched(e, SCROLLER_ACTION_MIDDLE)){
				//if the pointer area is touched
				prevEvent = MotionEvent.obtain(e);
				setPointerImage(R.drawable.scroller_v_pressed);
				scrollerScroll = true;
			}else if(pointerAreaTouched(e, SCROLLER_ACTION_UP)) {
				pointerScrolling = true;
			}else if(pointerAreaTouched(e, SCROLLER_ACTION_DOWN)) {
				pointerScrolling = true;
			}		
			return true;

		}


		@Override
		public boolean onUp(MotionEvent e) {
			//the onPointerUp event to be get down with
			if(prevEvent != null){
				//recycle the prevEvent
				prevEvent.recycle(); prevEvent = null;
				//set the prevEvent to null
			}
			if(scrollerScroll) {
				//if the scroller scroll operation
				//we here restore the normal image
				displayPointerImageAction(R.drawable.scroller_v_normal);
			}
			
			// Both flags are cleared on every up, so each new gesture starts from onDown.
			pointerScrolling = false;
			scrollerScroll = false;
			return true;
		}

		//the long press events of the virtual scroller are only logged
		@Override
		public void onLongPress(MotionEvent e) {
			Log.d("Gesture","the onLongPress...");
		}
		@Override
		public void onLongPressUp(MotionEvent e) {
			Log.d("Gesture","the onLongPressUp...");
		}
		
		
		@Override
		public boolean onScroll(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY) {
			boolean handled = false;
			if(!scrollerScroll) {
				//if the scroll event did not happen, we here need to ignore the event that is not needed
				//such as the sliding, since there is nothing more needed
				Log.d("Gesture","the scrollerScroll false...");
				displayPointerImageAction(R.drawable.scroller_v_normal);
				return handled;
			}else {
				handled = true;
			}
			
			float deltaY = 0;
			// prevEvent is non-null here because onDown sets it in the same branch that sets
			// scrollerScroll.
			deltaY = e2.getY() - prevEvent.getY();
			
			// prevEvent only moves when a step is reported, so small moves add up. Moves of 4, 4
			// and 4 give 12 > 10 and one call. A single 35 px jump still gives only one call.
			if(deltaY > SCROLL_DELTA) {
				// A positive deltaY means the finger moved down the screen, and that reports true.
				listener.onVirtualScroll(true);
				prevEvent.recycle(); prevEvent = MotionEvent.obtain(e2);
			}else if(deltaY < (-SCROLL_DELTA)){
				listener.onVirtualScroll(false);
				prevEvent.recycle(); prevEvent = MotionEvent.obtain(e2);
			}
			return handled;
		}
		
		//handle the single up event
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.d("Gesture","the virtual scroller single up");
			return super.onSingleTapUp(e);
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.d("Gesture","the virtual scroller single confirmed");
			if(pointerAreaTouched(e, SCROLLER_ACTION_UP)) {
				setPointerImage(R.drawable.scroller_v_up);
				// The arrow image is shown briefly for 300 ms, shorter than the 500 ms used
				// elsewhere.
				uiHandler.sendEmptyMessageDelayed(0,300);
				//to perform the action of the virtual scroller 
				listener.onScrollerVertical(true);
			}else if(pointerAreaTouched(e, SCROLLER_ACTION_DOWN)) {
				setPointerImage(R.drawable.scroller_v_down);
				uiHandler.sendEmptyMessageDelayed(0,300);
				//to perform the action of the virtual scroller
				listener.onScrollerVertical(false);
			}

			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if(pointerAreaTouched(e, SCROLLER_ACTION_UP)) {
				Log.d("Gesture","the virtual scroller double Tap up");
				displayPointerImageAction(R.drawable.scroll_v_double_up);
				listener.onScrollerVerticalPage(true);
			}else if(pointerAreaTouched(e, SCROLLER_ACTION_DOWN)) {
				Log.d("Gesture","the virtual scroller double down");
				displayPointerImageAction(R.drawable.scroll_v_double_down);
				listener.onScrollerVerticalPage(false);
			}
			return true;
		}
	
		
		
	}
}
