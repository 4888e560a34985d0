/*
 * Describes one virtual application: its identifying strings, type, enable flag, a server-priority
 * flag and a link to the COVappServerEntry that hosts it. All access is through plain getters and
 * setters with no checks.
 */
package com.android.byodclient.entry;

public class COVirtualAppEntry {

	/**
	 * These three public static ints are not final. They give the values serverFlag is meant to
	 * hold: 0, 1 and 2.
	 */
	public static int PRIORITY_IP = 0;
	public static int PRIORITY_PORT = 1;
	public static int PRIORITY_NOTALL = 2;
	private String app_package_name;
	private String app_name;
	private String app_command;
	private String app_icon_url;
	/**
	 * app_type starts at 0, and setApp_type stores any int unchanged.
	 */
	private int app_type = 0;
	private String app_para;
	private String app_uuid;
	private String app_version;
	// 给vappClient使用
	private COVappServerEntry vapp_server;
	// 标记该应用是否启用（有效）
	private boolean isEnable = false;
	// 应用优先级标识
	/**
	 * @see #PRIORITY_IP
	 * @see #PRIORITY_PORT
	 * @see #PRIORITY_NOTALL
	 */
	private int serverFlag = 2;

	/**
	 * A new entry reports false until setEnable(true) is called. The getter uses the JavaBean "is"
	 * form for the boolean.
	 */
	public boolean isEnable() {
		return isEnable;
	}

	/**
	 * serverFlag starts at 2, which equals PRIORITY_NOTALL, so a fresh entry returns that value
	 * until setServerFlag changes it. The setter does not limit the input to the three constants.
	 */
	public int getServerFlag() {
		return serverFlag;
	}

	public void setServerFlag(int serverFlag) {
		this.serverFlag = serverFlag;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public String getApp_uuid() {
		return app_uuid;
	}

	public void setApp_uuid(String app_uuid) {
		this.app_uuid = app_uuid;
	}

	public String getApp_para() {
		return app_para;
	}

	public void setApp_para(String app_para) {
		this.app_para = app_para;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getApp_command() {
		return app_command;
	}

	public void setApp_command(String app_command) {
		this.app_command = app_command;
	}

	public String getApp_icon_url() {
		return app_icon_url;
	}

	public void setApp_icon_url(String app_icon_url) {
		this.app_icon_url = app_icon_url;
	}

	public int getApp_type() {
		return app_type;
	}

	public void setApp_type(int app_type) {
		this.app_type = app_type;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public String getApp_package_name() {
		return app_package_name;
	}

	public void setApp_package_name(String app_package_name) {
		this.app_package_name = app_package_name;
	}

	/**
	 * Returns the stored reference itself, not a copy; it is null until set.
	 */
	public COVappServerEntry getVapp_server() {
		return vapp_server;
	}

	public void setVapp_server(COVappServerEntry vapp_server) {
		this.vapp_server = vapp_server;
	}

}
