/*
 * On any broadcast it receives, asks the resource screen held by GlobalApp to refresh its
 * push-message count. It does so only when the global app object and that screen both exist and
 * the saved login flag is true.
 */
package com.android.byodclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.byodclient.MyApplication;

import lanrira.android.afreerdp.application.GlobalApp;

public class NotificationServicePushReceiver extends BroadcastReceiver {
	
	Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if(GlobalApp.globalApp != null && GlobalApp.globalApp.byodResourceActivity != null && isUserLogin()){
			if(MyApplication.DEBUG){
				Log.d("NotificationServicePushReceiver", "NotificationServicePushReceiver.onReceive updatePushMessageNum");
			}
			GlobalApp.globalApp.byodResourceActivity.updatePushMessageNum();
		}	
	}
	
	/**
	 * Reads the isUserLogin flag from the private Android.ByodClient preferences, using the
	 * context stored by onReceive; a missing entry counts as logged out.
	 */
	private boolean isUserLogin(){
		boolean result = false;
		SharedPreferences preferences = context.getSharedPreferences("Android.ByodClient", Context.MODE_PRIVATE);
		result = preferences.getBoolean("isUserLogin", false);
		
		return result;
	}

}
