/*
 * Restarts the push notification service when the restart callback fires, but only if the client
 * preferences hold an XMPP user name and the restart setting is switched on. callBack loads the
 * preferences and then asks isRestartServiceEnable, which reads the flag from those same
 * preferences.
 */
package com.android.byodclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cn.com.prirarix.android.push.client.RestartBroadcastReceiver;

/** 该类用于接收重启服务成功之后的回调. */
public class NotificationReceiverProtect extends RestartBroadcastReceiver {

	Context mContext = null;

	public NotificationReceiverProtect(Context context) {
		super();
		mContext = context;
	}

	/** 本地配置. */
	SharedPreferences sharedPrefs = null;

	public void setSharedPrefs(SharedPreferences sharedPrefs) {
		this.sharedPrefs = sharedPrefs;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * cn.com.prirarix.android.push.client.RestartBroadcastReceiver#callBack(android
	 * .content.Context)
	 */
	@Override
	public boolean callBack(Context context) {
		// When a context was passed in, these preferences replace any set through setSharedPrefs,
		// so the setter only matters when mContext is null.
		if (mContext != null) {
			this.sharedPrefs = this.mContext.getSharedPreferences(
					"client_preferences", Context.MODE_PRIVATE);
		}
		if (sharedPrefs != null
				&& sharedPrefs.contains("XMPP_USERNAME")) {
			if (isRestartServiceEnable()) {
				Intent intent = new Intent(context,
						NotificationServicePush.class);
				context.startService(intent);
				Log.i("Androidpn_XmppManager", "restartService by NotificationReceiverProtect");
			}
		}
		// Returns true whether or not the service was started.
		return true;
	}

	/***
	 * 查询是否重启服务.
	 *
	 * @return true, if is restart service enable
	 */
	private boolean isRestartServiceEnable() {
		boolean flag = false;
		// A missing key leaves the flag false, so the service is not restarted.
		if (sharedPrefs != null
				&& sharedPrefs
						.contains("SETTINGS_RESTART_SERVICE_ENABLED")) {
			flag = sharedPrefs.getBoolean(
					"SETTINGS_RESTART_SERVICE_ENABLED", false);
			Log.i("Androidpn_XmppManager", "NotificationReceiverProtect restartServiceEnable=" + flag);
		}
		return flag;
	}

}
