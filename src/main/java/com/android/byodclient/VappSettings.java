/*
 * Lazily created, process-wide singleton holding two settings, colors and voiceToDevice. They
 * default to 16 and false, and can be written to or read from a caller-supplied SharedPreferences.
 */
package com.android.byodclient;

import android.content.SharedPreferences;

public class VappSettings {
	public static String VAPPSETTINGS = "MyvappSettings";
	private static VappSettings instance = null;
	private int colors;
	private boolean voiceToDevice;
	private VappSettings() {
		init();
	}
	
	/**
	 * Created on first use without synchronization.
	 */
	public static VappSettings getInstance() {
		if (instance == null)
			instance = new VappSettings();
		return instance;
	}
	
	private void init() {
		colors = 16;
		voiceToDevice = false;
	}

	public int getColors() {
		return colors;
	}

	public void setColors(int colors) {
		this.colors = colors;
	}

	public boolean isVoiceToDevice() {
		return voiceToDevice;
	}

	public void setVoiceToDevice(boolean voiceToDevice) {
		this.voiceToDevice = voiceToDevice;
	}
	
	public void writeToSharedPreference(SharedPreferences sharedPrefs) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt("colors", this.getColors());
		editor.putBoolean("voiceToDevice", this.isVoiceToDevice());
		// Both keys are written in one synchronous commit, whose result is ignored.
		editor.commit();
	}

	/**
	 * Restores only voiceToDevice, defaulting to true when the key is absent. colors keeps its
	 * in-memory value.
	 */
	public void readFromSharedPreference(SharedPreferences sharedPrefs) {

		this.voiceToDevice = sharedPrefs
				.getBoolean("voiceToDevice", true);
	}
}
