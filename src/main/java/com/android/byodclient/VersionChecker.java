/*
 * Reads version strings from two places. One is the installed package's versionName. The other is
 * a plain-text file fetched from a URL: its lines are joined and scanned for the value after
 * "androidPhone:". Both public methods return null on failure instead of throwing, and
 * getServerVersion does its network I/O on the calling thread.
 */
package com.android.byodclient;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class VersionChecker {
	/**
	 * 获取当前版本名V1.0.0
	 * @param context
	 * @return 版本名，获取失败时为null
	 */
	public static String getTerminalVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		String versionName = null;
		try { 
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName; 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * 获取服务器版本名1.0.0
	 * @param url
	 * @return 版本名，获取失败时为null
	 */
	public static String getServerVersion(String url) {
		String serverVersion = null;
		try {
			URL versionUrl = new URL(url);
			java.net.URLConnection httpClient = versionUrl.openConnection();
			httpClient.connect();
			InputStream in = httpClient.getInputStream();
			BufferedReader data = new BufferedReader(new InputStreamReader(in));
			StringBuffer sbResult = null;
			String strLine = null;
			// Lines are joined without separators. An empty response leaves sbResult null, so the
			// method returns null.
			while ((strLine = data.readLine()) != null) {
				if (sbResult == null) {
					sbResult = new StringBuffer();
				}
				sbResult.append(strLine);
			}
			if (in != null && sbResult != null) {
				in.close();
				serverVersion=getKeywordValue(sbResult.toString(), "androidPhone:",
						";");
			} else {
				serverVersion=null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return serverVersion;
	}
	
	private static String getKeywordValue(String result, String keyword,
			String keyend) {
		String res = null;
		if (keyword == null || result == null || keyend == null) {
			return res;
		}
		int i = -1;
		int begin = result.indexOf(keyword);
		int keyLength = keyword.length();
		int end = result.lastIndexOf(keyend);
		if (begin == -1 || end == -1) {
			return res;
		}
		// A last entry without its ";" runs to the end of the text.
		if (end < begin + keyLength) {
			end = result.length();
		}
		// Example: in "a:1;androidPhone:2.1" the last ";" is at index 3, before the value, so end
		// becomes the text length and the result is "2.1". If the text has no ";" at all, the
		// method returns null.
		res = result.substring(begin + keyLength, end);
		if ((i = res.indexOf(";")) != -1) {
			res = res.substring(0, i);
		}
		return res;
	}
}
