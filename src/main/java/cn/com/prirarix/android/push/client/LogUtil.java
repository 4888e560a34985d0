/*
 * Builds per-class log tags by joining a fixed prefix, an underscore and the given class's simple
 * name.
 */
package cn.com.prirarix.android.push.client;

/**
 * Utility class for logs.
 * 
 */
public class LogUtil {

	private static final String LOGTAG = "Androidpn";

	public static String makeLogTag(Class cls) {
		return LOGTAG + "_" + cls.getSimpleName();
	}

}
