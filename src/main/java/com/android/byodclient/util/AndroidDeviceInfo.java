/*
 * Derives device identifiers from system services: the WLAN MAC address, and a hash over the
 * Android ID, Build fields and that address.
 */
package com.android.byodclient.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Identifiers of this terminal sent to the BYOD server.
 */
public class AndroidDeviceInfo {

	private Context mContext;

	public AndroidDeviceInfo(Context context) {
		mContext = context;
	}

	/**
	 * MAC address of the WLAN interface as the system reports it, "" when it reports none.
	 */
	public String getWlanMacAddressString() {
		WifiManager wm = (WifiManager) mContext.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		String mac = info.getMacAddress();
		return mac == null ? "" : mac;
	}

	/**
	 * A stable id of this device: the MD5 digest, as 32 upper-case hex characters, of ANDROID_ID,
	 * some Build fields and the WLAN MAC address.
	 */
	public String getCombinedDeviceId() {
		String androidId = Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A null ANDROID_ID is concatenated as the text "null"; the id stays the same only while
		// all of these values do.
		String combined = androidId + Build.BOARD + Build.BRAND + Build.DEVICE
				+ Build.MANUFACTURER + Build.MODEL + Build.PRODUCT
				+ getWlanMacAddressString();
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new RuntimeException(e);
		}
		byte[] digest = md.digest(combined.getBytes());
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking makes the byte unsigned: -5 becomes 251 and prints "fb"; values below 16 get
			// a leading zero, so 10 prints "0a", and every byte gives two characters.
			int v = b & 0xFF;
			if (v < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString().toUpperCase();
	}
}
