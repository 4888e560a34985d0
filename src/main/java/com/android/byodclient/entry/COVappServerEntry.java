/*
 * Describes one server entry: connection strings, credentials, a timestamp, the list of
 * COVirtualAppEntry items it offers, and fields set while a session runs. COVirtualAppEntry refers
 * back to this type through its vapp_server field, so the two can point at each other. The list
 * getter and setter pass the same ArrayList reference through, so any change made through one
 * caller is seen by every holder of that list.
 */
package com.android.byodclient.entry;

import java.util.ArrayList;

import lanrira.android.afreerdp.application.SessionState;

public class COVappServerEntry {

	private String vapp_ip;
	/**
	 * Both ports are kept as strings, so a caller that needs a number must parse them and handle
	 * text that is not numeric.
	 */
	private String vapp_port;
	private String vapp_tls_port;
	private String vapp_username;
	private String vapp_passwd;
	private String timestamp;
	/**
	 * Starts at 1 rather than 0, so a new entry reports the terminal as in the LAN until
	 * setTerminal_in_lan changes it.
	 */
	private int terminal_in_lan = 1;
	/**
	 * Null until setVappList is called, so callers that iterate it must handle null.
	 */
	private ArrayList<COVirtualAppEntry> vappList;
	// session运行时变量
	private String vappShell;
	private int instance; // 默认的应用占用的实例的计数（用过的实例的数目）
	private int resession; // 会话支持重连1/不支持重连0
	/**
	 * Holds the SessionState object from the imported afreerdp package. It is null until
	 * setSession is called.
	 */
	private SessionState session; // 会话状态

	private int screen_direction; // 0 for portrait , 1 for landscape

	public int getScreen_direction() {
		return screen_direction;
	}

	public void setScreen_direction(int screen_direction) {
		this.screen_direction = screen_direction;
	}

	public String getVapp_tls_port() {
		return vapp_tls_port;
	}

	public void setVapp_tls_port(String vapp_tls_port) {
		this.vapp_tls_port = vapp_tls_port;
	}

	public int getTerminal_in_lan() {
		return terminal_in_lan;
	}

	public void setTerminal_in_lan(int terminal_in_lan) {
		this.terminal_in_lan = terminal_in_lan;
	}

	public String getVappShell() {
		return vappShell;
	}

	public void setVappShell(String vappShell) {
		this.vappShell = vappShell;
	}

	public int getInstance() {
		return instance;
	}

	public void setInstance(int instance) {
		this.instance = instance;
	}

	public int getResession() {
		return resession;
	}

	public void setResession(int resession) {
		this.resession = resession;
	}

	public SessionState getSession() {
		return session;
	}

	public void setSession(SessionState session) {
		this.session = session;
	}

	public String getVapp_ip() {
		return vapp_ip;
	}

	public void setVapp_ip(String vapp_ip) {
		this.vapp_ip = vapp_ip;
	}

	public String getVapp_port() {
		return vapp_port;
	}

	public void setVapp_port(String vapp_port) {
		this.vapp_port = vapp_port;
	}

	public String getVapp_username() {
		return vapp_username;
	}

	public void setVapp_username(String vapp_username) {
		this.vapp_username = vapp_username;
	}

	public String getVapp_passwd() {
		return vapp_passwd;
	}

	public void setVapp_passwd(String vapp_passwd) {
		this.vapp_passwd = vapp_passwd;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public ArrayList<COVirtualAppEntry> getVappList() {
		return vappList;
	}

	public void setVappList(ArrayList<COVirtualAppEntry> vappList) {
		this.vappList = vappList;
	}

}
