/*
 * Holds the geometry and drawing buffers of one drawn layer: its position and size feed a Rect
 * that other layers are tested against, and the same size sets the ARGB_8888 bitmap and the Canvas
 * used as its draw cache. setPosition and setSize keep the Rect in step, but the single-field
 * setters do not. updateNeedBackground compares this layer's Rect with each other layer in a list
 * to decide whether a background image is needed. initBitmap or updateBitmapText should run after
 * the size is set, and releaseResource frees both bitmaps.
 */
package com.prirarix.skia.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.android.byodclient.MyApplication;

import java.util.ArrayList;

public class SkiaSurfaceViewParam {
	public static final int PAGE_TRAVEL_APP_NONE = -1; // 未指定
	public static final int PAGE_TRAVEL_APP_HANDLING = 0; // 正在办理
	public static final int PAGE_TRAVEL_APP_ORDER = 1; // 已办订单
	/**
	 * Holds one of the PAGE_TRAVEL_APP values above and starts at PAGE_TRAVEL_APP_NONE.
	 */
	public int PAGE_TRAVEL_APP_CURRENT = PAGE_TRAVEL_APP_NONE;
	public boolean ignoreTextInTravelApp_handling = false;
	public boolean ignoreTextInTravelApp_order = false;
	
    /**
     * Stays -1 until setId; updateNeedBackground skips list entries whose id equals this one, so
     * two layers both left at -1 skip each other.
     */
    private int id = -1;
    private int zorder = -1;
	private boolean textBitmapInited = false;
	private Bitmap bitmapText = null;
	private Canvas cacheCanvas = null; //屏幕刷新时，绘图缓存
	private boolean needBackground = false; //是否需要背景背景图
	private Bitmap background = null; //背景图
	private int positionX = 0; //left topX
	private int positionY = 0; //left topY
	private int sizeWidth = 0; //width
	private int sizeHeight = 0; //height
    private Rect rect = new Rect(0, 0, 0, 0);
    
    /**
     * Only bitmaps not yet recycled are recycled, so a second call does nothing more; the Canvas
     * is dropped because it draws into the freed bitmap.
     */
    public void releaseResource() {
    	if(bitmapText != null && !bitmapText.isRecycled()) {
    		bitmapText.recycle();
    		bitmapText = null;
    	}
    	if (background != null && !background.isRecycled() ) {
        	background.recycle();
        	background = null;
    	}
    	cacheCanvas = null;
    }
    
	/**
	 * Right and bottom are exclusive edges: position (10,20) with size 100x50 gives
	 * (10,20,110,70).
	 */
	private void updateRect() {
		rect.set(positionX, positionY, positionX + sizeWidth, positionY + sizeHeight);
	}
	
	/**
	 * True only when the other layer's Rect lies fully inside or equals this one; Rect.contains
	 * returns false when this Rect is empty.
	 */
	public boolean isCover(SkiaSurfaceViewParam paramCompare) {
		Rect rectCompare = paramCompare.getRect();
		if (rect.contains(rectCompare)) {
			return true;
		}
		return false;
	}
	
    public void setSize(int width, int height) {
    	sizeWidth = width;
    	sizeHeight = height;
    	updateRect();
	}
    
	/**
	 * The flag is cleared and then set as soon as any other layer is not inside this one: this at
	 * (0,0,100,100) and another at (50,50,150,150) gives true. A list that is empty or holds only
	 * this id leaves it false.
	 */
	public void updateNeedBackground(ArrayList<SkiaSurfaceViewParam> mapSkiaSurfaceViewParams) {
		setNeedBackground(false);
		for (SkiaSurfaceViewParam paramCompare : mapSkiaSurfaceViewParams) {
            if (paramCompare.getId() == getId()) {
                continue;
            }
			if (!isCover(paramCompare)) {
				//param(compare) is not top
				setNeedBackground(true);
				break;
			}
		}
	}
    
	public void setPosition(int x, int y) {
		positionX = x;
		positionY = y;
		updateRect();
	}
	
	/**
	 * Any earlier bitmap is recycled first, so with zero or negative size the layer ends with no
	 * bitmap, a null return and the flag cleared.
	 */
	public Bitmap initBitmap() {
      if (MyApplication.DEBUG) {
          Log.d("initBitmap", "width = " + sizeWidth + " height = " + sizeHeight + " id=" + getId());
      }

	  if(bitmapText != null && !bitmapText.isRecycled()) {
  		bitmapText.recycle();
  		bitmapText = null;
  		cacheCanvas = null;
	  }
	  if (sizeWidth <= 0 || sizeHeight <= 0) {
		  setTextBitmapInited(false);
		  return null;
	  }
      bitmapText = Bitmap.createBitmap(sizeWidth, sizeHeight, Bitmap.Config.ARGB_8888);
              	  
      if(bitmapText == null) {
          setTextBitmapInited(false);
      } else {
    	  cacheCanvas = new Canvas(bitmapText);
          setTextBitmapInited(true);
      }
      return bitmapText;
	}
	
	/**
	 * Tells whether the current bitmap still matches the size, for example after setSize;
	 * bitmapText must be non-null here.
	 */
	public boolean checkBitmapTextSize() {
		if (bitmapText.getWidth() == sizeWidth & bitmapText.getHeight() == sizeHeight) {
			return true;
		}
		return false;
	}

  /**
   * Unlike initBitmap, a zero or negative size returns early and keeps the old bitmap, Canvas and
   * flag untouched.
   */
  public void updateBitmapText() {
    if (sizeWidth <= 0 || sizeHeight <= 0) {
        return;
    }

    if (bitmapText != null && !bitmapText.isRecycled()) {
        bitmapText.recycle();
        bitmapText = null;
        cacheCanvas = null;
    }

    bitmapText = Bitmap.createBitmap(sizeWidth, sizeHeight, Bitmap.Config.ARGB_8888);
    cacheCanvas = new Canvas(bitmapText);
    setTextBitmapInited(true);
  }
  
  public Bitmap getBitmapText() {
      return bitmapText;
  }
  
  public void setBitmapText(Bitmap bitmapText) {
      this.bitmapText = bitmapText;
  }
	  
	/**
	 * Each call wraps the current bitmap in a new Canvas and stores it, which brings the cache
	 * back in line after setBitmapText, since that setter leaves cacheCanvas drawing into the old
	 * bitmap.
	 */
	public Canvas getCacheCanvasNew() {
		Canvas cacheCanvasNew = null;
		if (bitmapText != null) {
			cacheCanvas = new Canvas(bitmapText);
			cacheCanvasNew = cacheCanvas;
		} else {
			cacheCanvas = null;
		}
		return cacheCanvasNew;
	}
	
	public Canvas getCacheCanvas() {
		return cacheCanvas;
	}
	
	public void setCacheCanvas(Canvas cacheCanvas) {
		this.cacheCanvas = cacheCanvas;
	}

	public int getPositionX() {
		return positionX;
	}

	/**
	 * These single-field setters do not call updateRect, so isCover keeps using the old geometry
	 * until setPosition or setSize runs.
	 */
	public void setPositionX(int positionX) {
		this.positionX = positionX;
	}

	public int getPositionY() {
		return positionY;
	}

	public void setPositionY(int positionY) {
		this.positionY = positionY;
	}

	public int getSizeWidth() {
		return sizeWidth;
	}

	public void setSizeWidth(int sizeWidth) {
		this.sizeWidth = sizeWidth;
	}

	public int getSizeHeight() {
		return sizeHeight;
	}

	public void setSizeHeight(int sizeHeight) {
		this.sizeHeight = sizeHeight;
	}

	public Rect getRect() {
		return rect;
	}

	/**
	 * Later updateRect calls write into the Rect passed here.
	 */
	public void setRect(Rect rect) {
		this.rect = rect;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isNeedBackground() {
		return needBackground;
	}

	public void setNeedBackground(boolean needBackground) {
		this.needBackground = needBackground;
	}

	public int getZorder() {
		return zorder;
	}

	public void setZorder(int zorder) {
		this.zorder = zorder;
	}
	
	public Bitmap getBackground() {
		return background;
	}

	/**
	 * releaseResource will recycle whatever bitmap is passed in here.
	 */
	public void setBackground(Bitmap background) {
		this.background = background;
	}

	public boolean isTextBitmapInited() {
		return textBitmapInited;
	}

	public void setTextBitmapInited(boolean textBitmapInited) {
		this.textBitmapInited = textBitmapInited;
	}
}
