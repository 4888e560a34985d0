/*
 * An ImageView that stays invisible except while flashing a tap marker. showSingleClickNotice
 * loads the marker image, centres it on the given point through the image matrix, and runs a 300
 * ms shrink animation toward that point. The long-press methods have empty bodies.
 */
package lanrira.android.afreerdp.presentation;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.android.byodclient.R;

public class ClickNoticeView extends ImageView {
    private static final int ANIMATION_DURATION = 300;
    private AnimationDrawable animationDrawable;

	public ClickNoticeView(Context context) {
		super(context);
		init();
	}
	
	public ClickNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClickNoticeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
        setVisibility(View.INVISIBLE);
        // translation matrix for setImageMatrix() SCALE_TYPE MATRIX
        translationMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(translationMatrix);
	}

    private Matrix translationMatrix = null;

	public void showLongPressNotice(int x, int y) {
	}
	
	public void hideLongPressNotice() {
	}
	
	public void showSingleClickNotice(int x, int y) {
        setImageResource(R.drawable.single_click_notice);
        // Centres the drawable on the point: a 60 x 60 image at (100, 200) is translated to (70,
        // 170).
        translationMatrix.setTranslate(x - getDrawable().getIntrinsicWidth()/2,
                y - getDrawable().getIntrinsicHeight()/2);
        setImageMatrix(translationMatrix);
        setVisibility(View.VISIBLE);
        singleClickNoticeAnimation(x, y);
        // The animation still plays, because a parent keeps drawing a child that has a running
        // animation even when it is not VISIBLE; the marker vanishes once the animation ends.
        setVisibility(View.INVISIBLE);
	}

    private void singleClickNoticeAnimation(final int x, final int y) {
        // Shrinks from 0.8 to 0.1 around absolute pivot (x, y), the point the image was centred
        // on, so the marker collapses into the tap point.
        ScaleAnimation scale = new ScaleAnimation(0.8f, 0.1f, 0.8f, 0.1f,
                Animation.ABSOLUTE, x, Animation.ABSOLUTE, y);
        scale.setDuration(ANIMATION_DURATION);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scale);
        startAnimation(animationSet);
    }
}
