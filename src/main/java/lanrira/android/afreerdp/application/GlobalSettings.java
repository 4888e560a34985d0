/*
 * Keeps the ask-on-exit choice in the app's default shared preferences behind static methods.
 * settings stays null until init runs, so calling either accessor earlier throws a
 * NullPointerException. The setter commits synchronously, so a read right after it sees the new
 * value.
 */
package lanrira.android.afreerdp.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings of the remote desktop part, kept in the default shared preferences. init must run
 * first; GlobalApp.onCreate calls it.
 */
public class GlobalSettings {

	private static final String PREF_ASK_ON_EXIT = "ask_on_exit";
	private static SharedPreferences settings = null;

	public static void init(Context context) {
		settings = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * True until the user turns the question off.
	 */
	public static boolean getAskOnExit() {
		return settings.getBoolean(PREF_ASK_ON_EXIT, true);
	}

	public static void setAskOnExit(boolean askOnExit) {
		settings.edit().putBoolean(PREF_ASK_ON_EXIT, askOnExit).commit();
	}
}
