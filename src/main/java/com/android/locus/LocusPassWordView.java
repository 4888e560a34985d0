/*
 * Draws a nine-point pattern grid, records the points the finger crosses and reports the finished
 * pattern to an OnCompleteListener; it also reads, compares and writes the stored pattern.
 * onSizeChanged fixes the geometry that onDraw and pointAt share, and the touch handler fills the
 * selected list. clearPassword and the posted clearTask show a wrong pattern in the error colour
 * before reset empties it. The caller decides what a completed pattern means, for instance by
 * calling verifyPassword and then clearPassword or disableTouch.
 */
package com.android.locus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.locus.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture password: a 3x3 grid of points joined by the finger.
 *
 * The points are numbered 0 to 8 row by row (index = row * 3 + column). The grid fills the
 * largest square centred in the view; with side = min(width, height) and cell = side / 3 the
 * point (row, column) is at (left + cell * (column + 0.5), top + cell * (row + 0.5)), and a touch
 * within cell / 3 of it selects it. The pattern is the selected indices in order joined by
 * commas, e.g. "0,1,2,5".
 *
 * The stored pattern is the string "Gesturepassword" of the SharedPreferences
 * "Android.ByodClient" ("" when none).
 */
public class LocusPassWordView extends View {

	public static final String PREFERENCE_NAME = "Android.ByodClient";

	public static final String PREFERENCE_KEY = "Gesturepassword";

	/** How long a cleared pattern stays on screen, in milliseconds. */
	private static final long CLEAR_TIME = 800;

	private static final int COLOR_NORMAL = Color.rgb(0xBB, 0xBB, 0xBB);
	private static final int COLOR_SELECTED = Color.rgb(0x1E, 0x90, 0xFF);
	private static final int COLOR_ERROR = Color.rgb(0xE0, 0x30, 0x30);

	/** Centres of the nine points, x then y. */
	private float[][] points = new float[9][2];
	private float cell;

	private List<Integer> selected = new ArrayList<Integer>();
	private boolean isTouchEnabled = true;
	private boolean isDrawing = false;
	private boolean isError = false;
	private float moveX;
	private float moveY;

	private Paint pointPaint;
	private Paint linePaint;

	private OnCompleteListener mCompleteListener;

	private Runnable clearTask = new Runnable() {
		public void run() {
			reset();
		}
	};

	/**
	 * Called with the pattern when the finger is lifted after selecting at least one point.
	 */
	public interface OnCompleteListener {
		public void onComplete(String password);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LocusPassWordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mCompleteListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: a 600x900 view gives side 600, left 0, top 150 and cell 200, so point 4 sits at
		// (300, 450); circles are drawn with radius cell / 4 = 50, and touches count within about
		// 66.7 pixels.
		float side = Math.min(w, h);
		float left = (w - side) / 2;
		float top = (h - side) / 2;
		cell = side / 3;
		for (int i = 0; i < 9; i++) {
			// i % 3 is the column and i / 3 the row, matching the row-by-row numbering.
			points[i][0] = left + cell * (i % 3 + 0.5f);
			points[i][1] = top + cell * (i / 3 + 0.5f);
		}
		linePaint.setStrokeWidth(cell / 16);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = isError ? COLOR_ERROR : COLOR_SELECTED;
		float radius = cell / 4;

		// lines between the selected points, then on to the finger
		linePaint.setColor(color);
		// Lines are drawn first so that the point circles cover their ends.
		for (int i = 1; i < selected.size(); i++) {
			float[] from = points[selected.get(i - 1)];
			float[] to = points[selected.get(i)];
			canvas.drawLine(from[0], from[1], to[0], to[1], linePaint);
		}
		// The line to the finger shows only while drawing, so after release the pattern stays
		// still.
		if (isDrawing && !selected.isEmpty()) {
			float[] last = points[selected.get(selected.size() - 1)];
			canvas.drawLine(last[0], last[1], moveX, moveY, linePaint);
		}

		for (int i = 0; i < 9; i++) {
			if (selected.contains(i)) {
				pointPaint.setColor(color);
				pointPaint.setStyle(Paint.Style.STROKE);
				pointPaint.setStrokeWidth(cell / 24);
				canvas.drawCircle(points[i][0], points[i][1], radius, pointPaint);
				pointPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(points[i][0], points[i][1], radius / 3, pointPaint);
			} else {
				pointPaint.setColor(COLOR_NORMAL);
				pointPaint.setStyle(Paint.Style.STROKE);
				pointPaint.setStrokeWidth(cell / 24);
				canvas.drawCircle(points[i][0], points[i][1], radius, pointPaint);
			}
		}
	}

	/**
	 * The index of the point under (x, y), -1 when none.
	 */
	private int pointAt(float x, float y) {
		float range = cell / 3;
		for (int i = 0; i < 9; i++) {
			float dx = x - points[i][0];
			float dy = y - points[i][1];
			// Squared distances avoid a square root; the range is a third of a cell and points are
			// a full cell apart, so at most one point can match.
			if (dx * dx + dy * dy <= range * range) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isTouchEnabled) {
			// Returning false lets the parent handle the touches while input is off.
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pending clear is cancelled so it cannot wipe the pattern that starts now.
			removeCallbacks(clearTask);
			reset();
			isDrawing = true;
			selectAt(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (isDrawing) {
				selectAt(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isDrawing) {
				isDrawing = false;
				invalidate();
				// A tap that touched no point reports nothing, though the new down has still
				// cleared the old pattern.
				if (!selected.isEmpty() && mCompleteListener != null) {
					mCompleteListener.onComplete(toPassword());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			reset();
			break;
		}
		return true;
	}

	private void selectAt(float x, float y) {
		moveX = x;
		moveY = y;
		int index = pointAt(x, y);
		// Points already in the pattern are skipped, so each index appears at most once; a point
		// the finger passes between samples without landing inside its range is not added.
		if (index >= 0 && !selected.contains(index)) {
			selected.add(index);
		}
		invalidate();
	}

	private String toPassword() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < selected.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(selected.get(i));
		}
		return sb.toString();
	}

	/**
	 * Clears the drawn pattern at once.
	 */
	public void reset() {
		selected.clear();
		isDrawing = false;
		isError = false;
		invalidate();
	}

	/**
	 * Shows the drawn pattern in the error colour and clears it after CLEAR_TIME.
	 */
	public void clearPassword() {
		// The error colour lasts until reset, which clearTask runs after CLEAR_TIME; removing the
		// task first restarts the delay on repeated calls.
		isError = true;
		invalidate();
		removeCallbacks(clearTask);
		postDelayed(clearTask, CLEAR_TIME);
	}

	public void disableTouch() {
		isTouchEnabled = false;
	}

	public void enableTouch() {
		isTouchEnabled = true;
	}

	private SharedPreferences getPreferences() {
		return getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The stored pattern, "" when none.
	 */
	public String getCurrentPwd() {
		return getPreferences().getString(PREFERENCE_KEY, "");
	}

	public boolean isPasswordEmpty() {
		// Empty and missing both count as no pattern, since getCurrentPwd maps a missing key to
		// "".
		return !StringUtil.isNotEmpty(getCurrentPwd());
	}

	/**
	 * True when password is the stored pattern.
	 */
	public boolean verifyPassword(String password) {
		// The comparison is an exact string match, so the same points in another order do not
		// verify.
		return getCurrentPwd().equals(password);
	}

	/**
	 * Stores password as the pattern; "" removes it.
	 */
	public void resetPassWord(String password) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString(PREFERENCE_KEY, password);
		// commit writes synchronously, so a following getCurrentPwd sees the new value.
		editor.commit();
	}
}
