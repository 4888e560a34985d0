/*
 * Runs a background thread that connects once to the push server, sends a login line built from
 * the stored credentials and turns every incoming message line into a status-bar notification plus
 * an app broadcast. The socket is shared between that thread and onDestroy: closing it there ends
 * the blocked read, so the thread finishes with a logged IOException. When the restart flag is
 * set, onDestroy broadcasts a restart request for RestartBroadcastReceiver.
 */
package com.android.byodclient;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import cn.com.prirarix.android.push.client.RestartBroadcastReceiver;
import cn.com.prirarix.android.push.client.ServiceManager;

/**
 * Keeps a connection to the push message server named in "client_preferences" (port
 * ServiceManager.xmppPort). Lines in UTF-8: it sends "LOGIN\t<user>\t<password>\t<hardware>"; the
 * server sends "MSG\t<text>" for each message and closes the connection on a refused login.
 */
public class NotificationServicePush extends Service {

	/** Sent for each message; NotificationServicePushReceiver refreshes the grid's badges. */
	public static final String ACTION_NOTIFICATION_PUSH = "com.android.byodclient.NOTIFICATION_PUSH";

	private static final String LOGTAG = "NotificationServicePush";

	private final Socket socket = new Socket();

	/** Numbers the notifications; kept across restarts of the service, so none replaces one still shown. */
	private static int messageCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		final SharedPreferences prefs = getSharedPreferences(ServiceManager.SHARED_PREFERENCE_NAME, MODE_PRIVATE);
		// Network I/O runs off the main thread; the thread ends when the server closes the
		// connection or the socket fails, and the service does not reconnect on its own.
		new Thread(new Runnable() {
			public void run() {
				try {
					// No connect timeout is given, so this waits as long as the system allows.
					socket.connect(new InetSocketAddress(prefs.getString(ServiceManager.XMPP_HOST, ""), ServiceManager.xmppPort));
					OutputStream out = socket.getOutputStream();
					out.write(("LOGIN\t" + prefs.getString(ServiceManager.XMPP_USERNAME, "") + "\t"
							+ prefs.getString(ServiceManager.XMPP_PASSWORD, "") + "\t"
							+ prefs.getString(ServiceManager.XMPP_HARDWARE, "") + "\n").getBytes("UTF-8"));
					out.flush();
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					String line;
					while ((line = in.readLine()) != null) {
						// Lines other than messages are ignored; substring(4) drops the four
						// characters of the "MSG\t" prefix, so "MSG\thello" posts "hello".
						if (line.startsWith("MSG\t")) {
							notifyMessage(prefs.getInt(ServiceManager.NOTIFICATION_ICON, R.drawable.ic_launcher), line.substring(4));
						}
					}
					Log.d(LOGTAG, "connection closed by the message server");
				} catch (IOException e) {
					Log.w(LOGTAG, "message server: " + e);
				}
			}
		}, LOGTAG).start();
	}

	/** Posts the message as a notification that opens the launcher activity, and tells the app. */
	private void notifyMessage(int icon, String text) {
		// Pre-increment makes the first id 1 and each later one distinct within the process, so a
		// new notification never replaces an earlier one.
		int id = ++messageCount;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(new CustomNotification(this).pendingIntentToDefaultActivity(this, id));
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, builder.getNotification());
		sendBroadcast(new Intent(ACTION_NOTIFICATION_PUSH));
	}

	@Override
	public void onDestroy() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		// The flag defaults to false, so without enableRestartService no restart is requested.
		if (getSharedPreferences(ServiceManager.SHARED_PREFERENCE_NAME, MODE_PRIVATE)
				.getBoolean(ServiceManager.SETTINGS_RESTART_SERVICE_ENABLED, false)) {
			sendBroadcast(new Intent(RestartBroadcastReceiver.ACTION_RESTART_SERVICE));
		}
		super.onDestroy();
	}
}
