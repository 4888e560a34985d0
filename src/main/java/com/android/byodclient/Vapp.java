/*
 * Plain data holder for one virtual application entry: its name, command, rid, server, login,
 * password, policy and description strings, plus two integer type codes. Each value has a getter
 * and setter with no validation.
 */
package com.android.byodclient;

public class Vapp {
	/**
	 * Fields are package-private, so classes in this package can read and set them directly
	 * without the accessors.
	 */
	String application;
	
	String command;
	String rid;
	String appServer;
	String appLogin;
	String appPasswd;
	String appPolicy;
	String desp;
	
	int type;
	int ieType;
	
	public String getDesp() {
		return desp;
	}
	public void setDesp(String desp) {
		this.desp = desp;
	}
	/**
	 * Accessor names use a lowercase "ie" prefix, and callers must use that exact spelling.
	 */
	public int getieType() {
		return ieType;
	}
	public void setieType(int ieType) {
		this.ieType = ieType;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getAppServer() {
		return appServer;
	}
	public void setAppServer(String appServer) {
		this.appServer = appServer;
	}
	public String getAppLogin() {
		return appLogin;
	}
	public void setAppLogin(String appLogin) {
		this.appLogin = appLogin;
	}
	public String getAppPasswd() {
		return appPasswd;
	}
	public void setAppPasswd(String appPasswd) {
		this.appPasswd = appPasswd;
	}
	public String getAppPolicy() {
		return appPolicy;
	}
	public void setAppPolicy(String appPolicy) {
		this.appPolicy = appPolicy;
	}
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public String getApplication() {
		return application;
	}
	public void setApplication(String application) {
		this.application = application;
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
}
