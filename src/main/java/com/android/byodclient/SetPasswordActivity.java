/*
 * Lets the user set a gesture password by drawing the same pattern twice, or skip it. The pattern
 * view's completion listener uses the static touchCount to tell a first pattern from the
 * confirming one. A match saves the pattern, stores isSetPwd as 1 and opens ByodResourceActivity;
 * the skip button clears the pattern and stores 2. onCreate also fits the root layout into a 30:66
 * box sized to the screen.
 */
package com.android.byodclient;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.locus.LocusPassWordView;
import com.android.locus.util.StringUtil;

import lanrira.android.afreerdp.application.GlobalApp;

public class SetPasswordActivity extends Activity {
	private LocusPassWordView lpwv;

	private Button notSetPwd;
	private Button savePwd;

	/**
	 * The counter is static, so it is shared across instances; onCreate starts it at 0 again. 0
	 * means waiting for the first pattern; 1 means waiting for the confirmation.
	 */
	private static int touchCount = 0;

	/**
	 * Holds the first pattern until the confirming one is compared with it.
	 */
	String old_pwd;
	private String password;
	private boolean needverify = true;

	private LinearLayout rootView = null;
	private LinearLayout.LayoutParams params = null;
	private int rootViewWidth = 0;
	private int rootViewHeigth = 0;
	private int displayWidth = 0;
	private int displayHeigth = 0;
	private int width = 0;
	private int heigth = 0;
	private int margin = 0;

	private boolean debugMode = false;
	private String tag = "SetPasswordActivity";

	public void log(String res) {
		if (debugMode) {
			Log.d(tag, res);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GlobalApp.current_context = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_password);
		MyApplication.getInstance().addActivity(this);
		touchCount = 0;
		
  		DisplayMetrics dm = new DisplayMetrics();
  		getWindowManager().getDefaultDisplay().getMetrics(dm);
  		int ratioWidth = 30;
  		int ratioHeight = 66;
  		displayWidth = dm.widthPixels;
  		displayHeigth = dm.heightPixels;
  		// The 0.1*10 factors make both sides floating-point divisions. A screen wider than 30:66
  		// is fitted by height, any other by width. For 1080x1920, 0.5625 > 0.4545, so heigth
  		// becomes 1920 and width 1920*30/66 = 872.
  		if((displayWidth * 0.1 * 10) /displayHeigth >(ratioWidth * 0.1 * 10) /ratioHeight){ 
  			heigth = displayHeigth;
  			width= displayHeigth * ratioWidth / ratioHeight;
  		}else{
  			width = displayWidth;
  			heigth = displayWidth * ratioHeight/ratioWidth;
  		}
  		// Caps the height at 1920 and recomputes the width to keep the 30:66 ratio.
  		if(heigth > 1920)
  		{
  			heigth = 1920;
  			width = heigth  * ratioWidth / ratioHeight ;
  		}
  		// When the two side gaps together are less than a tenth of the screen width, margin makes
  		// up the rest. On 720x1600 the box is fitted by width (720x1584), the gap is 0, and margin
  		// becomes 72.
  		if(displayWidth - width < displayWidth * 1 /10){
  			margin = displayWidth * 1 /10 - (displayWidth - width);
  		}
  		Log.d(tag,"width=" +width+". "+"heigth="+heigth);
		rootView = (LinearLayout)findViewById(R.id.mSetPasswordRootView);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width - margin,heigth);
		// Half of margin goes to each side so the box stays centred. The top margin is a third of
		// the vertical gap, which puts the box above centre; on 720x1600 it is (1600-1584)/3 = 5.
		params.leftMargin = (displayWidth - width)/2 + margin/2;
		params.topMargin = (displayHeigth - heigth)/3;
		params.rightMargin = (displayWidth - width)/2 + margin/2;
		rootView.setLayoutParams(params);
		
  		lpwv = ((LocusPassWordView) findViewById(R.id.mLocusPassWordView));
		notSetPwd = (Button) findViewById(R.id.noSetPasswd);
		savePwd = (Button) findViewById(R.id.savePasswd);
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			public void onComplete(String mPassword) {
				// A first pattern is kept, the view is cleared and the user is asked to draw it
				// again.
				if (SetPasswordActivity.touchCount == 0) {
					SetPasswordActivity.this.old_pwd = mPassword;
					SetPasswordActivity.this.lpwv.reset();
					Toast.makeText(
							SetPasswordActivity.this,
							SetPasswordActivity.this.getResources().getString(R.string.passwordAgain),
							Toast.LENGTH_SHORT).show();
					touchCount += 1;
				} else {
					SetPasswordActivity.this.password = mPassword;
					SetPasswordActivity.this.log("second password entered");
					if (touchCount == 1) {
						// On a match the pattern is saved and isSetPwd is set to 1. On a mismatch
						// the counter returns to 0 and the second pattern is dropped, so the next
						// pattern starts over as a first entry.
						if (SetPasswordActivity.this.old_pwd != null && SetPasswordActivity.this.old_pwd.equals(password)) {
							lpwv.resetPassWord(password);
							Toast.makeText(
									SetPasswordActivity.this,
									SetPasswordActivity.this.getResources().getString(R.string.locusSuccess),
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();// 设置手势密码后返回主界面
							intent.setClass(SetPasswordActivity.this,
									ByodResourceActivity.class);
							startActivity(intent);
							writeToPrefers(1); 
							finish();
							touchCount = 0;
						} else {
							Toast.makeText(
									SetPasswordActivity.this,
									SetPasswordActivity.this.getResources().getString(R.string.passwordNotEqual),
									Toast.LENGTH_SHORT).show();
							touchCount = 0;
							password = null;
							lpwv.reset();
						}
					}
				}
			}

		});

		// Skipping stores an empty pattern and sets isSetPwd to 2.
		notSetPwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();// 不设置手势密码，返回主界面
				intent.setClass(SetPasswordActivity.this,
						ByodResourceActivity.class);
				startActivity(intent);
				writeToPrefers(2); 
				lpwv.resetPassWord("");
				finish();
			}
		});

		savePwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// password holds a second pattern that matched the first. It stays null until
				// one has been drawn, and a mismatch clears it.
				if (StringUtil.isNotEmpty(password)) {
					lpwv.resetPassWord(password);
					writeToPrefers(1);
					Toast.makeText(SetPasswordActivity.this,
							"密码修改成功,请记住密码.", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(SetPasswordActivity.this,
							ByodResourceActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(SetPasswordActivity.this,
							"密码不能为空,请输入密码.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Takes the activity off the application's list that onCreate added it to.
	 */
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
		GlobalApp.current_context=this;
	}

	/**
	 * 将是否设置了手势密码写入配置
	 * 
	 * @param isSet
	 */
	private void writeToPrefers(int isSet) {
		SharedPreferences settings = getSharedPreferences(
				"Android.ByodClient", MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("isSetPwd", isSet);
		edit.commit();
	}
}
