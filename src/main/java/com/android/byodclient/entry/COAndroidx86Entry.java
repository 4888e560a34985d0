/*
 * Holds two strings, a URL and a key, through plain getters and setters. Both stay null until
 * their setters run.
 */
package com.android.byodclient.entry;

public class COAndroidx86Entry {

	private String android_x86_url;
	private String auth_key;

	public String getAndroid_x86_url() {
		return android_x86_url;
	}

	public void setAndroid_x86_url(String android_x86_url) {
		this.android_x86_url = android_x86_url;
	}

	public String getAuth_key() {
		return auth_key;
	}

	public void setAuth_key(String auth_key) {
		this.auth_key = auth_key;
	}

}
