/*
 * Shows a settings screen with one checkbox that mirrors the VappSettings voice-to-device flag.
 * onCreate loads VappSettings from its shared-preferences file and sets the checkbox from the
 * flag. Each later toggle updates the flag and writes the whole VappSettings object back. The
 * activity adds itself to MyApplication when created and removes itself when destroyed, and it
 * points GlobalApp.current_context at itself while created or resumed.
 */
package com.android.byodclient;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanrira.android.afreerdp.application.GlobalApp;

public class VappSettingsActivity extends Activity {
	CheckBox cbp_voice;
	SharedPreferences sharedPrefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else, so code that reads GlobalApp.current_context, such as
		// VersionUpdate's dialogs, uses this activity.
		GlobalApp.current_context=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vapp_settings);
		cbp_voice=(CheckBox)findViewById(R.id.cb_sound_auto);
		
		MyApplication.getInstance().addActivity(this);
		
		sharedPrefs = this.getSharedPreferences(VappSettings.VAPPSETTINGS, Context.MODE_APPEND);
		VappSettings.getInstance().readFromSharedPreference(sharedPrefs);

		TextView textview_title=(TextView)findViewById(R.id.textview_content);
		textview_title.setText(getResources().getString(R.string.settingsRemote));
		
		LinearLayout head_return=(LinearLayout)findViewById(R.id.linearlayout_head_return);
		head_return.setVisibility(android.view.View.VISIBLE);
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		
		boolean isVoice=VappSettings.getInstance().isVoiceToDevice();
		
		// The state is set before the listener is attached below, so loading the screen does not
		// trigger a write.
		if(isVoice){
			cbp_voice.setChecked(true);
		}else{
			cbp_voice.setChecked(false);
		}
		
		cbp_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(cbp_voice.isChecked()){
					VappSettings.getInstance().setVoiceToDevice(true);				
				}else{
					VappSettings.getInstance().setVoiceToDevice(false);
				}
				// Written on every toggle, so the choice is kept without a separate save step.
				VappSettings.getInstance().writeToSharedPreference(VappSettingsActivity.this.sharedPrefs);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Takes the shared context back after another activity replaced it.
		GlobalApp.current_context=this;
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
