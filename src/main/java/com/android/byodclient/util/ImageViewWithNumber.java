/*
 * ImageView that can overlay a numeric badge: the circle bitmap is scaled to 46/ScreenScale px
 * square and drawn at the top edge, starting at the horizontal centre, with the value in white
 * text centred on it. The badge bitmap, matrices, paints and sizes are static, so all instances
 * share them, and the first instance built sets them up. The badge appears only after
 * setShowLabel(true), with a positive value and a laid-out width.
 */
package com.android.byodclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.byodclient.R;

public class ImageViewWithNumber extends ImageView {
	public static Paint WhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static Paint ImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Bitmap label;
	private static Matrix labelMatrix = new Matrix();
	private static Matrix matrix = new Matrix();
	private static float labelWidth;
	private static float labelHeight;
	private static float textHeight;
	private static final float defaultLabelSize = 46f;
	private boolean showLabel;
	private int value;
	private String valueText;
	private static boolean inited;
	private Context context;
	
	public ImageViewWithNumber(Context context) {
		super(context);
		
		this.context = context;
		
		// Shared setup runs once per process and reads Constants.getScreenScale at that moment, so
		// later scale changes are not applied.
		if (!inited) {
			inited = true;
			initLabel();
		}
	}

	public ImageViewWithNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		if (!inited) {
			inited = true;
			initLabel();
		}
	}

	public ImageViewWithNumber(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;
		
		if (!inited) {
			inited = true;
			initLabel();
		}
	}

	public void setShowLabel(boolean isshow) {
		this.showLabel = isshow;
	}
	
	public void setLabelValue(int value) {
		// Values of 99 and above are stored as 99, so 120 displays as "99".
		this.value = value < 99 ? value : 99;
		valueText = String.valueOf(this.value);
		// postInvalidate lets callers update the number from threads other than the UI thread.
		postInvalidate();
	}
	
	private void initLabel() {
		WhitePaint.setColor(Color.WHITE);
		// A scale of 2 gives 12 px text.
		WhitePaint.setTextSize(24f / Constants.getScreenScale());
		textHeight = WhitePaint.getFontMetrics().bottom - WhitePaint.getFontMetrics().top;
		label = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.circle);
		// With a 92 px bitmap and scale 1, both axes scale by 0.5 to reach 46 px.
		labelMatrix.setScale(defaultLabelSize / label.getWidth() / Constants.getScreenScale(), defaultLabelSize / label.getHeight() / Constants.getScreenScale());
		labelWidth = defaultLabelSize / Constants.getScreenScale();
		labelHeight = defaultLabelSize / Constants.getScreenScale();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (showLabel) {
			if (getWidth() > 0 && value > 0) {
				// Copies the base matrix on each draw because postTranslate would otherwise
				// accumulate offsets across frames.
				matrix.set(labelMatrix);
				matrix.postTranslate(getWidth() / 2, 0);
				
				canvas.drawBitmap(label, matrix, ImagePaint);
				if (valueText == null) {
					valueText = "0";
				}
				
				// The x value equals width/2 + (labelWidth - textWidth)/2: for width 200, label 46
				// and text 20 that is 113, centring the text inside the badge. The baseline sits
				// half the leftover height below the top, plus the text size.
				canvas.drawText(valueText, (getWidth() + labelWidth - WhitePaint.measureText(valueText)) / 2f, 
						(labelHeight - textHeight) / 2f + WhitePaint.getTextSize(), 
						WhitePaint);
			}
			
		}
	}
}
