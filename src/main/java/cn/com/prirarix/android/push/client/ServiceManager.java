/*
 * Writes the push service's settings into one private SharedPreferences file and starts or stops
 * NotificationServicePush, which reads them back in its onCreate. The constructor stores the
 * server host. Call setUser and setNotificationIcon before startService, because the service reads
 * these values only once, when it is created. enableRestartService sets the flag that the
 * service's onDestroy checks before broadcasting a restart, and stopService clears that flag
 * first.
 */
package cn.com.prirarix.android.push.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.byodclient.NotificationServicePush;

/**
 * Starts and stops the push service. Everything the service needs is kept in the
 * SharedPreferences "client_preferences".
 */
public class ServiceManager {

	private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);

	public static final String SHARED_PREFERENCE_NAME = "client_preferences";

	/** Host of the push message server. */
	public static final String XMPP_HOST = "XMPP_HOST";

	/** Port of the push message server; runs and tests on this machine point it at the stand-in. */
	public static int xmppPort = 5222;

	public static final String XMPP_USERNAME = "XMPP_USERNAME";

	public static final String XMPP_PASSWORD = "XMPP_PASSWORD";

	public static final String XMPP_HARDWARE = "XMPP_HARDWARE";

	/** Drawable id of the icon of the notifications the service posts. */
	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";

	/** Whether the service is restarted after it is killed. */
	public static final String SETTINGS_RESTART_SERVICE_ENABLED = "SETTINGS_RESTART_SERVICE_ENABLED";

	private Context context;

	private SharedPreferences sharedPrefs;

	/**
	 * Each construction overwrites the stored host; commit writes synchronously, so the host is
	 * stored before startService can be called.
	 */
	public ServiceManager(Context context, String host) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(XMPP_HOST, host);
		editor.commit();
	}

	public void startService() {
		Log.d(LOGTAG, "startService");
		Intent intent = new Intent(context, NotificationServicePush.class);
		// If the service is already running, Android does not create it again, so new settings
		// take effect only after a stop and a start.
		context.startService(intent);
	}

	/**
	 * Turns the restart off and stops the service.
	 */
	public static void stopService(Context context) {
		Log.d(LOGTAG, "stopService");
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The flag is cleared and committed before the stop, because the service's onDestroy reads
		// it and would otherwise broadcast a restart request.
		editor.putBoolean(SETTINGS_RESTART_SERVICE_ENABLED, false);
		editor.commit();
		Intent intent = new Intent(context, NotificationServicePush.class);
		context.stopService(intent);
	}

	public void enableRestartService() {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(SETTINGS_RESTART_SERVICE_ENABLED, true);
		editor.commit();
	}

	public void setUser(String user, String password, String hardware) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(XMPP_USERNAME, user);
		editor.putString(XMPP_PASSWORD, password);
		editor.putString(XMPP_HARDWARE, hardware);
		editor.commit();
	}

	public void setNotificationIcon(int iconId) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(NOTIFICATION_ICON, iconId);
		editor.commit();
	}
}
