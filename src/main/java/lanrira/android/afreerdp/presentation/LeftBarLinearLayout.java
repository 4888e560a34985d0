/*
 * A slide-out vertical toolbar: a horizontal LinearLayout holding a ListView of eight icon buttons
 * and, to its right, a narrow transparent hint button. Showing and hiding work by switching the
 * leftMargin of the RelativeLayout params given through setParams between 0 and the value from
 * setLeftMargin, then playing a 300 ms horizontal slide and swapping the background. A rightward
 * drag of more than 120 px opens the bar. Tapping an icon shows its pressed image, reports its
 * index to the LeftBarListener, restores the default image after 150 ms and closes the bar.
 * setParams and setLeftMargin must be called before any show or hide, and a listener must be set
 * before any tap.
 */
package lanrira.android.afreerdp.presentation;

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
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.android.byodclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeftBarLinearLayout extends LinearLayout implements View.OnTouchListener {
	private Context context;

	int iconHeight;

	private static final int DEFAULT_TOUCH_POINTER_RESTORE_DELAY = 150;

	/**
	 * This array and drawable_click run in parallel: index i in each is the same button, and that
	 * index is also the button id sent to the listener, so both must keep the same length and
	 * order.
	 */
	private static int[] drawable_default = { R.drawable.left_keyboard,
			R.drawable.left_pointer, R.drawable.left_mirror,
			R.drawable.left_middle, R.drawable.left_task_list,
			R.drawable.left_rotation,
			R.drawable.left_close, R.drawable.left_main, };

	private static int[] drawable_click = { R.drawable.aleft_keyboard,
			R.drawable.aleft_pointer, R.drawable.aleft_mirror,
			R.drawable.aleft_middle, R.drawable.aleft_task_list,
			R.drawable.aleft_rotation,
			R.drawable.aleft_close, R.drawable.aleft_main, };

	private ArrayList<ImageButton> imageButtonList = new ArrayList<ImageButton>();

	private RelativeLayout.LayoutParams params = null;

	/**
	 * Pixel width of the hint strip, subtracted when centring the icon column inside the
	 * background.
	 */
	public static int leftBarHintWidth = 15;

	private boolean isShow = false;

	/**
	 * Field initialisers run after the super constructor, so getContext() already returns the
	 * view's context here.
	 */
	private ListView listView = new ListView(getContext());
	private SimpleAdapter listViewAdapter = null;
	private ArrayList<HashMap<String, Object>> buttonList = new ArrayList<HashMap<String, Object>>();

	private LeftBarListener listener;

	private Button hintButton = null;

	private int leftMargin;

	private boolean showLeftToolBar = false;
	private boolean isExpand = false;

	VelocityTracker mVelocityTracker;

	interface LeftBarListener {
		void onLeftBarClick(int buttonId);

		void onHintButtonClick();
	}

	public LeftBarLinearLayout(Context context) {
		super(context);
		initLeftBar(context);
	}

	public LeftBarLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLeftBar(context);
	}

	private void initLeftBar(Context context) {
		this.context = context;
		this.setBackgroundResource(R.drawable.left_expansion);

		// Each row map carries the button index and both icon resources; the adapter, click
		// listener and UIHandler all look them up by that index.
		for (int i = 0; i < drawable_default.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", i);
			map.put("icon_default", drawable_default[i]);
			map.put("icon_click", drawable_click[i]);
			buttonList.add(map);
		}

		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.RIGHT);

		Drawable backgroud = getResources().getDrawable(
				R.drawable.left_expansion);
		int back_width = backgroud.getIntrinsicWidth();

		// Column width and row height come from the first icon only, and setParams multiplies that
		// height by the button count.
		Drawable drawable = getResources().getDrawable(drawable_default[0]);
		int iconWidth = drawable.getIntrinsicWidth();
		iconHeight = drawable.getIntrinsicHeight();

		 listView.setCacheColorHint(Color.TRANSPARENT);
		 listView.setDivider(null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				iconWidth, LayoutParams.FILL_PARENT);

		// Centres the icon column in the part of the background left of the hint strip, then
		// shifts it 20 px: with a 100 px background, 15 px strip and 45 px icon, (100-15-45)/2 +
		// 15 - 20 = 15.
		params.rightMargin = (back_width - leftBarHintWidth - iconWidth) / 2
				+ leftBarHintWidth - 20;

		listView.setLayoutParams(params);
		addView(listView);

		this.setOnTouchListener(this);

		// The resource id 0 and the null from/to arrays are never read, because MySimpleAdapter
		// builds every row itself in getView.
		listViewAdapter = new MySimpleAdapter(this.getContext(), buttonList, 0,
				null, null);
		listView.setAdapter(listViewAdapter);
		listViewAdapter.notifyDataSetChanged();

		hintButton = new Button(context);
		// Fixed 20 x 200 px hit area; with right gravity and horizontal orientation it sits at the
		// bar's right edge, after the list.
		LinearLayout.LayoutParams hintButtonParams = new LinearLayout.LayoutParams(20,
				200);

		hintButtonParams.gravity = Gravity.CENTER_VERTICAL;
		hintButtonParams.rightMargin = 0;
		hintButtonParams.leftMargin = 0;
		hintButtonParams.topMargin = 0;
		hintButtonParams.bottomMargin = 0;
		hintButton.setBackgroundColor(Color.TRANSPARENT);
		hintButton.setLayoutParams(hintButtonParams);
		hintButton.setPadding(0, 0, 0, 0);

		hintButton.setClickable(true);
		hintButton.setFocusable(true);

		this.addView(hintButton);

		hintButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("LeftBar", "hint button on touch...");
				if (event.getAction() == MotionEvent.ACTION_UP) {
					listener.onHintButtonClick();
				}
				// Returning false lets the button go on with its own touch handling after the
				// listener is told once, at the end of the tap. A listener must be set before the
				// first tap.
				return false;
			}
		});
	}

	/**
	 * Rounds to the nearest pixel: 100 dp at density 1.5 gives 150.5, which truncates to 150.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void showOrHideLeftToolBar(boolean show) {
		if (show) {
			showLeftToolBar();
		} else {
			hideLeftToolBar();
		}
	}

	/**
	 * @return true:show false:hidden
	 */
	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	private void showLeftToolBar() {

		if (!isShow) {
			// The layout jumps to margin 0 at once, and the animation starts leftMargin px away
			// from it, so the bar seems to slide from its old place to the new one.
			leftMargin(!isShow);

			TranslateAnimation shorShowAnim = new TranslateAnimation(
					leftMargin, 0.0f, 0.0f, 0.0f);
			shorShowAnim.setDuration(300);

			AnimationSet set = new AnimationSet(true);

			set.addAnimation(shorShowAnim);

			this.startAnimation(set);

			setBackgroundResource(R.drawable.left_collapse);
		}
	}

	private void hideLeftToolBar() {

		if (isShow) {
			// With isShow true this passes false, restoring the stored hidden margin; the
			// animation starts at -leftMargin, the old position relative to the new one.
			leftMargin(!isShow);

			TranslateAnimation hideShowAnim = new TranslateAnimation(
					-leftMargin, 0.0f, 0.0f, 0.0f);
			hideShowAnim.setDuration(300);

			AnimationSet set = new AnimationSet(true);

			set.addAnimation(hideShowAnim);

			this.startAnimation(set);

			setBackgroundResource(R.drawable.left_expansion);
		}
	}

	public void setLeftBarListener(LeftBarListener listener) {
		this.listener = listener;
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;

	}

	/**
	 * Sets isShow and moves the bar with no animation, so the state flag and the layout always
	 * change together; params must already be set through setParams.
	 */
	public void leftMargin(boolean isShow) {

		this.isShow = isShow;

		if (isShow) {
			params.leftMargin = 0;
		} else {
			params.leftMargin = leftMargin;
		}

		this.setLayoutParams(params);
	}

	public void setParams(RelativeLayout.LayoutParams params) {
		this.params = params;
		Log.d("LeftBar", "setParams  icon height:" + iconHeight
				+ "; listView height:" + listView.getHeight());
		// Height is count times (iconHeight + 10): eight 40 px icons give 8*40 + 8*10 = 400 px.
		params.height = iconHeight * drawable_click.length
				+ drawable_click.length * 10;
	}

	private boolean isMove = false;
	private float downX = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int leftBarAction = event.getAction();

		// The tracker is obtained on the first touch and reused for every later event.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();

		}
		mVelocityTracker.addMovement(event);

		float y = event.getY();
		float x = event.getX();

		switch (leftBarAction) {
		case MotionEvent.ACTION_DOWN:
			isMove = false;
			downX = event.getX();
			Log.e("LeftBarLiner",
					"on touch......downx:" + downX + "; dp to px:"
							+ dip2px(context, 100));
			showLeftToolBar = true;
			// Returning true claims the gesture, so the MOVE and UP events that follow also reach
			// this listener.
			return true;

		case MotionEvent.ACTION_MOVE:
			isMove = true;

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a gesture that had at least one MOVE counts; a plain tap falls through to
			// return false.
			if (showLeftToolBar && isMove) {
				isMove = false;

				float dx = event.getX() - downX;

				// 1000 provides pixels per second
				mVelocityTracker.computeCurrentVelocity(1000);
				int initialVelocity = (int) mVelocityTracker.getXVelocity();

				Log.e("LeftBarLiner", "on touch......dx:" + dx);

				// dx is measured from the DOWN point: down at 10 and up at 150 gives 140, which
				// opens the bar. Velocity is cast to int, so anything under 1 px/s counts as zero.
				// Opening an already shown bar does nothing.
				if (dx > 120 && initialVelocity != 0) {
					showOrHideLeftToolBar(true);
					isExpand = true;
				}

			 return true;
			}

			isMove = false;

			break;

		}
        
		return false;
	}

	class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The view id equals the list position, so it indexes both buttonList and the
			// listener's button numbering.
			System.out.println("id= " + v.getId());

			((ImageButton) v)
					.setImageResource((Integer) buttonList.get(v.getId()).get(
							"icon_click"));

			// Each click makes its own Handler on the current thread's looper; after 150 ms its
			// message, with what set to the id, restores that button's default icon.
			new UIHandler((ImageButton) v).sendEmptyMessageDelayed(v.getId(),
					DEFAULT_TOUCH_POINTER_RESTORE_DELAY);

			listener.onLeftBarClick(v.getId());
			hideLeftToolBar();
		}
	}

	class MySimpleAdapter extends SimpleAdapter {
		Context context;

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageButton is built on every call and convertView is ignored; its id is set
			// to the row position.
			ImageButton imageButton = new ImageButton(context);
			imageButton.setImageResource((Integer) buttonList.get(position)
					.get("icon_default"));
			imageButton.setBackgroundColor(Color.TRANSPARENT);
			imageButton.setPadding(5, 5, 5, 5);
			imageButton.setId(position);
			imageButton.setClickable(true);
			imageButton.requestFocus();
			imageButton.setOnClickListener(new MyOnClickListener());
			return imageButton;
		}

	}

	private class UIHandler extends Handler {

		ImageButton imageButton = null;

		UIHandler(ImageButton image) {
			super();
			imageButton = image;
		}

		public void handleMessage(Message msg) {
			// msg.what carries the button index posted by the click listener.
			int id = msg.what;
			imageButton.setImageResource((Integer) buttonList.get(id).get(
					"icon_default"));
		}

	}
}
