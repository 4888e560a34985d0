/*
 * Keeps a user's login values, online state and server-supplied settings in a mutable holder.
 * Every field is read and written only through plain getters and setters. http_access_port is the
 * only field with a non-zero starting value.
 */
package com.android.byodclient.entry;

public class COUserEntry {

	/**
	 * Public static but not final, so the values can be reassigned at run time. Comparing
	 * userState against these fields, rather than against the literals 0 and 1, keeps callers
	 * consistent with any such change.
	 */
	public static int STATE_OFFLINE=0;
	public static int STATE_ONLINE=1;
	/**
	 * Starts at 0, which equals STATE_OFFLINE, so a new instance reads as offline until
	 * setUserState is called. The setter accepts any int, not only the two state constants.
	 */
	private int userState;
	private String userName;
	private String password;
	private String userKey;
	private int res_vapp;
	private int res_android_x86;
	/**
	 * Defaults to 80, so a caller that never sets a port still reads a usable value. The setter
	 * replaces it with no range check.
	 */
	private int http_access_port = 80;
	/**
	 * Interval values are stored as raw ints with no unit conversion and stay 0 until set.
	 */
	private int hello_interval;
	private int refresh_android_vm_status_interval;
	private String client_ip;
	private String operator;
	private String android_message_server_ip;
	/**
	 * A plain counter. Nothing in this class increments or resets it; only setTimeout_count
	 * changes it.
	 */
	private int timeout_count;
	
	
	public int getUserState() {
		return userState;
	}

	public void setUserState(int userState) {
		this.userState = userState;
	}

	public int getTimeout_count() {
		return timeout_count;
	}

	public void setTimeout_count(int timeout_count) {
		this.timeout_count = timeout_count;
	}

	public String getAndroid_message_server_ip() {
		return android_message_server_ip;
	}

	public void setAndroid_message_server_ip(String android_message_server_ip) {
		this.android_message_server_ip = android_message_server_ip;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getClient_ip() {
		return client_ip;
	}

	public void setClient_ip(String client_ip) {
		this.client_ip = client_ip;
	}

	public int getHttp_access_port() {
		return http_access_port;
	}

	public void setHttp_access_port(int http_access_port) {
		this.http_access_port = http_access_port;
	}

	public int getRefresh_android_vm_status_interval() {
		return refresh_android_vm_status_interval;
	}

	public void setRefresh_android_vm_status_interval(
			int refresh_android_vm_status_interval) {
		this.refresh_android_vm_status_interval = refresh_android_vm_status_interval;
	}

	public int getHello_interval() {
		return hello_interval;
	}

	public void setHello_interval(int hello_interval) {
		this.hello_interval = hello_interval;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public int getRes_vapp() {
		return res_vapp;
	}

	public void setRes_vapp(int res_vapp) {
		this.res_vapp = res_vapp;
	}

	public int getRes_android_x86() {
		return res_android_x86;
	}

	public void setRes_android_x86(int res_android_x86) {
		this.res_android_x86 = res_android_x86;
	}

}
