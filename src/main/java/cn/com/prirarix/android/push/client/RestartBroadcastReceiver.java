/*
 * Turns the restart broadcast that the push service sends from onDestroy into a call of the
 * subclass's callBack; getFilter gives a filter matching that one action, to register the receiver
 * with.
 */
package cn.com.prirarix.android.push.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the request to restart the push service and hands it to callBack.
 */
public abstract class RestartBroadcastReceiver extends BroadcastReceiver {

	/** The broadcast asking for the push service to be restarted. */
	public static final String ACTION_RESTART_SERVICE = "cn.com.prirarix.android.push.client.RESTART_SERVICE";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The boolean that callBack returns is ignored here.
		callBack(context);
	}

	/**
	 * Called on each restart request.
	 */
	public abstract boolean callBack(Context context);

	/**
	 * The filter to register this receiver with.
	 */
	public IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_RESTART_SERVICE);
		return filter;
	}
}
