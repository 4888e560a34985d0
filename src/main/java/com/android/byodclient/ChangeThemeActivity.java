/*
 * Shows the available themes as a list of preview images and lets the user pick one. The row that
 * matches the saved theme appears in full color with a "selected" mark, and the other rows are
 * grayed. A tap redraws the marks on the visible rows, saves the chosen position through Theme,
 * and closes the screen. The saved theme also sets the title bar color when the screen resumes.
 */
package com.android.byodclient;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.byodclient.entry.Theme;

import lanrira.android.afreerdp.application.GlobalApp;

public class ChangeThemeActivity extends Activity {

	public static final int THEME_0 = 0;
	public static final int THEME_1 = 1;
	public static final int THEME_2 = 2;
	
	MyOnClickListener myOnClickListener = new MyOnClickListener();
	ListView listView = null;
	/**
	 * Read in onCreate after the adapter is set. Rows are built later, at layout time, so getView
	 * already sees the saved value.
	 */
	int theme = 0;
	int itemHeight = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_theme);
		((TextView)findViewById(R.id.textview_content)).setText(getResources().getString(R.string.ChangeThemeTitile));
		findViewById(R.id.linearlayout_head_return).setOnClickListener(myOnClickListener);
		
		listView = (ListView)findViewById(R.id.lv_pics);
		listView.setAdapter(new MyAdapter());
		listView.setOnItemClickListener(new MyOnItenClickListener());
		theme = Theme.getTheme(getApplicationContext());
		
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Theme.titleColor is indexed by the saved position, so it needs an entry for every row
		// that picIds offers.
		findViewById(R.id.title).setBackgroundColor(getResources().getColor(Theme.titleColor[theme])); 
		GlobalApp.current_context = this;
	}
	
	/**
	 * The position is saved before the screen closes.
	 */
	private void intentToByodRes(final int position) {
		updateSelectedItem(position);
		onBackPressed();
		finish();
	}
	

	private void updateSelectedItem(final int position) {
		// Only the rows on screen have views: child j shows the item at the first visible
		// position + j.
		for (int j = 0; j < listView.getChildCount(); j++) {
			if (j + listView.getFirstVisiblePosition() == position) {
				((ImageView) listView.getChildAt(j).findViewById(R.id.image)).clearColorFilter();
				listView.getChildAt(j).findViewById(R.id.selected).setVisibility(View.VISIBLE);
			} else {
				((ImageView) listView.getChildAt(j).findViewById(R.id.image)).setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);  
				listView.getChildAt(j).findViewById(R.id.selected).setVisibility(View.GONE);
			}
		}
		// The list position is used directly as the theme number.
		Theme.setTheme(getApplicationContext(), position);
	}



	class MyAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// There is one row per entry in Theme.picIds, so the row position doubles as the theme
			// index.
			return Theme.picIds.length;
		}

		@Override
		public Object getItem(int position) {
			return Theme.picIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every branch below resets the image, filter and mark to
			// avoid showing an old row's state.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChangeThemeActivity.this).inflate(R.layout.item_theme_listview, null);
			}
			// Keeps each row at a 664:254 width-to-height ratio. A 664 px wide list gives 254 px
			// rows, and a 1080 px list gives 413 px.
			itemHeight = parent.getWidth() * 254 / 664;
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
			convertView.setLayoutParams(p);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			image.setImageResource(Theme.picIds[position]);
			
			ImageView selected = (ImageView) convertView.findViewById(R.id.selected);
			if (position == theme) {
				image.clearColorFilter();
				selected.setVisibility(View.VISIBLE);
			} else {
				image.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);  
				selected.setVisibility(View.GONE);
			}
			
			return convertView;
		}

	}
	
	/**
	 * Only the header's return area is handled; clicks from any other view fall through the switch
	 * and do nothing.
	 */
	class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.linearlayout_head_return:
				onBackPressed();
				finish();
				break;
			}
		}
	}
	
	class MyOnItenClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			intentToByodRes(position);
		}
	}
}
