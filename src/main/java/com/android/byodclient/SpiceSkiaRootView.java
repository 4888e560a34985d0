/*
 * Composites a set of bitmap layers, one per numbered surface, onto a single transparent surface
 * drawn as a media overlay. The static paramMap holds the layers. surfaceInit and surfaceDestroy
 * add and remove entries, and setPosition, setSize, setLayer and requestBitmap act on one entry
 * found by id. unlock(id) triggers drawToScreen, which repaints every layer, not only the given
 * one. Scale factors come from MyApplication, and the axes are swapped while SpiceActivity reports
 * an orientation change. Because paramMap is static, every instance of this view shares the same
 * layers.
 */
package com.android.byodclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prirarix.skia.display.SkiaSurfaceViewParam;

import java.util.ArrayList;

public class SpiceSkiaRootView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Draw order is list order, so later entries cover earlier ones. setViewZorder keeps entries
	 * in ascending zorder, but surfaceInit simply appends.
	 */
	public static ArrayList<SkiaSurfaceViewParam> paramMap =  new ArrayList<SkiaSurfaceViewParam>();
	
	Paint paint = new Paint();
	Matrix matrix = new Matrix();
	public SurfaceHolder mSurfaceHolder = null;
	
	public SpiceSkiaRootView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SpiceSkiaRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpiceSkiaRootView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		mSurfaceHolder = this.getHolder();
		mSurfaceHolder.addCallback(this);
		setZOrderMediaOverlay(true);
		mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
		// SRC makes each bitmap replace the destination pixels, alpha included, instead of
		// blending. Within a layer's area its transparent pixels therefore erase whatever earlier
		// layers drew.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC) );
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Passing -1 forces a full redraw regardless of which layers exist.
		if (changed) {  
					unlock(-1);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		unlock(-1);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	public void drawToScreen(){
		 Log.d("skia_function", "enter drawToScreen...");
		 if (mSurfaceHolder == null) {
			  Log.d("skiaSyn", "CustomRelativeLayout mSurfaceHolder == null");       
	                return;
		     }
		 
		// lockCanvas can return null while the surface is not ready. In that case nothing is drawn
		// or posted.
		Canvas canvas = mSurfaceHolder.lockCanvas();
		
		if (canvas == null) {
			  Log.d("skiaSyn", "CustomRelativeLayout canvas == null");
	            return;
	        }
		matrix.reset();
		// While the orientation is changed, the x scale comes from getScaleHeight and the y scale
		// from getScaleWidth, each offset by the status height with opposite signs.
		if(SpiceActivity.isOrentationChanged())
			matrix.setScale(MyApplication.getInstance().getScaleHeight(MyApplication.statuHeight), MyApplication.getInstance().getScaleWidth(-MyApplication.statuHeight));
		else
			matrix.setScale(MyApplication.getInstance().getScaleWidth(), MyApplication.getInstance().getScaleHeight());
		Log.d("skia_function", "enter drawBitmap");
		// Clearing to full transparency first means removed layers vanish and the views beneath
		// show through uncovered areas.
		canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		for(int i = 0; i < paramMap.size(); i++){
			SkiaSurfaceViewParam param = paramMap.get(i);
			if(param != null && param.getBitmapText() != null){
				// save/restore keeps each layer's translate from accumulating into the next.
				// Positions use the same factors as the matrix: position (100, 50) with scales 2
				// and 1.5 translates by (200, 75).
				canvas.save();
				
				if(SpiceActivity.isOrentationChanged())
					canvas.translate(param.getPositionX()*MyApplication.getInstance().getScaleHeight(MyApplication.statuHeight), param.getPositionY()*MyApplication.getInstance().getScaleWidth(-MyApplication.statuHeight));
				else
					canvas.translate(param.getPositionX()*MyApplication.getInstance().getScaleWidth(), param.getPositionY()*MyApplication.getInstance().getScaleHeight());
				if(param != null && param.getBitmapText() != null)
					canvas.drawBitmap(param.getBitmapText(), matrix, paint);
				canvas.restore();
			}
		}
		Log.d("skia_function", "leave drawBitmap");
		// Posting releases the canvas taken by lockCanvas, so this must be reached on every path
		// that locked it.
		mSurfaceHolder.unlockCanvasAndPost(canvas);
		Log.d("skia_function", "leave drawToScreen...");
	 }
	
	public void surfaceInit(int surfaceId, int  width,int  height){
		Log.d("skia_function initBitmap", "SpiceSkiaRootView enter surfaceInit id="+surfaceId);
		SkiaSurfaceViewParam skiaSurfaceViewParam = new SkiaSurfaceViewParam();
		skiaSurfaceViewParam.setId(surfaceId);
		skiaSurfaceViewParam.setSize(width, height);
		addSkiaParam(skiaSurfaceViewParam);
		
	}
	
	/**
	 * Unknown ids are ignored. A known entry's resources are released before it leaves the list.
	 */
	public void surfaceDestroy(int surfaceId){
		Log.d("skia_function initBitmap", "SpiceSkiaRootView enter surfaceDestroy id="+surfaceId);
		SkiaSurfaceViewParam param = getSkiaParam(surfaceId);
		if(param != null){
			getSkiaParam(surfaceId).releaseResource();
			removeSkiaParam(surfaceId);
			Log.d("skia_function", "SpiceSkiaRootView leave surfaceDestroy");
		}
	}
	
	public void surfaceRelease(int surfaceId){
		
	}
	
	public void setPosition( int surfaceId, int x, int y){
		SkiaSurfaceViewParam param = getSkiaParam(surfaceId);
		if(param != null)
			param.setPosition(x, y);
	}
	
	/**
	 * Returns initBitmap's result only when the entry already has a bitmap that no longer matches
	 * the new size. It returns null for an unknown id, for an entry with no bitmap yet, or when
	 * the size still matches.
	 */
	public Bitmap setSize( int surfaceId ,int width, int height){
		SkiaSurfaceViewParam param = getSkiaParam(surfaceId);
		if (param != null) {
			param.setSize(width, height);
			if (param.getBitmapText() != null
					&& !param.checkBitmapTextSize()) {
				return param.initBitmap();
			}
		} 
		return null;
	}
	
	/**
	 * A non-negative id only repaints when that id is registered. Either way, the whole composite
	 * is redrawn.
	 */
	public void unlock(int surfaceId){
		SkiaSurfaceViewParam param = getSkiaParam(surfaceId);
		if (surfaceId == -1 || param != null) {
			drawToScreen();
		}
	}
	
	public void setOrientation( int orientation ){
		Log.w("skia_function", "SpiceActivity setOrientation orientation=" + orientation);
		SpiceActivity.CURRENT_ORETATION = orientation;
	}
	
	public void setLayer( int surfaceId, int zorder ){
		SkiaSurfaceViewParam param = getSkiaParam(surfaceId);
		if(param != null)
			setViewZorder(surfaceId, zorder);
	}
	
	/**
	 * Returns null for an unknown id. Otherwise the entry builds its bitmap through initBitmap.
	 */
	public Bitmap requestBitmap(int surfaceId, int  w, int h){
		SkiaSurfaceViewParam param = getSkiaParam(surfaceId);
		if(param == null )
			return null;
		return param.initBitmap();
	}
	
	/**
	 * Every entry's resources are released before the shared list is emptied, which affects all
	 * instances of this view.
	 */
	public void cleanAll(){
		for(SkiaSurfaceViewParam param : paramMap)
			param.releaseResource();
		if(paramMap != null)
			paramMap.clear();
	}
	
	/**
	 * Linear search. With duplicate ids, the first entry wins.
	 */
	public SkiaSurfaceViewParam getSkiaParam(int id){
		for(SkiaSurfaceViewParam param : paramMap){
			if(param.getId() == id)
				return param;
		}
		return null;
	}
	
	/**
	 * Removes only the first entry with this id.
	 */
	public void removeSkiaParam(int id){
		int index = -1;
		for(int i = 0; i < paramMap.size(); i++){
			if(paramMap.get(i).getId() == id){
				index = i;
				break;
			}
		}
		if(index != -1)
			paramMap.remove(index);
	}
	
	public void addSkiaParam(SkiaSurfaceViewParam param){
		paramMap.add(param);
	}
	
	/**
	 * Example: with zorders [1, 3, 3, 5], inserting a 3 stops at index 3 (the 5), giving [1, 3, 3,
	 * 3, 5]. Higher zorders are drawn later and so end up on top.
	 */
	public void setViewZorder(int id, int zorder){
		SkiaSurfaceViewParam param = getSkiaParam(id);
		if(param != null){
			removeSkiaParam(id);
			param.setZorder(zorder);
			// keep the list sorted by zorder; equal values go after existing ones
			int i = 0;
			for( ; i < paramMap.size(); i++){
				if(zorder < paramMap.get(i).getZorder())
					break;
			}
			paramMap.add(i, param);
		}
	}

}
