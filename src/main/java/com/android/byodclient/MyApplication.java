/*
 * Holds process-wide client state in static fields: server and port, user and session data,
 * app-task and virtual-app server lists, screen and VM sizes, the display quality level and a
 * registry of open activities. Most getters and setters are instance methods, but they read and
 * write those static fields, so every instance shares the same values. getInstance creates a
 * single instance on first use. Its constructor sets DEBUG according to whether a marker directory
 * exists on external storage. Activities register through addActivity, so exit and
 * destroyAppActivity can finish them while holding the list lock.
 */
package com.android.byodclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import com.android.byodclient.entry.COUserEntry;
import com.android.byodclient.entry.COVappServerEntry;
import com.android.byodclient.entry.COVirtualAppEntry;
import com.android.byodclient.util.ApplicationStateUtil;
import com.android.byodclient.util.COAppTask;
import com.android.byodclient.util.COJsonParseUtil;
import com.android.byodclient.util.COMessageUtil;
import com.android.byodclient.util.COSessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lanrira.android.afreerdp.presentation.SessionActivity;

/**
 * Class for storing global variable
 * 	
 */
public class MyApplication extends Application {
	public static boolean DEBUG = true;
	public static boolean isInited = false;
	public static String REMOTEDESKTOP = "REMOTEDESKTOP";
	public static String VAPP = "VAPP";
	public static String REVAPP = "REVAPP";
	public static String VAPPLIST = "VAPPLIST";
	
	/**
	 * add, remove, exit and destroyAppActivity synchronize on this list; getActivityList hands it
	 * out without locking.
	 */
	public static List<Activity> activityList = new LinkedList<Activity>();
	
	private static MyApplication instance = null;
	
	/**
	 * Holds the virtual-app servers; setVapList refills it in place, so callers holding this
	 * reference see new contents.
	 */
	public static ArrayList<COVappServerEntry> sap = new ArrayList<COVappServerEntry>();
	
	private static String byodServer;
	
	/**
	 * Default used until setByodPort replaces it.
	 */
	private static String byodPort = "443";
	
	private static String vappTimestamp;
	
	private static String x86Timestamp;
	
	private static String current_command;
	
	private static int inst;
	
	private static ArrayList<COAppTask> appList = new ArrayList<COAppTask>();
	
	private static int refresh_android_vm_status_interval = 0;
	
	private static String mac;
	private static String hardware;
	
	private static String bookmark;
	
	private static COSessionManager currentCoSession = new COSessionManager();
	
	public static ArrayList<COVirtualAppEntry> vappList = null;
	
	public static ArrayList<COVappServerEntry> lastVappServerList = null;
	
	public static int response_code = -1;
	
	public static COUserEntry coUser = new COUserEntry();
	
	public static COSessionManager current_sessionManager;
	
	public static COJsonParseUtil coJson;
	
	public static COVirtualAppEntry current_vapp;
	
	public static COMessageUtil coMsg;
	private static String current_vappServer;
	
	public static String errorInfo;
	
	public static AsnycImageLoader loader = null;
	
	
	public  static final boolean allowScreenshot = false;
	public  static final boolean throwCommand = true;
	private static String flagKey = "";
	private static String storePath = "";
	public static Typeface typeFace = null;
	/**
	 * Screen size in pixels; MultiTouchView divides these by driver_max_xy to scale touches, and
	 * getScaleWidth and getScaleHeight divide them by the VM size.
	 */
	public static float realWidth = 0;
	public static float realHeight = 0;
	
	public static float vmWidth = 0;
	public static float vmHeight = 0;
	
	/**
	 * Subtracted from or added to the screen extent in MultiTouchView's rotated coordinate
	 * mapping.
	 */
	public static int statuHeight = 0;
	
	public static boolean isAuto = true;
	public static boolean enableMotionBlur = true;
	
	public static final int SPICE_DISPLAY_QUAITY_LOW = 0;
	public static final int SPICE_DISPLAY_QUAITY_MIDDLE = 1;
	public static final int SPICE_DISPLAY_QUAITY_HIGHT = 2;
	public static final int SPICE_DISPLAY_QUAITY_AUTO = 3;
	
	/**
	 * Starts at SPICE_DISPLAY_QUAITY_AUTO; the accessors below operate on this static value
	 * through an instance.
	 */
	private static int spice_quaity_level = SPICE_DISPLAY_QUAITY_AUTO;
	public static boolean vmRunning = false;
	/** Cleared when an existing RDP session is resumed instead of a new one being opened. */
	public static boolean tag = true;
	
	public static final int FUNC_SURFACE_INIT = 0;
	public static final int FUNC_SURFACE_DESTROY =  1;
	public static final int FUNC_SURFACE_RELEASE =  2;
	public static final int FUNC_SURFACE_UNLOCK = 3;
	public static final int FUNC_SURFACE_SETORIENTATION = 4;
	public static final int FUNC_SURFACE_SETLAYER = 5;
	public static final int FUNC_SURFACE_SETPOSITION = 6;
	public static final int FUNC_SURFACE_SETSIZE = 7;
	public static final int FUNC_SURFACE_SETFLAGS = 8;
	public static final int FUNC_SURFACE_SETALPHA = 9;
	public static final int FUNC_REQUEST_BITMAP = 10;

	/**
	 * Private, so getInstance is the way in; setDebug runs once per construction.
	 */
	private MyApplication() {
		this.setDebug();
	}
	
	/**
	 * Looks for a COffice/debug_true directory under the mounted external storage root, or under
	 * /mnt/sdcard when none is mounted; a plain file with that name leaves DEBUG false.
	 */
	public void setDebug(){
		String path;
		String sdDir = "/mnt/sdcard";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // determining whether the memory card exists

		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().getPath();
		} 
		path = sdDir + File.separator + "COffice"+File.separator +"debug_true";
		File file = new File(path);
		if(file.exists() && file.isDirectory()){
			DEBUG = true;
		} else {
			DEBUG = false;
		}
		Log.d("MyApplication", "path : "+path + ". DEBUG = " + DEBUG);
	}
	
	/**
	 * 
	 * @param dirStr
	 * 		@DirectoryType debug_true:			open the debug log
	 * 
	 */
	public static boolean isDirExist(String dirStr){
		// Applies the same root and COffice folder rule as setDebug to any directory name; it
		// returns false if the path is missing or is a file.
		String path;
		String sdDir = "/mnt/sdcard";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // determining whether the memory card exists

		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().getPath();
		} 
		path = sdDir + File.separator + "COffice"+File.separator +dirStr;
		File file = new File(path);
		return file.exists() && file.isDirectory();
	}
	
	
	public int getSpice_quaity_level() {
		return spice_quaity_level;
	}

	public void setSpice_quaity_level(int spice_quaity_level) {
		this.spice_quaity_level = spice_quaity_level;
	}

	public int getRefresh_android_vm_status_interval() {
		return refresh_android_vm_status_interval;
	}

	public void setRefresh_android_vm_status_interval(
			int refresh_android_vm_status_interval) {
		this.refresh_android_vm_status_interval = refresh_android_vm_status_interval;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getHardware() {
		return hardware;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public String getByodPort() {
		return byodPort;
	}

	public void setByodPort(String byodPort) {
		this.byodPort = byodPort;
	}

	
	public String getStorePath() {
		return storePath;
	}

	public void setStorePath(String storePath) {
		this.storePath = storePath;
	}

	public String getFlagKey() {
		return flagKey;
	}

	public void setFlagKey(String flagKey) {
		this.flagKey = flagKey;
	}

	public String getBookmark() {
		return bookmark;
	}

	public void setBookmark(String bookmark) {
		this.bookmark = bookmark;
	}

	public COSessionManager getCurrentCoSession() {
		return currentCoSession;
	}

	/**
	 * Copies server, session and remote app into the existing session object instead of replacing
	 * it, so references from getCurrentCoSession stay current.
	 */
	public void setCurrentCoSession(COSessionManager coSe) {
		this.currentCoSession.setCoServer(coSe.getCoServer());
		this.currentCoSession.setMySession(coSe.getMySession());
		this.currentCoSession.setRemoteApp(coSe.getRemoteApp());
	}

	public ArrayList<COAppTask> getAppList() {
		return appList;
	}

	/**
	 * A null list is ignored and leaves the current tasks; otherwise the contents are replaced by
	 * the given tasks, in order.
	 */
	public void setAppList(ArrayList<COAppTask> list) {
		if(list != null){
			appList.clear();
			for(COAppTask appTask: list){
				appList.add(appTask);
			}
		}
	}
	
	/**
	 * Matches on getIndex. A match gets its session, title and icon updated in place and the loop
	 * breaks with i below size. Only a full pass without a match reaches i == size and appends.
	 * Example: tasks with indexes 2 and 5 plus index 7 gives a third entry, while index 5 updates
	 * the second.
	 */
	public void addAppTask(COAppTask appTask, int index){
		int i=0;
		for(i=0; i<appList.size(); i++){
			COAppTask app = appList.get(i);
			if(app.getIndex() == index){
				app.setSession(appTask.getSession());
				app.setTitle(appTask.getTitle());
				app.setIcon(appTask.getIcon());
				break;
			}
		}
		if(i== appList.size()){
			appList.add(appTask);
		}
	}
	
	/**
	 * Removes only the first task with that index.
	 */
	public void removeAppTask(int index){
		for(int i=0; i< appList.size(); i++){
			COAppTask app = appList.get(i);
			if(app.getIndex() == index){
				appList.remove(i);
				break;
			}
		}
	}

	public String getCurrent_command() {
		return current_command;
	}

	public void setCurrent_command(String current_command) {
		this.current_command = current_command;
	}

	public int getInst() {
		return inst;
	}

	public void setInst(int inst) {
		this.inst = inst;
	}

	public String getVappTimestamp() {
		return vappTimestamp;
	}

	public void setVappTimestamp(String vappTimestamp) {
		this.vappTimestamp = vappTimestamp;
	}

	public String getX86Timestamp() {
		return x86Timestamp;
	}

	public void setX86Timestamp(String x86Timestamp) {
		this.x86Timestamp = x86Timestamp;
	}

	public String getByodServer() {
		return byodServer;
	}

	public void setByodServer(String byodServer) {
		this.byodServer = byodServer;
	}

	/**
	 * Copies each field into the shared coUser object, so its reference stays unchanged for other
	 * holders.
	 */
	public void setCoUser(COUserEntry coUser) {
		this.coUser.setUserKey(coUser.getUserKey());
		this.coUser.setUserName(coUser.getUserName());
		this.coUser.setPassword(coUser.getPassword());
		this.coUser.setRes_vapp(coUser.getRes_vapp());
		this.coUser.setRes_android_x86(coUser.getRes_android_x86());
		this.coUser.setHello_interval(coUser.getHello_interval());
		this.coUser.setRefresh_android_vm_status_interval(coUser.getRefresh_android_vm_status_interval());
		this.coUser.setHttp_access_port(coUser.getHttp_access_port());
		this.coUser.setClient_ip(coUser.getClient_ip());
		this.coUser.setOperator(coUser.getOperator());
		this.coUser.setAndroid_message_server_ip(coUser.getAndroid_message_server_ip());
		this.coUser.setTimeout_count(coUser.getTimeout_count());
		this.coUser.setUserState(coUser.getUserState());
	}
	
	/**
	 * The first call builds the instance and sets isInited; later calls return the same object.
	 */
	public static MyApplication getInstance() {
		if (instance == null) {
			if (DEBUG)
				Log.d("MyApplication",
						"MyApplication.instance == null.");
			instance = new MyApplication();
			isInited = true;
		}
		return instance;
	}
	
	public void addActivity(Activity activity){
		if(DEBUG)
			Log.d("MyApplication", "my application add activity:"+activity);
		synchronized(activityList){
			activityList.add(activity);
		}
	}
	
	public void removeActivity(Activity activity){
		synchronized(activityList){
			activityList.remove(activity);
		}
	}
	
	/**
	 * Deletes the stored file first, then finishes every registered activity and empties the
	 * registry while holding its lock.
	 */
	public void exit(){
		LoginActivity.deleteDreFile();
		synchronized(activityList){
			Log.d("MyApplication", "the size:"+activityList.size());
			for(Activity a : activityList){
				Log.d("MyApplication", "the finish activity:"+a);
				a.finish();
			}
			activityList.clear();
		}
	}

	/**
	 * A null argument is ignored; otherwise sap is cleared and refilled in the given order.
	 */
	public void setVapList(ArrayList<COVappServerEntry> al) {
		if (al != null) {
			sap.clear();
			for (int i = 0; i < al.size(); i++)
				sap.add(al.get(i));
		}
	}

	public ArrayList<COVappServerEntry> getVapList() {
		return sap;
	}

	public static List<Activity> getActivityList() {
		return activityList;
	}

	public static void setActivityList(List<Activity> activityList) {
		synchronized (activityList) {
			MyApplication.activityList = activityList;
		}
	}
	
	/**
	 * Finishes each registered SpiceActivity or SessionActivity. The removal comes after the loop,
	 * because removing inside the for-each would break iteration.
	 */
	public static void destroyAppActivity(){
		synchronized (activityList) {
			Activity temp = null;
			for(Activity a : activityList) {
				if(a instanceof SpiceActivity){
					temp = a;
					a.finish();
				} else if(a instanceof SessionActivity){
					temp = a;
					a.finish();
				}
			}
			if(temp != null){
				activityList.remove(temp);
			}
		}
	}

	/**
	 * Screen-to-VM ratio; with vmWidth still 0 the float division gives Infinity or NaN rather
	 * than an exception.
	 */
	public float getScaleWidth() {
		return realWidth/vmWidth;
	}

	public float getScaleWidth(int delta) {
		return (realWidth+delta)/vmWidth;
	}
	
	public float getScaleHeight() {
		return  realHeight/vmHeight;
	}

	public float getScaleHeight(int delta) {
		return  (realHeight+delta)/vmHeight;
	}
	
	/**
	 * Shared by all calls, so only one dialog is tracked at a time.
	 */
	static AlertDialog alertDialog = null;
	

	/**
	 * context must be an Activity, because it is cast for the on-top check. The dialog is shown
	 * only while that activity is on top and the dialog is not already showing.
	 */
	public static void showDialog(Context context, String title, String info){
		createDialog(context, title, info);
		
		if(ApplicationStateUtil.isActivityOnTop(context,(Activity)context) && (!alertDialog.isShowing())){
			alertDialog.show();
		} 
	}


	private static void createDialog(Context context, String title, String info){
		// A dialog that is showing is kept; otherwise it is built again, for this activity and with
		// this title and info.
		if(alertDialog == null || !alertDialog.isShowing()){
			alertDialog = new AlertDialog.Builder(context).setTitle(title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(info)
					.setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						// The only button cancels the dialog and does nothing else.
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
		}
	}
}
