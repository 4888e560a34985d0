/*
 * Settings screen for the remote display's quality options: an auto-quality checkbox, a
 * motion-blur checkbox and a three-way quality radio group. onCreate presets each widget from the
 * static flags and the MyApplication singleton, then attaches listeners. Each listener updates the
 * in-memory value and writes it to the "Android.ByodClient" preferences, and the blur and quality
 * listeners also push the new value to LibSpice. The activity registers itself with MyApplication
 * on create and removes itself on destroy, and it sets GlobalApp.current_context on both create
 * and resume.
 */
package com.android.byodclient;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prirarix.spice.services.LibSpice;

import lanrira.android.afreerdp.application.GlobalApp;

public class SpiceQuaityActivity extends Activity {
	
	RadioGroup rg_quality;
	CheckBox cb_auto, cb_motion_blur;
	RadioButton rb_hight, rb_middle, rb_low;
	LinearLayout ll_hight, ll_middle, ll_low;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GlobalApp.current_context = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spice_quaity);
		MyApplication.getInstance().addActivity(this);
		
		getWindowManager().getDefaultDisplay(); 
		
		String title = this.getResources().getString(R.string.settingsQuality);
		
		initTitle(title);
		
		rg_quality = (RadioGroup)findViewById(R.id.rg_quality);
		cb_auto = (CheckBox)findViewById(R.id.cb_auto);
		cb_motion_blur = (CheckBox)findViewById(R.id.cb_motion_blur);

		rb_hight = (RadioButton)findViewById(R.id.cb_high);
		rb_middle = (RadioButton)findViewById(R.id.cb_middle);
		rb_low = (RadioButton)findViewById(R.id.cb_low);
		
		// Widgets are preset before any listener is attached, so these initial setChecked calls do
		// not write preferences or call LibSpice.
		cb_auto.setChecked(MyApplication.isAuto);
		cb_motion_blur.setChecked(MyApplication.enableMotionBlur);
		
		// If the stored level matches none of the three constants, no radio button starts checked.
		if(MyApplication.getInstance().getSpice_quaity_level() == MyApplication.SPICE_DISPLAY_QUAITY_HIGHT)
			rb_hight.setChecked(true);
		else if(MyApplication.getInstance().getSpice_quaity_level() == MyApplication.SPICE_DISPLAY_QUAITY_MIDDLE)
			rb_middle.setChecked(true);
		else if(MyApplication.getInstance().getSpice_quaity_level() == MyApplication.SPICE_DISPLAY_QUAITY_LOW)
			rb_low.setChecked(true);
		
		cb_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					MyApplication.isAuto = true;
					saveAutoQuality(true);
				}
				else{
					MyApplication.isAuto = false;
					saveAutoQuality(false);
				}
			}
		});
		
		cb_motion_blur.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					LibSpice.setMotionBlur(true);
					MyApplication.enableMotionBlur = true;
					saveMotionBlur(true);
				}
				else{
					LibSpice.setMotionBlur(false);
					MyApplication.enableMotionBlur = false;
					saveMotionBlur(false);
				}
			}
		});
		
		// The IDs are distinct, so at most one branch runs per change. Each branch persists the
		// level first, then updates the singleton, then tells LibSpice.
		rg_quality.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if(rb_hight.getId() == checkedId){
					rb_hight.setChecked(true);
					saveSpiceQuality(MyApplication.SPICE_DISPLAY_QUAITY_HIGHT);
					MyApplication.getInstance().setSpice_quaity_level(MyApplication.SPICE_DISPLAY_QUAITY_HIGHT);//高
					LibSpice.onChangeQuaity(MyApplication.SPICE_DISPLAY_QUAITY_HIGHT);
				}
				if(rb_middle.getId() == checkedId){
					rb_middle.setChecked(true);
					saveSpiceQuality(MyApplication.SPICE_DISPLAY_QUAITY_MIDDLE);
					MyApplication.getInstance().setSpice_quaity_level(MyApplication.SPICE_DISPLAY_QUAITY_MIDDLE);
					LibSpice.onChangeQuaity(MyApplication.SPICE_DISPLAY_QUAITY_MIDDLE);
				}
				if(rb_low.getId() == checkedId){
					rb_low.setChecked(true);
					saveSpiceQuality(MyApplication.SPICE_DISPLAY_QUAITY_LOW);
					MyApplication.getInstance().setSpice_quaity_level(MyApplication.SPICE_DISPLAY_QUAITY_LOW);//低
					LibSpice.onChangeQuaity(MyApplication.SPICE_DISPLAY_QUAITY_LOW);
				}
				
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed here as well as in onCreate, so the field points back at this screen when it
		// returns to the foreground over another activity.
		GlobalApp.current_context = this;
	}
	
	/**
	 * The three save helpers write separate keys ("isAuto", "enableMotionBlur", "spiceQuality")
	 * into the same preferences file. commit() writes synchronously, and its boolean result is not
	 * checked.
	 */
	private void saveAutoQuality(boolean auto){
		SharedPreferences settings = getSharedPreferences("Android.ByodClient", MODE_PRIVATE);
		SharedPreferences.Editor editor;
		editor = settings.edit();
		editor.putBoolean("isAuto", auto);
		editor.commit();
	}
	
	private void saveMotionBlur(boolean enable){
		SharedPreferences settings = getSharedPreferences("Android.ByodClient", MODE_PRIVATE);
		SharedPreferences.Editor editor;
		editor = settings.edit();
		editor.putBoolean("enableMotionBlur", enable);
		editor.commit();
	}
	
	private void saveSpiceQuality(int quality){
		SharedPreferences settings = getSharedPreferences("Android.ByodClient", MODE_PRIVATE);
		SharedPreferences.Editor editor;
		editor = settings.edit();
		editor.putInt("spiceQuality", quality);
		editor.commit();
	}
	
	/**
	 * Fills the shared header layout, which is hidden by default here. Tapping its back area calls
	 * finish(), which leads to onDestroy and deregistration from MyApplication.
	 */
	private void initTitle(String titleStr) {
		TextView textview_title = (TextView) findViewById(R.id.textview_content);
		textview_title.setText(titleStr);
		LinearLayout head_return = (LinearLayout) findViewById(R.id.linearlayout_head_return);
		
		head_return.setVisibility(View.VISIBLE);	
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
