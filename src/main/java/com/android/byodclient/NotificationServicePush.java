package com.android.byodclient;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotificationServicePush extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
