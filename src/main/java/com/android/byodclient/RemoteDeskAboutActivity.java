package com.android.byodclient;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanrira.android.afreerdp.application.GlobalApp;

public class RemoteDeskAboutActivity extends Activity {
	private TextView textview1 = null;
	private TextView textview2 = null;
	private TextView textview3 = null;
	private String Copyright = "Copyright © 2013-2015 Sample Corp. All Rights Reserved.";
	private String CopyrightInfo;
	private String versionInfo = "1.0.0";
	private String buildVersion = "41483";
	private String date = "2015-04-16";
	private boolean debugMode = false;
	private String tag = "RemoteDeskAboutActivity";
	private LinearLayout checkUpdateView = null;
	private RelativeLayout autoCheckView = null;
	private TextView textviewVersion = null;
	private TextView checkUpdate = null;
	private static final int ABOUT_UPDATE_VERSION = 1262949;
	private CheckBox autoCheckCheckBox = null;
	

	/**
	 * Writes only while debugMode is true.
	 */
	public void log(String res) {
		if (debugMode) {
			Log.d(tag, res);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GlobalApp.current_context = this;
		super.onCreate(savedInstanceState);
		// FEATURE_NO_TITLE must come before setContentView, or the request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_remote_desk_about);
		MyApplication.getInstance().addActivity(this);
		this.textview1 = ((TextView) findViewById(R.id.textview_remote_about1));
		this.textview2 = ((TextView) findViewById(R.id.textview_remote_about2));
		this.textview3 = ((TextView) findViewById(R.id.textview_remote_about3));
		this.checkUpdate = (TextView) findViewById(R.id.check_update_msg);
		this.autoCheckCheckBox = ((CheckBox) findViewById(R.id.check_update_cb));
		SharedPreferences settings = getSharedPreferences("Android.ByodClient", MODE_PRIVATE);		
		// Defaults to true when the key has never been written, so automatic checks stay on until
		// the user unticks the box.
		boolean isAutoCheckVersion = settings.getBoolean("isAutoCheckVersion", true);
		autoCheckCheckBox.setChecked(isAutoCheckVersion);
		autoCheckCheckBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences settings = getSharedPreferences("Android.ByodClient",
								MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("isAutoCheckVersion", isChecked);
						editor.commit();
						if (MyApplication.DEBUG) {
							Log.d("RemoteDeskAboutActivity",
									"RemoteDeskAboutActivity CheckBox isChecked = "
											+ String.valueOf(!isChecked));
						}
					}
				});
		this.autoCheckView = ((RelativeLayout) findViewById(R.id.check_update_auto));
		// Tapping anywhere on the row flips the checkbox, which fires the listener above and saves
		// the new value.
		this.autoCheckView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				autoCheckCheckBox
						.setChecked(!autoCheckCheckBox.isChecked());
			}
		});
		this.CopyrightInfo = getResources().getString(R.string.copyRightInfo);
		
		PackageManager pm;  
	    pm = getPackageManager();
        PackageInfo pi = null;
		// If the lookup fails, versionInfo keeps its initial value, and both the version line and
		// the comparison in handler use that value.
		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			this.versionInfo = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		
		String versionText = "COffice V" + versionInfo + " Build "+ buildVersion + " " + date;
		textview1.setText(versionText);
		textview2.setText(this.CopyrightInfo);
		textview3.setText(Copyright);
		getWindowManager().getDefaultDisplay();
		
		initTitle(getResources().getString(R.string.about));

		textviewVersion = (TextView) findViewById(R.id.check_update_version);
		textviewVersion.setText("V" + versionInfo);
		checkUpdateView = (LinearLayout) findViewById(R.id.check_update);
		this.checkUpdateView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						checkUpdate();
					}
				});
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may change views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == ABOUT_UPDATE_VERSION) {
				String serverVersion = (String) msg.obj;
				String updateStr = null;
				// null means no server version was obtained; the label then keeps showing V plus
				// the installed version set in onCreate.
				if (serverVersion != null) {
					// Compared part by part as numbers, so "1.10.0" is above "1.9.0"; equal or
					// lower versions count as already newest.
					if (VersionUpdate.compareVersion(serverVersion, versionInfo) <= 0) {
						updateStr = getResources().getString(
								R.string.autoUpdate_alreadyNewest);
						textviewVersion.setTextColor(getResources().getColor(
								R.color.separator_text_color));
						checkUpdate
								.setTextColor(getResources().getColor(
										R.color.separator_text_color));
					} else {
						updateStr = getResources().getString(
								R.string.autoUpdate_newVersion)
								+ " V" + serverVersion;
						textviewVersion.setTextColor(Color.RED);
						checkUpdate.setTextColor(Color.RED);
					}
					textviewVersion.setText(updateStr);
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume starts a new background check, so coming back to this screen refreshes the
		// server version.
		GlobalApp.current_context = this;
		VersionCheckTask versionCheckTask = new VersionCheckTask();
		versionCheckTask.execute();
	}

	/**
	 * Hands the check to VersionUpdate with its checkbox hidden and marked as coming from the
	 * about screen; this runs apart from the automatic check started in onResume.
	 */
	private void checkUpdate() {
		VersionUpdate vu = new VersionUpdate();
		vu.setCheckBoxShow(false);
		vu.setFromAbout(true);
		vu.checkVersion();
	}

	// 初始化头标题和返回键
	private void initTitle(String titleStr) {
		TextView textview_title = (TextView) this.findViewById(R.id.textview_content);
		textview_title.setText(titleStr);
		LinearLayout head_return = (LinearLayout) this.findViewById(R.id.linearlayout_head_return);
		head_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RemoteDeskAboutActivity.this.finish();
			}
		});
	}

	/**
	 * doInBackground runs off the main thread for the server lookup; onPostExecute runs on the
	 * main thread and forwards the result, which may be null, to handler.
	 */
	private class VersionCheckTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return VersionChecker.getServerVersion(VersionUpdate.serverUri);
		}

		@Override
		protected void onPostExecute(String result) {
			Message msg = new Message();
			msg.what = ABOUT_UPDATE_VERSION;
			msg.obj = result;// 服务器版本号
			RemoteDeskAboutActivity.this.handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		// Takes the activity off the application's list that onCreate added it to.
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
