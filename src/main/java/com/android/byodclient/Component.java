/*
 * A LinearLayout that fills itself from R.layout.component when it is built.
 */
package com.android.byodclient;

import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class Component extends LinearLayout {
	private View mView;
	private Context mContext;
	
	public Component(Context context) {
		// Code that creates this view directly gets the same inflation as one built from XML.
		this(context, null);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		new IntentFilter();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	public Component(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Passing this as the root attaches the inflated views as children, so mView is this
		// layout itself.
		mView = LayoutInflater.from(context).inflate(R.layout.component, this);  
	}
	
	


	public void init() {
		
	}
}
