/*
 * Reacts to the system locale-changed broadcast by setting the static
 * SpiceActivity.isLocaleChanged flag; other actions are ignored, and nothing here clears the flag.
 */
package com.android.byodclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.byodclient.SpiceActivity;

public class LocaleChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())){
			Log.d("asd", "语言设置改变");
			SpiceActivity.isLocaleChanged = true;
		}
	}
}
