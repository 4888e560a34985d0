/*
 * Holds the login servlet path and rejects a login attempt when the server, user name or password
 * is null.
 */
package com.android.byodclient;

public class HttpEntry {
	private String LOGIN_ACTION = "/COfficeClientServlet";

	public boolean userLoginPost(String server, String username, String password) {
		if (server == null || username == null || password == null) {
			return false;
		}

		String realUrl = server + LOGIN_ACTION;
		return false;
	}

}
