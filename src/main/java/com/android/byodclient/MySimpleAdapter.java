package com.android.byodclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.List;
import java.util.Map;

/**
 * Sizes every cell to an equal share of the parent width and shows a "1" badge on the settings item
 * while a new-version notice is pending.
 */
public class MySimpleAdapter extends SimpleAdapter {
	private int displayWidth = 0;
	private int displayHeigth = 0;
	private int spacingHorizontal = 0;
	private int spacingVertical = 0;
	private List<? extends Map<String, ?>> data = null;
	private Context context;

	public MySimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.data = data;
		this.context = context;
		// The context must be a ByodResourceActivity. Any other Context throws ClassCastException
		// here.
		displayWidth = ((ByodResourceActivity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		displayHeigth = ((ByodResourceActivity) context).getWindowManager()
				.getDefaultDisplay().getHeight();
		// Spacing scales from a 720x1280 reference. On a 1080x1920 display this gives 1080*16/720
		// = 24 px horizontally and 1920*32/1280 = 48 px vertically.
		spacingHorizontal = displayWidth * 16 / 720;
		spacingVertical = displayHeigth * 32 / 1280;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		int width = parent.getWidth();
		int height = parent.getHeight();
		// items share the parent width, minus the spacing between them
		width = width - spacingHorizontal * (data.size() - 1);
		// getView is only called for existing positions, so size() is at least 1 here. Example: a
		// 720 px parent with 16 px spacing and 4 items gives (720-48)/4 = 168 px per cell.
		width = width / data.size();

		view.getLayoutParams().width = width;
		view.getLayoutParams().height = height;

		TextView tv = ((TextView) view.findViewById(R.id.tv_resName));
		tv.setIncludeFontPadding(false);
		// The integer steps truncate in order: a height of 200 gives 50*3/4 = 37
		// px.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (height * 1 / 4 * 3) / 4);
		int widthTemp = width;
		int heightTemp = height * 3 / 4;
		if (data.get(position).get("ItemText").equals(context.getResources().getString(R.string.moreSettings))) {
			SharedPreferences sharedPre = context.getSharedPreferences(
					"Android.ByodClient", Context.MODE_PRIVATE);
			Boolean newVersionFlag = sharedPre.getBoolean("NewVersionFlag",
					false);
			// The badge appears only when the stored flag reports a new version and the notice has
			// not been clicked yet, and only once on a cell that is bound again.
			if (newVersionFlag
					&& !ByodResourceActivity.isNewVersionNotifyClicked_Byod
					&& view.findViewWithTag("badge") == null) {
				// Example: a 240 px cell width and a heightTemp of 150 give radius 18 and maxdiff
				// 75-18 = 57. If heightTemp is larger, maxdiff is simply the radius.
				int radius = Math.min(widthTemp, heightTemp) / 8;
				int maxdiff = 0;
				if (heightTemp > widthTemp)
					maxdiff = radius;
				else
					maxdiff = Math.max((widthTemp - heightTemp) / 2 - radius,
							0);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.iv_View);
				BadgeView badgeView = new BadgeView(this.context,
						imageView);
				badgeView.setBadgeBackgroundColor(Color.RED);
				badgeView.setTag("badge");
				badgeView.setBadgeMargin(0, 0);
				badgeView.setPadding(radius * 2, 0, 0, 0);
				badgeView.setGravity(Gravity.CENTER);
				badgeView.setIncludeFontPadding(false);
				badgeView.setText("1");
				badgeView.show();
				// The layout params are read after show(). The cast expects the badge to sit
				// inside a FrameLayout.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) badgeView
						.getLayoutParams();
				params.height = (radius * 2);
				params.width = (radius * 2);
				params.rightMargin = (maxdiff);
			}
		}
		return view;
	}

}
