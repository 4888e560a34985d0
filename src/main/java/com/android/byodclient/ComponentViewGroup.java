/*
 * Shows a list of virtual-app entries as horizontal pages of eight and lets the user swipe between
 * pages with a snap animation. init must run before loadIcon: init builds one Component page for
 * every eight entries, and loadIcon fills each page's slots with the entry's name and an
 * asynchronously loaded icon. loadIcon also attaches a click handler that passes the entry to the
 * registered LinerClickListener. onMeasure and onLayout give every page the full container size
 * and place the pages side by side, so page i starts at scroll x equal to i times the width. Touch
 * handling drags the content, then on release snaps to the nearest page and reports its index.
 */
package com.android.byodclient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.byodclient.entry.COVirtualAppEntry;

import java.util.ArrayList;

public class ComponentViewGroup extends ViewGroup {
	/**
	 * Animates the snap to a page after release; computeScroll reads its position on each frame.
	 */
	public Scroller				mScroller;

	/**
	 * Holds the scroller's current x while a snap animation runs.
	 */
	public float				mTouchX;

	/**
	 * X of the previous touch event, so each move scrolls only by the distance since that event.
	 */
	public float				mLastMotionX;

	/**
	 * Pointer whose x is tracked during a drag; it is -1 until the first ACTION_DOWN.
	 */
	public int					mActivePointerId	= -1;

	/**
	 * Reset on every intercepted event, and true only when a single move exceeded 6 px, which
	 * makes onInterceptTouchEvent take the gesture from the children.
	 */
	private boolean				mIsScorlling;

	/**
	 * Page chosen by the last snap; onTouchEvent uses it to stop dragging before the first page or
	 * past the last.
	 */
	private int					mCurrentViewIndex	= 0;

	private ArrayList<Component>	componentList		= null;

	private Context				mContext			= null;

	private int					appCount			= 0;

	private int					pageCount			= 0;

	private AsnycImageLoader	loader				= null;

	private ArrayList<COVirtualAppEntry>	appList;

	private ViewIndexChangeLinstener mViewIndexChangeLinstener;

	private LinerClickListener listener;

	public LinerClickListener getListener() {
		return listener;
	}

	public void setListener(LinerClickListener listener) {
		this.listener = listener;
	}

	public interface LinerClickListener {
		public void onLinearClick(COVirtualAppEntry vapp);
	}

	public void init(
			ArrayList<COVirtualAppEntry> applist) {
		// (appCount + 7) / 8 rounds up: 17 entries give 24 / 8 = 3 pages with one entry on the
		// last, and an empty list gives no pages.
		this.appCount = applist.size();
		this.pageCount = (appCount + 7) / 8;
		this.appList = applist;
		for (int i = 0; i < pageCount; i++) {
			Component component = new Component(mContext);
			// Adding at index i keeps child order equal to page order, which onLayout and the snap
			// arithmetic depend on.
			addView(component, i);
			componentList.add(component);
		}
	}

	public void loadIcon() {
		// Entry i goes to page i / 8, slot i % 8, so init must already have created enough pages
		// for appCount entries.
		for (int i = 0; i < appCount; i++) {
			LinearLayout linearlayout = getLinearLayout(i);
			// Each slot layout must hold the icon as child 0 and the name as child 1.
			ImageView imageView = (ImageView) linearlayout.getChildAt(0);
			TextView textView = (TextView) linearlayout.getChildAt(1);
			String appIcon = appList.get(i).getApp_icon_url();
			String appName = appList.get(i).getApp_name();
			textView.setText(appName);
			loadImage(appIcon, imageView);
			// The tag carries the entry, so the shared click handler reads it from the clicked
			// view.
			linearlayout.setTag(appList.get(i));
			linearlayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					COVirtualAppEntry vapp = (COVirtualAppEntry) v.getTag();
					// Taps are ignored while no listener is set.
					if(listener!=null){
						listener.onLinearClick(vapp);
					}
				}
			});
		}
	}

	/**
	 * Maps a flat entry index to its slot view, e.g. index 13 is page 1, slot 5, which is
	 * linearlayout_app6 on the second page.
	 */
	private LinearLayout getLinearLayout(int i) {
		int pageNo = i / 8;
		int index = i % 8;
		View component = componentList.get(pageNo);
		LinearLayout temp = null;
		switch (index) {
			case 0 :
				temp = (LinearLayout) component
						.findViewById(R.id.linearlayout_app1);
				break;
			case 1 :
				temp = (LinearLayout) component
						.findViewById(R.id.linearlayout_app2);
				break;
			case 2 :
				temp = (LinearLayout) component
						.findViewById(R.id.linearlayout_app3);
				break;
			case 3 :
				temp = (LinearLayout) component
						.findViewById(R.id.linearlayout_app4);
				break;
			case 4 :
				temp = (LinearLayout) component
						.findViewById(R.id.linearlayout_app5);
				break;
			case 5 :
				temp = (LinearLayout) component
						.findViewById(R.id.linearlayout_app6);
				break;
			case 6 :
				temp = (LinearLayout) component
						.findViewById(R.id.linearlayout_app7);
				break;
			case 7 :
				temp = (LinearLayout) component
						.findViewById(R.id.linearlayout_app8);
				break;
		}
		return temp;
	}

	public void loadImage(String url, final ImageView mImageView) {
		final ImageView imageView = mImageView;
		Drawable cacheImage = loader.loadDrawable(url,
				new AsnycImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						if (imageDrawable != null) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
		// loadDrawable returns a cached drawable at once or null; when it returns null, the icon
		// stays unset until the callback delivers a non-null drawable.
		if (cacheImage != null)
			imageView.setImageDrawable(cacheImage);
	}

	/**
	 * This is the only constructor, and it creates the scroller, loader and page list that the
	 * other methods use.
	 */
	public ComponentViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mContext = context;
		loader = new AsnycImageLoader(context);
		componentList = new ArrayList<Component>();
	}

	public interface ViewIndexChangeLinstener {
		public void onIndexChange(int index);
	}

	public void setViewIndexChangeLinstener(ViewIndexChangeLinstener linstener) {
		mViewIndexChangeLinstener = linstener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Lay out children across the full width of our container,
		// according to the measurements taken in onMeasure().
		int left = 0;
		// Each child's width comes from onMeasure, which gives every page the full container
		// width; GONE pages take no space, so later pages shift left.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}

	public void computeScroll() {
		// computeScrollOffset is true while the snap runs, and postInvalidate asks for another
		// frame, so this keeps being called until the animation finishes.
		if (mScroller.computeScrollOffset()) {
			mTouchX = mScroller.getCurrX();
			int currY = mScroller.getCurrY();
			scrollTo((int) mTouchX, currY);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The children are given the same width and height as the workspace
		final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		// Pages are measured with the container's own specs, so both dimensions must be exact
		// sizes; any other mode throws here.
		if (widthSpecMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"Workspace can only be used in EXACTLY mode.");
		}

		final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightSpecMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"Workspace can only be used in EXACTLY mode.");
		}

		// Measure the children
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Measure the child.
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// Draws every child directly, skipping the extra work done by
		// ViewGroup.dispatchDraw().
		final long drawingTime = getDrawingTime();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			drawChild(canvas, getChildAt(i), drawingTime);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		/*
		 * This method JUST determines whether we want to intercept the motion.
		 * If we return true, onTouchEvent will be called and we do the actual
		 * scrolling there.
		 */
		mIsScorlling = false;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN :
				mActivePointerId = ev.getPointerId(0);
				mLastMotionX = ev.getX();
				mIsScorlling = false;
				break;
			case MotionEvent.ACTION_MOVE :
				// If getX throws ArrayIndexOutOfBoundsException for the looked-up pointer index,
				// the catch ignores this move.
				int pointerIndex = ev.findPointerIndex(mActivePointerId);
				try {
					final float x = ev.getX(pointerIndex);

					final float deltaX = mLastMotionX - x;
					mLastMotionX = x;

					// The 6 px threshold applies per event because mLastMotionX is updated on
					// every move; smaller moves leave the touch with the children, so taps on
					// slots still work.
					if (Math.abs(deltaX) > 6) {
						mIsScorlling = true;
					}
				} catch (ArrayIndexOutOfBoundsException e) {

				}
				break;
			case MotionEvent.ACTION_UP :
				mIsScorlling = false;
				break;
			case MotionEvent.ACTION_CANCEL :
				mIsScorlling = false;
				break;
		}

		/*
		 * The only time we want to intercept motion events is if we are in the
		 * drag mode.
		 */
		return mIsScorlling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN : {
				// Stopping a running snap lets the finger take hold of the content at its current
				// position.
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				final float x = ev.getX();
				mLastMotionX = x;
				mActivePointerId = ev.getPointerId(0);
				downX = x;
				break;
			}
			case MotionEvent.ACTION_UP : {
				// Snap to the nearest page
				final int screenWidth = getWidth();
				// Rounds to the nearest page: with width 720 and scrollX 400, (400 + 360) / 720 =
				// 1, so the snap targets page 1.
				int whichView = (getScrollX() + screenWidth / 2) / screenWidth;
				// Clamping keeps over-scrolled positions on the first or last page.
				whichView = Math.max(0, Math.min(whichView, getChildCount() - 1));

				final int newX = whichView * getWidth();
				final int delta = newX - getScrollX();
				// The duration is 2 ms per pixel, so in the example above a delta of 720 - 400 =
				// 320 gives a 640 ms snap.
				mScroller.startScroll(getScrollX(), 0, delta, 0,
						Math.abs(delta) * 2);
				invalidate();

				// The index is set at release, not during the drag, so the edge checks in
				// ACTION_MOVE use the page the drag started from.
				mCurrentViewIndex = whichView;
				if (mViewIndexChangeLinstener != null) {
					mViewIndexChangeLinstener.onIndexChange(whichView);
				}
				break;
			}

			case MotionEvent.ACTION_MOVE : {

				int pointerIndex = ev.findPointerIndex(mActivePointerId);
				try {
					final float x = ev.getX(pointerIndex);
					final float deltaX = mLastMotionX - x;
					mLastMotionX = x;

					// A positive deltaX means the finger moved left, which scrolls toward the next
					// page and is allowed only when a later page exists; a rightward move is
					// allowed only when the current page is not the first.
					if (deltaX > 0) {
						if (mCurrentViewIndex < getChildCount() - 1) {
							scrollBy((int) deltaX, 0);
						}
					} else if (deltaX < 0) {
						if (mCurrentViewIndex > 0) {
							scrollBy((int) deltaX, 0);
						}
					} else {
						awakenScrollBars();
					}

				} catch (ArrayIndexOutOfBoundsException e) {

				}

				break;
			}
		}
		// Returning true keeps the gesture's later move and up events coming to this view.
		return true;
	}
	float			downX			= -1f;

}
