/*
 * Keeps the state of one remote-app session: the server entry, the session object, cursor
 * pointers, a reconnect counter, and index and instance values that start at -1. The setters copy
 * values into objects made in the constructor, so references obtained from the getters stay valid
 * after an update.
 */
package com.android.byodclient.util;

import com.android.byodclient.entry.COVappServerEntry;

import java.util.ArrayList;

import lanrira.android.afreerdp.application.SessionState;
import lanrira.android.afreerdp.presentation.CursorPointer;

public class COSessionManager {
	private COVappServerEntry coServer;
	private SessionState mySession;
	private ArrayList<CursorPointer> pointerList;

	private int session_index;
	private int reConnect_count;
	private int org_instance;
	private String remoteApp;

	public COSessionManager() {
		coServer = new COVappServerEntry();
		mySession = new SessionState();
		pointerList = new ArrayList<CursorPointer>();
		// -1 marks the index and original instance as not yet assigned.
		session_index = -1;
		org_instance = -1;
		reConnect_count = 0;
	}

	public ArrayList<CursorPointer> getPointerList() {
		return pointerList;
	}

	public void addPointer(CursorPointer curPointer) {
		pointerList.add(curPointer);
	}

	public void resetConnect_count() {
		reConnect_count = 0;
	}

	public int getReConnect_count() {
		return reConnect_count;
	}

	/**
	 * The counter only grows here; resetConnect_count sets it back to 0.
	 */
	public void addReConnect_count() {
		reConnect_count++;
	}

	public int getOrg_instance() {
		return org_instance;
	}

	public void setOrg_instance(int org_instance) {
		this.org_instance = org_instance;
	}

	public int getSession_index() {
		return session_index;
	}

	public void setSession_index(int session_index) {
		this.session_index = session_index;
	}

	public String getRemoteApp() {
		return remoteApp;
	}

	public void setRemoteApp(String remoteApp) {
		this.remoteApp = remoteApp;
	}

	public COVappServerEntry getCoServer() {
		return coServer;
	}

	public void setCoServer(COVappServerEntry coServer) {
		this.coServer.setVapp_ip(coServer.getVapp_ip());
		this.coServer.setVapp_port(coServer.getVapp_port());
		this.coServer.setVapp_username(coServer.getVapp_username());
		this.coServer.setVapp_passwd(coServer.getVapp_passwd());
		this.coServer.setVappShell(coServer.getVappShell());
	}

	public SessionState getMySession() {
		return mySession;
	}

	public void setMySession(SessionState mySession) {
		// A null argument is ignored and the current session kept unchanged.
		if(mySession != null){
			this.mySession.setInstance(mySession.getInstance());
			this.mySession.setSurface(mySession.getSurface());
			this.mySession.setBookmark(mySession.getBookmark());
			this.mySession.setUiEventListener(mySession.getUiEventListener());
		}
	}
}
