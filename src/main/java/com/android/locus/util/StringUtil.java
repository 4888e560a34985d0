/*
 * Checks whether a string has at least one character, treating null as empty.
 */
package com.android.locus.util;

public class StringUtil {

	/**
	 * True for a string that is neither null nor "".
	 */
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}
}
