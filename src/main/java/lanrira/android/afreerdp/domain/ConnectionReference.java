/*
 * Builds and tests the prefixed strings that name connections. Only manual bookmark references can
 * be built and parsed back to an id. Host name and placeholder references are only recognised by
 * their prefix.
 */
package lanrira.android.afreerdp.domain;

/**
 * String references to connections, as passed in the "conRef" extra. A stored bookmark is
 * "MBMK/" followed by its id, e.g. "MBMK/12".
 */
public class ConnectionReference {

	private static final String PREFIX_MANUAL_BOOKMARK = "MBMK/";
	private static final String PREFIX_HOSTNAME = "HOST/";
	private static final String PREFIX_PLACEHOLDER = "PLACEHOLDER/";

	public static String getManualBookmarkReference(long id) {
		return PREFIX_MANUAL_BOOKMARK + id;
	}

	public static boolean isManualBookmarkReference(String refStr) {
		// The prefix test is case-sensitive, so "mbmk/12" is not a match. A null refStr throws a
		// NullPointerException.
		return refStr.startsWith(PREFIX_MANUAL_BOOKMARK);
	}

	/**
	 * refStr must be a manual bookmark reference, or parsing throws.
	 */
	public static long getManualBookmarkId(String refStr) {
		// Skips the five characters of the prefix and parses the rest, so "MBMK/12" gives 12.
		// "HOST/x" leaves "x", and parseLong throws NumberFormatException on it.
		return Long.parseLong(refStr.substring(PREFIX_MANUAL_BOOKMARK.length()));
	}

	public static boolean isHostnameReference(String refStr) {
		return refStr.startsWith(PREFIX_HOSTNAME);
	}

	public static boolean isPlaceholderReference(String refStr) {
		return refStr.startsWith(PREFIX_PLACEHOLDER);
	}
}
