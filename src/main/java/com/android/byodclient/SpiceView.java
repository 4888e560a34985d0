/*
 * Focusable surface view that draws the remote desktop's background bitmap onto its own
 * transparent surface and accepts text from the input method. It does not redraw on its own: on
 * surface creation and on a changed layout it calls its SpiceViewListener. unlockBackground locks
 * the canvas, scales the given bitmap with MyApplication's factors and draws it under
 * SpiceActivity.m_staticLock. While SpiceActivity reports an orientation change, it also rotates
 * the canvas by -90 degrees.
 */
package com.android.byodclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class SpiceView extends SurfaceView implements SurfaceHolder.Callback{
	/**
	 * Callback through which the view asks its owner for a redraw.
	 */
	interface SpiceViewListener {
		public void unlockBackground();
	}
	SpiceViewListener spiceViewListener = null;
	
	/**
	 * Only stored and returned here; nothing in this class reads it to change drawing.
	 */
	private boolean isExpand = false;
	
	private SurfaceHolder mSurfaceHolder = null;
	
	public SpiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSpiceView(context);
	}
	public SpiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSpiceView(context);
	}
	
	public SpiceView(Context context) {
		super(context);
		initSpiceView(context);
	}
	
	public SpiceViewListener getSpiceViewListener() {
		return spiceViewListener;
	}
	public void setSpiceViewListener(SpiceViewListener spiceViewListener) {
		this.spiceViewListener = spiceViewListener;
	}
	
	private void initSpiceView(Context context) {
		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(true);
		initHolder();
	}
	
	public boolean isExpand() {
		return isExpand;
	}
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
	/**
	 * 创建InputConnection,焦点获得时会调用,为输入法输入服务
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Text class input with a non-full-editor BaseInputConnection: the view keeps no editable
		// buffer, and committed text reaches it as key events.
		outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
		super.onCreateInputConnection(outAttrs);
		return new BaseInputConnection(this, false) {

		};
	}
	
	Matrix matrix = new Matrix();
	Paint paint = new Paint();
	public void unlockBackground(Bitmap background) {
		if(MyApplication.DEBUG)
			Log.d("SpiceView", "SpiceView unlockBackground");
		if (mSurfaceHolder == null) {
			if(MyApplication.DEBUG)
				Log.d("skiaSyn", "mSurfaceHolder == null");       
            return;
	     }
		Canvas canvas = mSurfaceHolder.lockCanvas(); 
		if (canvas == null) {
			if(MyApplication.DEBUG)
				Log.d("skiaSyn", "canvas == null");
            return;
        }
		int w,h;
		w = canvas.getWidth();
		h = canvas.getHeight();
		Log.d("adff", "SpiceView canvas w="+w+" h="+h+" myapplication w="+MyApplication.getInstance().realWidth+" h="+MyApplication.getInstance().realHeight);
		
		// With no bitmap, the locked canvas is still posted so the surface lock is released.
		if(background == null){
			if(MyApplication.DEBUG)
				Log.d("skiaSyn", "background == null");
			mSurfaceHolder.unlockCanvasAndPost(canvas);
			return;
		}
		if(MyApplication.DEBUG)
			Log.d("SpiceView", "scale : scaleWidth = " + MyApplication.getInstance().getScaleWidth() + " scaleHeight = " +MyApplication.getInstance().getScaleHeight());	
		canvas.save();
		
		// The lock is held only while the bitmap is drawn, so other holders of m_staticLock wait
		// for that draw. The caller hands the bitmap over without the lock, so a bitmap recycled
		// since then by a settings change or the close is not drawn.
		SpiceActivity.m_staticLock.lock();

		matrix.reset();
		// With realWidth 1080 and statuHeight 60, the origin moves to y = 1020, and the -90
		// rotation makes the bitmap's x axis run upward from there. The scale arguments are
		// swapped to match.
		if(SpiceActivity.isOrentationChanged()){
			canvas.translate(0, MyApplication.getInstance().realWidth - MyApplication.statuHeight);
			canvas.rotate(-90);
			matrix.setScale(MyApplication.getInstance().getScaleWidth(-MyApplication.statuHeight), MyApplication.getInstance().getScaleHeight(MyApplication.statuHeight));
		}
		else
			matrix.setScale(MyApplication.getInstance().getScaleWidth(), MyApplication.getInstance().getScaleHeight());
		// Checked inside the lock, so a bitmap recycled after it was handed over is skipped rather
		// than drawn.
		if (!background.isRecycled())
			canvas.drawBitmap(background, matrix, paint);
		SpiceActivity.m_staticLock.unlock();
		canvas.restore();
		mSurfaceHolder.unlockCanvasAndPost(canvas);
		if(MyApplication.DEBUG)
			Log.d("SpiceView","leave SpiceView unlockBackground");
	}
	
	private void initHolder() 
	{
		mSurfaceHolder = this.getHolder();		
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
	}
		
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(MyApplication.DEBUG)
			Log.d("recircle", "SpiceView surfaceCreated");
		// Surface creation relies on a listener already being set, because the call is made
		// without a null check.
		spiceViewListener.unlockBackground();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Log.d("adff", "SpicaView onLayout change="+changed+" l="+left+" t="+top+" r="+right+" b="+bottom);
		// Only layout changes that actually moved or resized the view trigger a redraw, and only
		// when a listener is set.
		if(changed && spiceViewListener != null)
		{
			spiceViewListener.unlockBackground();
		}
	}
}
