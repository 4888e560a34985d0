/*
 * Holds process-wide settings in static fields: the current virtual app, the user, the vapp server
 * list, the server and timestamp strings, and the public isStarted flag. Each value stays null, or
 * false for the flag, until it is set. Getters hand back the stored object itself, so editing the
 * returned list changes the shared one.
 */
package com.android.byodclient;

import com.android.byodclient.entry.COUserEntry;
import com.android.byodclient.entry.COVappServerEntry;
import com.android.byodclient.entry.COVirtualAppEntry;

import java.util.ArrayList;

public class COSettings {
	private static COVirtualAppEntry vapp;
    private static COUserEntry coUser;
    /**
     * setVappServerList keeps the given list object itself rather than a copy.
     */
    private static ArrayList<COVappServerEntry> vappServerList;
    private static String server;
    private static String timestamp;
    public static boolean isStarted = false;
	public static COVirtualAppEntry getVapp() {
		return vapp;
	}
	public static void setVapp(COVirtualAppEntry vapp) {
		COSettings.vapp = vapp;
	}
	public static ArrayList<COVappServerEntry> getVappServerList() {
		return vappServerList;
	}
	public static void setVappServerList(ArrayList<COVappServerEntry> vappServerList) {
		COSettings.vappServerList = vappServerList;
	}
	public static COUserEntry getCoUser() {
		return coUser;
	}
	public static void setCoUser(COUserEntry coUser) {
		COSettings.coUser = coUser;
	}
	public static String getServer() {
		return server;
	}
	public static void setServer(String server) {
		COSettings.server = server;
	}
	public static String getTimestamp() {
		return timestamp;
	}
	public static void setTimestamp(String timestamp) {
		COSettings.timestamp = timestamp;
	}
	
    
}
