/*
 * Inflates a layout holding an ArcLayout of menu items and a HintView, and acts as the HintView's
 * listener, turning its taps, size reports and hide requests into position and state calls on the
 * ArcLayout. Items added through addItem get a wrapping click listener. The tapped item grows and
 * fades while the others shrink and fade. When the tapped item's animation ends, every item is
 * hidden and switchState(false) is called. The caller's own listener runs as soon as the
 * animations are set, not after they finish. init must find both child views before any HintView
 * callback can arrive.
 */
package lanrira.android.afreerdp.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.android.byodclient.R;

public class ArcMenu extends RelativeLayout implements HintView.HintViewListener {
    private HintView mHintView;
    private ArcLayout mArcLayout;
    boolean mIsScorlling = false;
    float mLastMotionX;
    float mLastMotionY;
    int mActivePointerId = -1;

    public ArcMenu(Context context) {
        super(context);
        init(context);
    }
    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private void init(Context context){
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to this view, which is what
        // lets findViewById on the next two lines find them.
        layoutInflater.inflate(R.layout.arc_menu, this);
        mArcLayout = (ArcLayout)findViewById(R.id.item_layout);
        mHintView = (HintView)findViewById(R.id.control_hint);
        // From here on, HintView events reach the listener methods below.
        mHintView.setListener(this);
    }
    
    /**
     * Anchors the arc at the hint view's top-left corner shifted by the same fixed amount on both
     * axes, and calls switchState(true) only if the layout already reports it is expanded.
     */
    public void onkeyboardHint() {
        mArcLayout.setCurrentX(mHintView.getLeft() + 27);
        mArcLayout.setCurrentY(mHintView.getTop() + 27);
        if (mArcLayout.isExpanded()) {
            mArcLayout.switchState(true);
        }
    }

    
    public void resetArcMenu() {
        mHintView.resetHintView();
    }


    
    public void addItem(View item,  OnClickListener listener) {
        mArcLayout.addView(item);
        Log.d("customTool", "the item view width:" + item.getWidth()); 
        item.setOnClickListener(getItemClickListener(listener));
    }

    
    private View.OnClickListener getItemClickListener(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View viewClicked) {

                // The tapped item gets the longer 400 ms animation and carries the end listener,
                // so the other items' 300 ms animations are finished by the time everything is
                // hidden.
                Animation scaleDownAnimation = bindItemAnimation(viewClicked, true, 400);
                scaleDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A zero delay still defers itemDidDisappear to a later pass of the UI
                        // message queue, so animations are cleared and visibility changed outside
                        // the animation's own end callback.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                itemDidDisappear();
                            }
                        }, 0);
                    }
                });
                int childCount = mArcLayout.getChildCount();
                Log.d("Test", "tje child count:" + childCount);
                for (int i = 0; i < childCount; i++) {
                    View item = mArcLayout.getChildAt(i);
                    if (viewClicked != item) {
                        bindItemAnimation(item, false, 300);
                    }
                }
                // setAnimation does not start drawing by itself; invalidating the layout triggers
                // the redraw that runs the animations just attached.
                mArcLayout.invalidate();

                // The caller's listener is called immediately, while the animations are still
                // running.
                if (null != listener) {
                    listener.onClick(viewClicked);
                }
            }
        };
    }

    /**
     * Uses setAnimation rather than startAnimation and returns the animation so the caller can
     * attach a listener before it plays.
     */
    private Animation bindItemAnimation(final View child, final boolean isClicked, final long duration) {
        Animation animation=createItemDisapperAnimation(duration,isClicked);
        child.setAnimation(animation);
        return animation;
    }
    /**
     * Because the animations fill after, each item would keep its last frame (scaled and fully
     * transparent); clearing them and setting INVISIBLE keeps the items hidden without relying on
     * that frame.
     */
    private void itemDidDisappear(){
        int ccount= mArcLayout.getChildCount();
        for (int i=0;i<ccount;i++){
            View item= mArcLayout.getChildAt(i);
            item.clearAnimation();
            item.setVisibility(INVISIBLE);
        }
        mArcLayout.switchState(false);
    }
    /**
     * The clicked item scales from 1 to 2 around its
     * centre and the others scale from 1 to 0. All fade from 1 to 0 and hold the last frame until
     * cleared.
     */
    private static Animation createItemDisapperAnimation(final long duration,boolean isClicked){
        AnimationSet animationSet=new AnimationSet(true);
        animationSet.addAnimation(
                new ScaleAnimation(1.0f, (isClicked) ? 2.0f : 0.0f, 1.0f,  (!isClicked) ? 0.0f : 2.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        animationSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        animationSet.setDuration(duration);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setFillAfter(true);
        return animationSet;
    }
    private static Animation createHintSwitchAnimation(final boolean expanded){
        Animation animation =new RotateAnimation(expanded?60:0,!expanded?60:0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        animation.setStartOffset(0);
        animation.setDuration(100);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(true);
        return animation;
    }

    
    /**
     * Places the arc at the tapped point plus half the arc radius on each axis; with radius 200
     * and x = 50, the current x becomes 150.
     */
    @Override
    public void onHintViewClick(int x, int y) {
        mArcLayout.setCurrentX(mArcLayout.getmRadius()/2 + x);
        mArcLayout.setCurrentY(mArcLayout.getmRadius()/2 + y);
    }


    /**
     * Stores the reported size on the arc layout, then resets the hint view so it is placed again
     * against that size.
     */
    @Override
    public void setArcMeasure(int width, int height) {
        mArcLayout.setScreenWidth(width);
        mArcLayout.setScreenHeight(height);
        resetArcMenu();
    }


    
    @Override
    public void onHideArcGroup() {
        hideArcGroup();
    }

    /**
     * Hides the items without any animation, and only when the layout reports it is expanded.
     */
    public void hideArcGroup() {
        if (mArcLayout.isExpanded()) {
            itemDidDisappear();
        }
    }


    /**
     * Uses the same placement as onHintViewClick but always calls switchState(true) afterwards.
     */
    @Override
    public void onsingleClick(int current_x, int current_y) {
        mArcLayout.setCurrentX(mArcLayout.getmRadius()/2 + current_x);
        mArcLayout.setCurrentY(mArcLayout.getmRadius()/2 + current_y);
        mArcLayout.switchState(true);
        
    }
    

    @Override
    public void setHintViewMeasure(int width, int height) {
        mArcLayout.setHintview_width(width);
        mArcLayout.setHintview_height(height);
        
    }
}
