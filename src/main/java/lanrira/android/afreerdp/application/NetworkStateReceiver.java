/*
 * Answers connectivity questions from the ConnectivityManager's active network each time it is
 * called, and holds no state. A result therefore reflects only the moment of the call.
 */
package lanrira.android.afreerdp.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks on the active network.
 */
public class NetworkStateReceiver {

	/**
	 * True when there is an active network and it is connected.
	 */
	public static boolean isConnectedToNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null, which reads as not connected
		// instead of throwing.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * True when the active network is a connected mobile network.
	 */
	public static boolean isConnectedTo3G(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A connected Wi-Fi or any other non-mobile type gives false. Only a connected network of
		// type TYPE_MOBILE gives true.
		return networkInfo != null && networkInfo.isConnected()
				&& networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
