/*
 * A horizontal strip that slides a vertical list of three icon buttons in and out from the side of
 * its parent, with a narrow transparent hint button beside it. The constructors build the list,
 * the background and the hint button. setParams must supply the RelativeLayout parameters before
 * any show or hide, because leftMargin() writes margins into that object. Showing sets the margin
 * to 0 and hiding sets it to the stored leftMargin, each followed by a 200 ms slide from the old
 * position. Touches on the inner layout open it on a press near its left edge or a rightward
 * swipe, while button clicks, hint taps and a finished show go to the registered LeftBarListener.
 */
package com.android.byodclient;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanrira.android.afreerdp.presentation.LeftBarLinearLayout;

public class SpiceLeftBar extends LinearLayout implements View.OnTouchListener{

    /**
     * Milliseconds a tapped icon keeps its pressed image before UIHandler restores the default
     * one.
     */
    private static final int DEFAULT_TOUCH_POINTER_RESTORE_DELAY = 150;
    /* manager the items in the leftBar: begin */
    private ArrayList<ImageButton> imageButtonList = new ArrayList<ImageButton>();
    /**
     * Index-aligned with drawable_default: entry i is the pressed image of button i, and that
     * index is also the button id sent to the listener.
     */
    private static int[] drawable_click = {R.drawable.aleft_goback,R.drawable.aleft_menu,R.drawable.aleft_main};
    private static int[] drawable_default = {R.drawable.left_goback,R.drawable.left_menu,R.drawable.left_main};

    /**
     * Supplied through setParams and reused by leftMargin(); null until then.
     */
    private RelativeLayout.LayoutParams params = null;
    private int leftMargin;

    /**
     * 判断当前状态是否为显示
     */
    private boolean isShow=false;
    
    private Context context;
    LinearLayout linear;

    private ListView listView = new ListView(getContext());
    private SimpleAdapter listViewAdapter = null;
    private ArrayList<HashMap<String, Object>> buttonList =
            new ArrayList<HashMap<String, Object>>();

    private Button hintButton = null;
    private LeftBarListener listener;
    /**
     * Width in pixels of the transparent hint button; its height matches the background image.
     */
    public static int leftBarHintWidth = 20;
    public int iconWidth = 0;
    public int iconHeight = 0;
    /**
     * Extra top and bottom space per icon, computed in initLeftBar; stays 0 when the background
     * has little spare height.
     */
    int padding = 0;

    /**
     * Callbacks receive the button index for a click, the hint button tap and the end of the show
     * animation. setLeftBarListener must be called before any of them can fire, because the calls
     * are made without a null check.
     */
    interface LeftBarListener{
        void onLeftBarClick(int id);
        void onHintButtonClick();
        void onLeftBarShow();
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
        
    }

    public SpiceLeftBar(Context context) {
        super(context);
        initLeftBar(context);
    }

    public SpiceLeftBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLeftBar(context);
    }

    /* initialize the data of leftBar */
    private void initLeftBar(Context context) {
    	this.context = context;
        // One map per icon pair, so getView and the click handlers can look up both images by
        // position.
        for (int i = 0; i < drawable_default.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", i);
            map.put("icon_default", drawable_default[i]);
            map.put("icon_click",drawable_click[i]);
            buttonList.add(map);
        }
        setOrientation(HORIZONTAL);
        setGravity(Gravity.RIGHT);
        linear = new LinearLayout(context);
        linear.setOnTouchListener(this);
        linear.setOrientation(HORIZONTAL);
        linear.setGravity(Gravity.RIGHT);

        Drawable backgroud = getResources().getDrawable(R.drawable.left_expansion);
        int back_width = backgroud.getIntrinsicWidth();
        int back_height = backgroud.getIntrinsicHeight();

        // The first default icon sets the list width and the per-row height, so all icons are
        // treated as sharing its size.
        Drawable drawable = getResources().getDrawable(drawable_default[0]);
        iconWidth = drawable.getIntrinsicWidth();
        iconHeight = drawable.getIntrinsicHeight();

        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(null);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(iconWidth, LayoutParams.WRAP_CONTENT);
        // The list is iconWidth wide and pushed left by the rest of the background's width; for
        // example, a 60 px background and a 40 px icon give a 20 px right margin.
        params.rightMargin = back_width - iconWidth;
        listView.setLayoutParams(params);
        linear.setFocusable(true);
        
        // Spare background height is spread over the rows only when it exceeds 100 px. With a 400
        // px background and 80 px icons, 240 + 100 < 400, so padding = (400 - 240) / 3 / 2 = 26 px
        // above and below each icon.
        if((iconHeight * drawable_default.length + 100) < back_height){
            padding = (back_height - iconHeight * drawable_default.length)/drawable_default.length/2;
        }
        linear.addView(listView);
        linear.setBackgroundResource(R.drawable.left_expansion);
        Log.d("LeftBar", "spice left params height:" + back_height + "; padding:" + padding + "; list view height:" + iconHeight * drawable_default.length);
        hintButton = new Button(context);
        
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(leftBarHintWidth,back_height);
        hintParams.gravity = Gravity.CENTER_VERTICAL;
        hintParams.rightMargin = 0;
        hintButton.setBackgroundColor(Color.TRANSPARENT);
        hintButton.setLayoutParams(hintParams);
        
        addView(linear);
        addView(hintButton);
        
        // Resource 0 and null mappings are passed because getView builds every row itself.
        listViewAdapter =
                new MySimpleAdapter(getContext(), buttonList, 0, null,
                        null);
        listView.setAdapter(listViewAdapter);
        listViewAdapter.notifyDataSetChanged();

        hintButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                    Log.d("SpiceLeftBar", "the hintButton click...");
                    listener.onHintButtonClick();
            }
           
        });

        requestLayout();
    }

    class MySimpleAdapter extends SimpleAdapter {
        Context context;

        public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageButton is built on each call, with no row reuse; its id is set to the
            // position so click handling can index buttonList with it.
            ImageButton imageButton = new ImageButton(context);
            imageButton.setImageResource((Integer)buttonList.get(position).get("icon_default"));
            imageButton.setBackgroundColor(Color.TRANSPARENT);
            imageButton.setId(position);
            imageButton.setOnClickListener(new MyOnClickListener());
            if (0 != padding) {
                imageButton.setPadding(0, padding, 0, padding);
            }
            return imageButton;
        }

    }

    class MyOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            System.out.println("id= " + v.getId());
            ((ImageButton) v).setImageResource((Integer)buttonList.get(v.getId()).get("icon_click"));
            // After the pressed image is set, the default image is scheduled to return after 150
            // ms through a message whose what is the button index, and then that index is reported
            // to the listener.
            new UIHandler((ImageButton)v).sendEmptyMessageDelayed(v.getId(), DEFAULT_TOUCH_POINTER_RESTORE_DELAY);
            listener.onLeftBarClick(v.getId());
        }
    }

    //change the Image after a period of time to improve the effects
    private class UIHandler extends Handler {
        ImageButton imageButton = null;
        
        UIHandler(ImageButton image) {
            imageButton = image;
            
        }
        /**
         * Restores the default image of the button given at construction, using msg.what as the
         * index into buttonList.
         */
        public void handleMessage(Message msg) {
            int id = msg.what;
            imageButton.setImageResource((Integer)buttonList.get(id).get("icon_default"));
        }
    };


    
    /**
     * Converts dp to pixels with rounding: at density 1.5, 10 dp gives 10 × 1.5 + 0.5 = 15.5,
     * truncated to 15.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /* change state of leftBar: show or hide */
    public void showOrHideLeftToolBar(boolean show) {
        if (show) {
            showLeftToolBar();
        } else {
            hideLeftToolBar();
        }
    }

    /**
     * The strip itself never consumes touches; gestures are handled by onTouch on the inner
     * layout.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    private void showLeftToolBar() {
        // Does nothing when the bar is already shown. leftMargin(true) moves the layout to margin
        // 0 first, and the translation starts at offset leftMargin, so the strip slides from where
        // it was to its new place; for example, a leftMargin of -200 starts the slide 200 px left
        // of the new position.
        if (!isShow) {
        	leftMargin(!isShow);
            TranslateAnimation translateAnimation =
            		new TranslateAnimation (leftMargin, 0f, 0f, 0f);
            translateAnimation.setDuration(200);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The listener is told about the show only after the slide has finished.
					listener.onLeftBarShow();
				}
			});
            startAnimation(animationSet);
            // The background switches to the collapse image while open and back to the expansion
            // image in hideLeftToolBar.
            linear.setBackgroundResource(R.drawable.left_collapse);
        }
    }

    private void hideLeftToolBar() {
    	 // Mirror of showLeftToolBar: the margin moves to leftMargin and the slide starts at
    	 // -leftMargin, which is the old position at margin 0. No listener callback follows a
    	 // hide.
    	 if (isShow) {
    		leftMargin(!isShow);
             TranslateAnimation translateAnimation = new TranslateAnimation (-leftMargin, 0f, 0f, 0f);
             translateAnimation.setDuration(200);
             AnimationSet animationSet = new AnimationSet(true);
             animationSet.addAnimation(translateAnimation);
             startAnimation(animationSet);
             linear.setBackgroundResource(R.drawable.left_expansion);
    	 }
    }

    public void setLeftBarListener(LeftBarListener listener) {
        this.listener = listener;
    }
    
	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}
	
	/**
	 * Callers pass the new state, which is stored and then applied as a margin to the shared
	 * params; setParams must have been called first.
	 */
	public void leftMargin(boolean isShow){
		 this.isShow=isShow;
		 if (isShow) {
			 params.leftMargin = 0;
		 } else {
			 params.leftMargin = leftMargin;
		 }
	     setLayoutParams(params);
	}
	private boolean isMove = false;
	private boolean showLeftToolBar = false;
	private boolean isExpand = false;
	private float downX = 0.0f;
 @Override
	public boolean onTouch(View v, MotionEvent event) {
		final int leftBarAction  = event.getAction();

		 // One VelocityTracker is created on first use and fed every event, so UP can read the
		 // swipe speed.
		 if (mVelocityTracker == null) {
		        mVelocityTracker = VelocityTracker.obtain();
		    }
		 mVelocityTracker.addMovement(event);
		 
		switch (leftBarAction) {
		
		case MotionEvent.ACTION_DOWN:
			isMove = false;
			downX = event.getX();
			if (MyApplication.DEBUG) {
				Log.d("SpiceLeftBar", "on touch......downx:" + downX + "; dp to px:" + LeftBarLinearLayout.dip2px(context, downX));
			}
			// A press within 200 dp of the layout's left edge opens the bar at once and is
			// consumed, which lets the rest of that gesture reach this listener.
			if (downX <= LeftBarLinearLayout.dip2px(context, 200.0f)) {
				showLeftToolBar = true;
				showOrHideLeftToolBar(true);
				return true;
			}
			showLeftToolBar = false;
			// A press outside that zone closes the bar only if a swipe opened it, since only the
			// swipe path sets isExpand.
			if (isExpand) {
				showOrHideLeftToolBar(false);
				isExpand = false;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			isMove = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a gesture that started in the open zone and then moved is judged as a swipe. It
			// counts when the finger travelled more than 120 px to the right and the horizontal
			// speed in pixels per second is non-zero; for example, down at 50 and up at 200 gives
			// dx 150. Showing is then a no-op, because the press already opened the bar, but
			// isExpand is still set.
			if (showLeftToolBar && isMove) {
				isMove = false;
				float dx = event.getX() - downX;
				 VelocityTracker velocityTracker = mVelocityTracker;
				 velocityTracker.computeCurrentVelocity(1000);
				 int velocityX = (int) velocityTracker.getXVelocity();
				Log.e("SpiceLeftBar",
						"on touch......dx:" + dx + "; velocityX:" + velocityX);
				if (dx > 120.0f && velocityX != 0) {
						showOrHideLeftToolBar(true);
						isExpand = true;
						return true;
				}
 			}
			isMove = false;
			break;
		}
	return false;
	}
	VelocityTracker mVelocityTracker;

	public void setParams(RelativeLayout.LayoutParams params) {
		this.params =params;
		// The height comes from the list's current height, which is 0 if this runs before the list
		// has been laid out.
		params.height = listView.getHeight(); 
	}
}
