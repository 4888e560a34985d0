/*
 * Reads the first line of cpu0's max-frequency file in sysfs and returns it trimmed.
 */
package com.android.byodclient.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU facts of this terminal.
 */
public class COCpuManager {

	private static final String MAX_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

	/**
	 * The highest frequency of the CPU in kHz, e.g. "1512000"; "" when it cannot be read.
	 */
	public static String getMaxCpuFreq() {
		String result = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(MAX_FREQ_FILE));
			String line = reader.readLine();
			if (line != null) {
				result = line.trim();
			}
		} catch (IOException e) {
			// A missing or unreadable file lands here; an empty file also yields "" because result
			// keeps its initial value.
			result = "";
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
}
