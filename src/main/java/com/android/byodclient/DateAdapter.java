/*
 * Backs one page of an icon grid. The constructor copies up to SIZE entries for the given page and
 * derives cell spacing from the display size, and getView inflates a cell for each entry showing
 * its name and an asynchronously loaded icon. Cell size comes from the parent's current size as a
 * 4 by 5 grid, which matches the 20 entries per page. Entries with a non-zero app type that are
 * not enabled are dimmed and show a loading label.
 */
package com.android.byodclient;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.byodclient.entry.COVirtualAppEntry;
import com.android.byodclient.entry.Theme;

import java.util.ArrayList;
import java.util.List;

public class DateAdapter extends BaseAdapter
{
	final public static int SIZE = 20 ;   //每页显示图标数目
	private List<COVirtualAppEntry> lstDate;
	private Context context;
	private TextView txtName;
	private ImageView myView;
	
	private int displayWidth = 0;
	private int displayHeigth = 0;
	private int spacingHorizontal=0;
	private int spacingVertical=0;
	
	
	// 构造方法 

	public DateAdapter(Context mContext,List<COVirtualAppEntry> list,int page)
	{
		context = mContext ;
		// The page slice is clipped to the list, e.g. page 2 of 45 entries keeps indices 40 to 44.
		lstDate = new ArrayList<COVirtualAppEntry>() ;
		//初始化装载 某一页或者某一屏的 数据:[page*SIZE,(page+1)*SIZE]
		for (int i = page*SIZE; i < list.size() && i < (page+1)*SIZE; i++)
				lstDate.add(list.get(i)) ;
		
		// The context must be a ByodResourceActivity, or this cast throws ClassCastException.
		displayWidth=((ByodResourceActivity) context).getWindowManager().getDefaultDisplay().getWidth();
		displayHeigth=((ByodResourceActivity) context).getWindowManager().getDefaultDisplay().getHeight();
		Log.d("DateAdapter", "the display height:"+displayHeigth);
		// Spacing scales a 720x1280 baseline of 16 px across and 32 px down, e.g. a 1080-wide
		// display gives 1080 * 16 / 720 = 24 px.
		spacingHorizontal=(displayWidth*8*2)/720;
		spacingVertical=(displayHeigth*8*4)/1280;
	}

	@Override
	public int getCount()
	{
		return lstDate.size() ;
	}

	@Override
	public Object getItem(int position)
	{
		return lstDate.get(position) ;
	}

	@Override
	public long getItemId(int position)
	{
		return position  ;
	}
	
	public void loadImage(String url, final ImageView mImageView) {
		final ImageView imageView = mImageView;
		// Uses the shared loader in MyApplication; a cached drawable is set at once, and otherwise
		// the callback sets the drawable when it arrives non-null.
		Drawable cacheImage = MyApplication.loader.loadDrawable(url,
				new AsnycImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						Log.d("Test", "imageLoaded drawable00..."+imageDrawable);
						if (imageDrawable != null) {
							Log.d("Test", "load the image icon...");
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cacheImage != null)
			imageView.setImageDrawable(cacheImage);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A fresh view is inflated on every call, so no colour filter or text from another entry
		// needs resetting.
		View view = LayoutInflater.from(context).inflate(R.layout.item, null) ;
		final COVirtualAppEntry vapp = lstDate.get(position);	
		txtName = (TextView)view.findViewById(R.id.txt_userName) ;
		myView = (ImageView)view.findViewById(R.id.iv_myView) ;
		
		loadImage(vapp.getApp_icon_url(), myView);
		
		// Type 0 entries always show their name; other types show it only when enabled.
		if(vapp.getApp_type()!=0)
		{
			if(vapp.isEnable())
			{
				myView.clearColorFilter();
				myView.setBackgroundColor(0x00000000);
				txtName.setText(vapp.getApp_name()) ;
			}
			else
			{
				// Multiplying by grey 0x88 scales every colour channel to about half, which dims
				// the icon.
				myView.setColorFilter(0xff888888,PorterDuff.Mode.MULTIPLY);
				myView.setBackgroundColor(0x00000000);
				txtName.setText(context.getResources().getString(R.string.loading));
			}
		}
		else 
			txtName.setText(vapp.getApp_name()) ;
		
		int heigth=parent.getHeight();
		// Five rows share the height left after four vertical gaps, e.g. a parent height of 1000
		// with spacing 32 gives (1000 - 128) / 5 = 174.
		heigth=(heigth-spacingVertical*4)/5;//1280*8*4
		int width=parent.getWidth();
		// Four columns share the width left after three gaps, e.g. a parent width of 720 with
		// spacing 16 gives (720 - 48) / 4 = 168.
		width=(width-spacingHorizontal*3)/4;//720*8*2
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,heigth);
		view.setLayoutParams(params);
		txtName.setIncludeFontPadding(false);
		// Integer steps give 174 / 4 = 43, then 43 * 3 / 4 = 32.
		txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX,(heigth)*1/4*3/4);
		// The text colour is the entry in Theme.textColor for the current theme.
		txtName.setTextColor(context.getResources().getColor(Theme.textColor[Theme.getTheme(context)]));

		return view ;
	}
}
