/*
 * Lets the user set a new gesture password by drawing it twice. onCreate fits the root layout to a
 * 30-by-66 portrait box on the screen. The LocusPassWordView completion listener then steps
 * through touchCount and keeps the first pattern. A matching second pattern is saved with
 * resetPassWord, isSetPwd 1 is written to preferences and the activity finishes; a mismatch starts
 * over.
 */
package com.android.byodclient;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.locus.LocusPassWordView;

import lanrira.android.afreerdp.application.GlobalApp;

public class ChangeGesturePwdActivity extends Activity {

	private LocusPassWordView lpwv;
	private String myPassword;
	private int touchCount = 0;
	private int setCount = 0;
	private String currentPwd;
	private String old_pwd;
	private boolean debugMode=false;
	private String tag="ChangeGesturePwdActivity";
	private LinearLayout rootView = null;
	private LinearLayout.LayoutParams params = null;
	private int rootViewWidth = 0;
	private int rootViewHeigth = 0;
	private int displayWidth = 0;
	private int displayHeigth = 0;
	private int width = 0;
	private int heigth = 0;
	private int margin =0;
	
	public void log(String res){
		if(debugMode)
			Log.d(tag, res);
		
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		GlobalApp.current_context = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_gesture_pwd);
		MyApplication.getInstance().addActivity(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ratioWidth=30;
		int ratioHeight=66;
		
		displayWidth=dm.widthPixels;
		displayHeigth=dm.heightPixels;
		// The 0.1*10 factor forces floating division. On a 1080 by 1920 screen the ratio 0.5625
		// beats 30/66, about 0.4545, so the height is kept and the width becomes 1920*30/66 = 872
		// after integer division.
		if(displayWidth*0.1*10/displayHeigth>ratioWidth*0.1*10/ratioHeight){
			 heigth = displayHeigth;
			 width = displayHeigth*ratioWidth/ratioHeight;
		}else{
			 width = displayWidth;
			 heigth = displayWidth*ratioHeight/ratioWidth;
		}
		// Caps the box at 1920 pixels tall and works out the width again to keep the ratio.
		if(heigth>1920){
			 heigth = 1920;
			 width = heigth*ratioWidth/ratioHeight;
		}
		// Keeps a total side gap of at least a tenth of the screen width. On a 600 by 1400 screen
		// the box is 600 wide, the gap of 0 is under 60, so margin is 60 and the layout becomes
		// 540 wide with 30 on each side.
		if((displayWidth-width)<(displayWidth*1/10)){
			margin = displayWidth*1/10-(displayWidth-width);
		}
		Log.d(tag, "width="+width+". heigth="+heigth);

		this.rootView = (LinearLayout)findViewById(R.id.mSetPasswordRootView);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width-margin, heigth);
		params.leftMargin = (displayWidth-width)/2+margin/2;
		// A third of the spare height goes above the box. It is never negative, because the box
		// height never exceeds the screen height.
		params.topMargin = (displayHeigth-heigth)/3;
		params.rightMargin = (displayWidth-width)/2+margin/2;
		this.rootView.setLayoutParams(params);
		
		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		currentPwd = lpwv.getCurrentPwd();
		Toast.makeText(this,
				getResources().getString(R.string.inputGesturePwd),
				Toast.LENGTH_LONG).show();
		
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				if (touchCount == 0) {
					old_pwd = mPassword;
					lpwv.reset();
					Toast.makeText(ChangeGesturePwdActivity.this,
							getResources().getString(R.string.passwordAgain),
							Toast.LENGTH_LONG).show();
					touchCount++;
				} else if (touchCount == 1) {
					if (old_pwd.equals(mPassword)) {
						lpwv.resetPassWord(mPassword);
						Toast.makeText(ChangeGesturePwdActivity.this,
								getResources().getString(R.string.locusSuccess),
								Toast.LENGTH_LONG).show();
						writeToPrefers(1);
						finish();
						// finish() does not end this method, so the counter is still reset.
						touchCount = 0;
					} else {
						Toast.makeText(
								ChangeGesturePwdActivity.this,
								getResources()
										.getString(R.string.passwordNotEqual),
								Toast.LENGTH_LONG).show();
						// Back to step one, so the user must draw both patterns again.
						touchCount = 0;
						lpwv.reset();
					}
				}
			}
		});
	}

	protected void onDestroy() {	
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	private void writeToPrefers(int isSet) {
		SharedPreferences settings = getSharedPreferences("Android.ByodClient",
				MODE_PRIVATE);

		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("isSetPwd", isSet);
		edit.commit();
	}
	
	protected void onStart(){
		super.onStart();
	}
	protected void onResume(){
		super.onResume();
		GlobalApp.current_context = this;
	}

}
