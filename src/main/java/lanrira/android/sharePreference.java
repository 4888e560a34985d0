/*
 * Stores login and gateway settings as key/value pairs in one private SharedPreferences file; each
 * setter writes one key and commits at once, and each getter reads it back with a fixed default.
 * One editor made in the constructor serves all writes. String getters return null for a key never
 * written; boolean getters default to false except firstlogin and isprompt, which default to true.
 */
package lanrira.android;

import android.content.Context;
import android.content.SharedPreferences;

public class sharePreference {

	/**
	 * Name of the preferences file; changing it leaves values saved under the old name
	 * unreachable.
	 */
	private String PROGRAMNAME = "rjsslvpn";

	SharedPreferences sp;
	SharedPreferences.Editor editor;

	// 构造函数
	public sharePreference(Context context) {
		sp = context.getSharedPreferences(PROGRAMNAME, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	// username
	public void setUsername(String username) {
		editor.putString("username", username);
		// commit writes synchronously before returning and reports success, which these setters
		// ignore.
		editor.commit();
	}

	public String getUsername() {
		return sp.getString("username", null);
	}

	// password
	public void setPassword(String passwowrd) {
		editor.putString("password", passwowrd);
		editor.commit();
	}

	public String getPassword() {
		return sp.getString("password", null);
	}

	// port
	public void setPort(String port) {
		editor.putString("port", port);
		editor.commit();
	}

	public String getPort() {
		return sp.getString("port", null);
	}

	// gatewayuri
	public void setGatewayuri(String gatewayuri) {
		editor.putString("gatewayuri", gatewayuri);
		editor.commit();
	}

	public String getGatewayuri() {
		return sp.getString("gatewayuri", null);
	}

	// gatewayip
	public void setGatewayip(String gatewayip) {
		// The key is gateway_ip, unlike the method name; setGateway writes a separate key,
		// gateway.
		editor.putString("gateway_ip", gatewayip);
		editor.commit();
	}

	public String getGatewayip() {
		return sp.getString("gateway_ip", null);
	}
	
	// gateway
	public void setGateway(String gatewaybackup) {
		editor.putString("gateway", gatewaybackup);
		editor.commit();
	}

	public String getGateway() {
		return sp.getString("gateway", null);
	}

	// sessionid
	public void setSessionid(String sessionid) {
		editor.putString("sessionid", sessionid);
		editor.commit();
	}

	public String getSessionid() {
		return sp.getString("sessionid", null);
	}

	// savepwd
	public void setSavepwd(boolean savepwd) {
		editor.putBoolean("savepwd", savepwd);
		editor.commit();
	}

	public boolean getSavepwd() {
		return sp.getBoolean("savepwd", false);
	}

	// loginauto
	public void setLoginauto(boolean loginauto) {
		editor.putBoolean("loginauto", loginauto);
		editor.commit();
	}

	public boolean getLoginauto() {
		return sp.getBoolean("loginauto", false);
	}
	
	//firstRun
	public void setFirstlogin(boolean firstlogin) {
		editor.putBoolean("firstlogin", firstlogin);
		editor.commit();
	}
	
	public boolean getFirstlogin() {
		return sp.getBoolean("firstlogin", true);
	}
	
	// editable
	public void setEditable(boolean editable) {
		editor.putBoolean("editable", editable);
		editor.commit();
	}

	public boolean getEditable() {
		return sp.getBoolean("editable", false);
	}
	
	// isctrl
	public void setIsctrl(boolean isctrl) {
		editor.putBoolean("isctrl", isctrl);
		editor.commit();
	}
	
	public void setIsprompt(boolean isprompt) {
		editor.putBoolean("isprompt", isprompt);
		editor.commit();
	}
	
	public boolean getIsprompt() {
		return sp.getBoolean("isprompt", true);
	}

	public boolean getIsctrl() {
		return sp.getBoolean("isctrl", false);
	}

	/**
	 * Removes every key in this file; afterwards sp is null, so getters on this instance throw
	 * NullPointerException while setters still work through the kept editor.
	 */
	public void clearShare() {
		editor.clear();
		editor.commit();
		sp = null;
	}

}
