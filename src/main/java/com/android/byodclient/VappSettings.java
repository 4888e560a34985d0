package com.android.byodclient;

import android.content.SharedPreferences;

/**
 * Singleton created on the first getInstance call.
 */
public class VappSettings {
	public static String VAPPSETTINGS = "MyvappSettings";
	private static VappSettings instance = null;
	private int colors;
	private boolean voiceToDevice;
	private VappSettings() {
		init();
	}
	
	public static VappSettings getInstance() {
		if (instance == null)
			instance = new VappSettings();
		return instance;
	}
	
	private void init() {
		// Defaults: 16 colours, voiceToDevice false.
		colors = 16;
		voiceToDevice = false;
	}

	public int getColors() {
		return colors;
	}

	public void setColors(int colors) {
		this.colors = colors;
	}

	/**
	 * isVideoToDevice and setVideoToDevice read and write the voiceToDevice field.
	 */
	public boolean isVideoToDevice() {
		return voiceToDevice;
	}

	public void setVideoToDevice(boolean videoToDevice) {
		this.voiceToDevice = videoToDevice;
	}
	
	public void writeToSharedPreference(SharedPreferences sharedPrefs) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt("colors", this.getColors());
		editor.putBoolean("voiceToDevice", this.isVideoToDevice());
		editor.commit();
	}

	/**
	 * Only voiceToDevice is read, and colors keeps its current value. A missing key yields true,
	 * not the false set by init.
	 */
	public void readFromSharedPreference(SharedPreferences sharedPrefs) {

		this.voiceToDevice = sharedPrefs
				.getBoolean("voiceToDevice", true);
	}
}
