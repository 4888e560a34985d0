// Stand-in for the android-viewbadger library's BadgeView, which no registry here serves.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small text badge shown over the top right corner of a target view.
 *
 * The first show() puts a FrameLayout in the target's place in its parent (same index, same
 * layout params), moves the target into it and adds the badge on top, so from then on the
 * badge's layout params are FrameLayout.LayoutParams (gravity top|right, the badge margins as
 * right and top margins). Until then the badge is in no view tree. hide() makes it GONE.
 */
public class BadgeView extends TextView {

	private static final int DEFAULT_BADGE_COLOR = Color.RED;

	/** Corner radius of the background, in dp. */
	private static final int CORNER_RADIUS_DP = 8;

	private View target;

	/**
	 * Both margins start at 0 in this stub, while the library's BadgeView starts them at 5 dp.
	 */
	private int badgeMarginH;

	private int badgeMarginV;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;

		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		int paddingH = dipToPixels(5);
		setPadding(paddingH, 0, paddingH, 0);
		setBadgeBackgroundColor(DEFAULT_BADGE_COLOR);
		setVisibility(View.GONE);
	}

	/**
	 * Wraps the target on the first call, then makes the badge visible.
	 */
	public void show() {
		// In this stub the target is wrapped only on the first show(). The library's BadgeView
		// wraps it already in its constructor, so there the badge is in the view tree from
		// construction.
		if (getParent() == null) {
			applyTo(target);
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Distances from the target's right and top edges, in pixels; used when the badge is placed
	 * by the first show().
	 */
	public void setBadgeMargin(int horizontal, int vertical) {
		badgeMarginH = horizontal;
		badgeMarginV = vertical;
	}

	/**
	 * A rounded background of the colour.
	 */
	public void setBadgeBackgroundColor(int color) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(color);
		background.setCornerRadius(dipToPixels(CORNER_RADIUS_DP));
		setBackgroundDrawable(background);
	}

	private void applyTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();

		parent.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, lp);

		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		badgeParams.rightMargin = badgeMarginH;
		badgeParams.topMargin = badgeMarginV;
		container.addView(this, badgeParams);
		container.invalidate();
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
