/*
 * Builds a standalone View that draws the circle drawable scaled to a square of side twice the
 * radius, centred on a given point, with a number painted over it. getCircleView creates each view
 * through the factory because CanvasView is an inner class and needs an enclosing instance. The
 * view keeps every argument in fields at construction and redraws from them on every onDraw.
 */
package com.android.byodclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.byodclient.R;

public class CircleViewFactory {
    static CircleViewFactory circleviewFactory = null;

    public static View getCircleView(Context context, int x, int y, int cColor, int cRadius, int tColor, int tSize,int tValue) {
        // The outer.new form supplies the enclosing factory instance that the non-static inner
        // class requires.
        return getInstance().new CanvasView(context, x, y, cColor, cRadius, tColor, tSize, tValue);
    }
    
    private static CircleViewFactory getInstance() {
        return circleviewFactory == null ? new CircleViewFactory() : circleviewFactory;
    }
    
    private class CanvasView extends View {

        int positionX;
        int positionY;
        int circleColor;
        int circleRadius;
        int txtColor;
        int txtSize;
        Context context;
        int txtValue;
        
        public CanvasView(Context context, int x, int y, int cColor, int cRadius, int tColor, int tSize,int tValue) {
            super(context);
            positionX = x;
            positionY = y;
            circleColor = cColor;
            circleRadius = cRadius;
            txtColor = tColor;
            txtSize = tSize;
            txtValue = tValue;
            // Caps the number at 99, so 150 is drawn as "99"; values below 99, including
            // negatives, pass through unchanged.
            this.txtValue = txtValue >= 99 ? 99 : txtValue;
            this.context = context;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawGraph(context, canvas, positionX, positionY, circleColor, circleRadius, txtColor, txtSize, txtValue);
        }
        
        private void drawGraph(Context context, Canvas canvas, int positionX, int positionY, int circleColor, int circleRadius, int txtColor, int txtSize, int txtValue) {
            Paint paint = new Paint();
            
            // The cast below requires the circle resource to decode as a BitmapDrawable; any other
            // drawable type throws ClassCastException.
            Drawable d = context.getResources().getDrawable(R.drawable.circle);
            BitmapDrawable bd = (BitmapDrawable)d;
            Bitmap bm = bd.getBitmap();
            // A radius of 20 gives a 40x40 bitmap drawn at (x-20, y-20), so its centre lands on
            // (x, y).
            bm = Bitmap.createScaledBitmap(bm, circleRadius*2, circleRadius*2, false); 
            canvas.drawBitmap(bm, positionX - circleRadius, positionY - circleRadius, paint);
            
            
            canvas.save();
            paint.setColor(txtColor);
            paint.setTextSize(txtSize);
            
            // two-digit values are shifted further left to stay centered
            if (txtValue>=10)
            {
            	// With text size 20, two digits start 10 px left of x and the baseline sits about
            	// 6.7 px below y, roughly centring the text.
            	canvas.drawText(String.valueOf(txtValue), -paint.getTextSize()/2f + positionX, paint.getTextSize()/3f + positionY, paint);
            }
            else
            {
            	// A single digit is narrower, so it starts only a quarter of the text size left of
            	// x, 5 px for size 20.
            	canvas.drawText(String.valueOf(txtValue), -paint.getTextSize()/4f + positionX, paint.getTextSize()/3f + positionY, paint);
            }
            canvas.restore();
        }
    }
    
}
