/*
 * A ViewGroup that places its children as a radial menu around a point the owner supplies through
 * setCurrentX and setCurrentY. onMeasure fixes the radius from the child count and forces every
 * child to a childSize square. onLayout either stacks all children on the point or places them on
 * the frames from getItemFrames. switchState flips the state, sets visibility, animates each item
 * out from the point and requests layout, reusing the radius from the last measure. Screen and
 * hint sizes must be set before expanding for the clamping and the minimum radius to apply.
 */
package lanrira.android.afreerdp.presentation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.android.byodclient.R;

/**
 * Lays its items out on an arc from fromDegrees to toDegrees (0 pointing right, growing
 * clockwise) around the current point, each childSize square. Expanded, the items are visible
 * and the whole arc is shifted as needed to stay on screen; gathered, they sit hidden at the
 * current point. The current point is in the same coordinates as the layout, which fills its
 * parent.
 */
public class ArcLayout extends ViewGroup {
	/**
	 * Slide-out time in milliseconds.
	 */
	private static final int EXPAND_DURATION = 200;
	private float mFromDegrees;
	private float mToDegrees;
	private int mChildSize;
	/**
	 * Set in onMeasure. Until the first measure it is 0, so every expanded frame sits on the
	 * point.
	 */
	private int mRadius = 0;
	private int currentX = 0;
	private int currentY = 0;
	/**
	 * Zero means unset. getItemFrames then clamps to the layout's own size.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * The hint view's size only raises the minimum radius.
	 */
	private int hintview_width = 0;
	private int hintview_height = 0;
	private boolean mExpanded = false;

	public ArcLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults: fromDegrees 0 and toDegrees 360 make a full circle. A missing childSize gives
		// 0, so every item is measured to zero size.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcLayout, 0, 0);
		mFromDegrees = a.getFloat(R.styleable.ArcLayout_fromDegrees, 0.0f);
		mToDegrees = a.getFloat(R.styleable.ArcLayout_toDegrees, 360.0f);
		mChildSize = a.getDimensionPixelSize(R.styleable.ArcLayout_childSize, 0);
		// The TypedArray goes back to the pool, so all attributes must be read before this line.
		a.recycle();
	}

	public int getmRadius() {
		return mRadius;
	}

	public void setCurrentX(int currentX) {
		this.currentX = currentX;
	}

	public void setCurrentY(int currentY) {
		this.currentY = currentY;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setHintview_width(int hintview_width) {
		this.hintview_width = hintview_width;
	}

	public void setHintview_height(int hintview_height) {
		this.hintview_height = hintview_height;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	/**
	 * Switches between expanded and gathered. Expanding shows every item on the arc around the
	 * current point, sliding out from it when showAnimation is true; gathering hides them.
	 */
	public void switchState(boolean showAnimation) {
		// Flipped first, so the visibility and the animation below already use the new state.
		mExpanded = !mExpanded;
		int count = getChildCount();
		// Frames come from the current size and the last measured radius, one per child in child
		// order, so index i matches getChildAt(i).
		Rect[] frames = getItemFrames(getWidth(), getHeight());
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.setVisibility(mExpanded ? View.VISIBLE : View.INVISIBLE);
			if (mExpanded && showAnimation) {
				// Each item starts offset by the vector from its frame centre back to the point
				// and slides to 0, its laid-out place. For example, with the point at (100,100)
				// and a frame centre at (250,100), the item starts 150 px to the left. Gathering
				// hides the items without animating.
				Animation animation = new TranslateAnimation(currentX - frames[i].centerX(), 0,
						currentY - frames[i].centerY(), 0);
				animation.setDuration(EXPAND_DURATION);
				animation.setInterpolator(new DecelerateInterpolator());
				child.startAnimation(animation);
			}
		}
		// The children only move between the point and their frames in onLayout, so a layout pass
		// is needed after every switch.
		requestLayout();
		invalidate();
	}

	/**
	 * Items added while gathered stay hidden until the next expand.
	 */
	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// A child added while expanded stays visible, and the next layout places it on the arc.
		if (!mExpanded) {
			child.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The radius keeps neighbouring items about a quarter of an item apart and never less than
	 * the larger of the item and the hint. For example, 6 items of 60 px on a 0..360 arc are 60
	 * degrees apart, giving 75 / sin(30) = 150 px.
	 */
	private int computeRadius(int count) {
		int minRadius = Math.max(mChildSize, Math.max(hintview_width, hintview_height));
		float perDegrees = getPerDegrees(count);
		// Fewer than two items, or an arc whose ends are equal, leaves no step, so only the
		// minimum radius applies.
		if (perDegrees == 0) {
			return minRadius;
		}
		// A chord of 2R·sin(step/2) between neighbours is solved for R, with the wanted chord
		// being an item plus a quarter. The sum and the halving are int arithmetic done before the
		// sine. For 60 px items, (60 + 15) / 2 = 37, and with 60 degrees between items 37 / 0.5 =
		// 74 px. abs keeps the radius positive when toDegrees is below fromDegrees.
		int radius = (int) ((mChildSize + mChildSize / 4) / 2 / Math.abs(Math.sin(Math.toRadians(perDegrees / 2))));
		return Math.max(radius, minRadius);
	}

	/**
	 * A full circle spreads the items over count steps, so the last one does not land on the
	 * first; any other arc puts the first and last items on its ends. A single item has no step
	 * and sits in the middle of the arc.
	 */
	private float getPerDegrees(int count) {
		float arcDegrees = mToDegrees - mFromDegrees;
		if (count < 2) {
			return 0;
		}
		// For example, 0..360 with 6 items steps 60 degrees, ending at 300. 0..180 with 3 items
		// steps 90 and lands on 0, 90 and 180.
		if (Math.abs(arcDegrees) >= 360.0f) {
			return arcDegrees / count;
		}
		return arcDegrees / (count - 1);
	}

	/**
	 * The item frames on the arc around the current point, shifted together so that they all lie
	 * within the screen (the given size when no screen size was set).
	 */
	private Rect[] getItemFrames(int width, int height) {
		int count = getChildCount();
		Rect[] frames = new Rect[count];
		float perDegrees = getPerDegrees(count);
		// A lone item goes to the middle of the arc. On 0..360 that is 180 degrees, left of the
		// point.
		float degrees = count < 2 ? (mFromDegrees + mToDegrees) / 2 : mFromDegrees;
		int half = mChildSize / 2;
		int minLeft = Integer.MAX_VALUE;
		int minTop = Integer.MAX_VALUE;
		int maxRight = Integer.MIN_VALUE;
		int maxBottom = Integer.MIN_VALUE;
		for (int i = 0; i < count; i++) {
			double radians = Math.toRadians(degrees + perDegrees * i);
			// View y grows downwards, so a positive sine moves an item down and rising angles turn
			// clockwise.
			int centerX = currentX + (int) Math.round(mRadius * Math.cos(radians));
			int centerY = currentY + (int) Math.round(mRadius * Math.sin(radians));
			// Each frame is a childSize square centred on its arc point. An odd size puts the
			// extra pixel on the right and bottom.
			frames[i] = new Rect(centerX - half, centerY - half, centerX - half + mChildSize, centerY - half + mChildSize);
			minLeft = Math.min(minLeft, frames[i].left);
			minTop = Math.min(minTop, frames[i].top);
			maxRight = Math.max(maxRight, frames[i].right);
			maxBottom = Math.max(maxBottom, frames[i].bottom);
		}
		// A screen size of 0 or less falls back to the size passed in.
		int screen_width = screenWidth > 0 ? screenWidth : width;
		int screen_height = screenHeight > 0 ? screenHeight : height;
		int dx = 0;
		int dy = 0;
		// The left and top edges are checked first. When the arc spills over both sides, only that
		// edge is brought in.
		if (minLeft < 0) {
			dx = -minLeft;
		} else if (maxRight > screen_width) {
			dx = screen_width - maxRight;
		}
		if (minTop < 0) {
			dy = -minTop;
		} else if (maxBottom > screen_height) {
			dy = screen_height - maxBottom;
		}
		// One shared shift keeps the arc's shape. For example, with the point at x 20, radius 74
		// and 60 px items, the leftmost centre is at -54 and its frame left is at -84, so every
		// frame moves right by 84.
		for (int i = 0; i < count; i++) {
			frames[i].offset(dx, dy);
		}
		return frames;
	}

	/**
	 * The items are placed in screen coordinates, so the layout takes all the room it is given.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The radius fixed here is reused by switchState and onLayout until the next measure.
		mRadius = computeRadius(getChildCount());
		// Every child is forced to exactly childSize in both directions, whatever its own layout
		// params say.
		int childMeasureSpec = MeasureSpec.makeMeasureSpec(mChildSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childMeasureSpec, childMeasureSpec);
		}
		// The natural size fits the whole circle plus half an item on each side. It is only used
		// when the parent leaves the size unspecified.
		int size = mRadius * 2 + mChildSize;
		setMeasuredDimension(getLayoutSize(size, widthMeasureSpec), getLayoutSize(size, heightMeasureSpec));
	}

	private static int getLayoutSize(int size, int measureSpec) {
		// AT_MOST and EXACTLY both take the offered size, so the layout fills whatever room it is
		// given.
		if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED) {
			return size;
		}
		return MeasureSpec.getSize(measureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		// Gathered items are stacked, hidden, on the point, which is where the next expand
		// animates from.
		if (!mExpanded) {
			int half = mChildSize / 2;
			for (int i = 0; i < count; i++) {
				getChildAt(i).layout(currentX - half, currentY - half, currentX - half + mChildSize, currentY - half + mChildSize);
			}
			return;
		}
		// r - l and b - t are the layout's own size, used when no screen size is set.
		Rect[] frames = getItemFrames(r - l, b - t);
		for (int i = 0; i < count; i++) {
			getChildAt(i).layout(frames[i].left, frames[i].top, frames[i].right, frames[i].bottom);
		}
	}
}
