/*
 * Main screen shown after login: it lays out the virtual app list as swipeable pages of 20 icons,
 * with page dots below and a three-item bottom grid for theme, settings and logout. onCreate
 * checks the saved login flag and restores user settings from SharedPreferences when the server
 * address is missing. It then starts the keep-alive Timer, registers the spice-close receiver and
 * posts messages to byodMainHandler that build the grid and may reconnect saved sessions. Timers,
 * worker threads and the launch AsyncTask all report back through byodMainHandler, so UI changes
 * run on the main thread. State is shared through MyApplication and GlobalApp statics such as
 * vappList, current_vapp, coUser and sessionMap.
 */
package com.android.byodclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.byodclient.entry.COUserEntry;
import com.android.byodclient.entry.COVappServerEntry;
import com.android.byodclient.entry.COVirtualAppEntry;
import com.android.byodclient.entry.Theme;
import com.android.byodclient.util.ApplicationStateUtil;
import com.android.byodclient.util.BitmapUtil;
import com.android.byodclient.util.OperationUtil;
import com.android.byodclient.util.ScreenUtils;
import com.android.byodclient.util.ScrollLayout;
import com.readystatesoftware.viewbadger.BadgeView;
import com.prirarix.spice.services.LibSpice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import lanrira.android.afreerdp.application.GlobalApp;
import lanrira.android.afreerdp.application.SessionState;
import lanrira.android.afreerdp.domain.BookmarkBase;
import lanrira.android.afreerdp.domain.ManualBookmark;
import lanrira.android.afreerdp.presentation.LeftBarLinearLayout;
import lanrira.android.afreerdp.presentation.SessionActivity;

public class ByodResourceActivity extends Activity {
    
    /**
     * Device hardware string, taken from MyApplication or from preferences, and sent in the
     * keep-alive, message-count, logout and spice-close requests.
     */
    private static String hardware;
    
    /**
     * Absolute index into MyApplication.vappList of the last clicked icon, computed in
     * gridListener; -1 until the first click.
     */
    private int gridID = -1;
    /**
     * Created only when no VM is running and the poll interval is non-zero; CheckVmStatusTask
     * cancels it itself once the server answers 0 or 1.
     */
    private Timer checkVmStatusTimer;
    /**
     * Sends the periodic hello; cancelled by killTimer, userExit and onDestroy.
     */
    private Timer keepAliveTimer;
    private int current_page = 0;
    
    /**
     * Action matched by spiceCloseReceiver; onCreate registers the receiver for only this action.
     */
    public static String SPICE_CLOSE_ACTION = "spice.close";
    
    //Timer wait double click timer
    public static int doubleClickTimeout = 200;
    
    /**
     * PageCount is set in setGrid as the number of 20-icon pages; PageCurrent is read from the
     * ScrollLayout at click time to turn a grid position into a list index.
     */
    private int PageCount,PageCurrent;       //the page number.
    LinearLayout scrlayout;
    private ScrollLayout curPage;
    private LinearLayout layoutBottom;
    private ImageView imgCur;
    private GridView gridView;
    private DateAdapter myAdapter;
    int screenWidth, screenHeight;
    int diff;
    int radius;
    private COVirtualAppEntry info = new COVirtualAppEntry();
    /**
     * VM status poll period in seconds; 0 means no polling timer is created.
     */
    private int checkVmStatusInterval = 0;
    /**
     * Keep-alive period in seconds, from the user's hello interval; onCreate replaces 0 with 300.
     */
    private int timePeriod = 1; 
    /**
     * Consecutive keep-alive misses tolerated before returning to login; onCreate replaces values
     * of 0 or less with 6.
     */
    private int timeout_count;
    
    /**
     * Reset to false in onDestroy; the _Byod flag is set when the settings screen is opened from
     * the bottom grid.
     */
    public static boolean isNewVersionNotifyClicked_Byod = false;
    public static boolean isNewVersionNotifyClicked_Settings = false;
    private spiceCloseReceiver spiceCloseReceiverInst = new spiceCloseReceiver();
    
    /**
     * debugMode is false here, so log() writes nothing unless this field is changed;
     * MyApplication.DEBUG gates the other Log calls separately.
     */
    private boolean debugMode = false;
	private String tag = "ByodResourceActivity"; 
    public void log(String res){
    	if (debugMode){
    		Log.d(tag,res);
    	}
    }
    
    private String client_ip = "";
    private String operator = "";
	/**
	 * Spinner shown while launch parameters are fetched; it is not cancelable, so the user cannot
	 * dismiss it before handleAppStartResult cancels it.
	 */
	private ProgressDialog vappStartDialog;
	
	/**
	 * Message codes for byodMainHandler; the values are not contiguous, and each matches one case
	 * in handleMessage.
	 */
	public static final int HANDLER_BACK_TO_LOGINACTIVITY = 0;
	public static final int HANDLER_INIT_APP_LIST_VIEW_AND_START_CHECK_VM_STATUS_TIMER = 2;
	public static final int HANDLER_TOAST_MESSAGE = 3;
	public static final int HANDLER_LIGHTEN_APP_ICON = 7;
	public static final int HANDLER_CLEAR_COLOR_FILTER = 12;
	public static final int HANDLER_UPDATE_UI_BY_PUSH_INFO = 14;
	public static final  int HANDLER_RECONNECT_LAST_SESSION = 9;
	/**
	 * Created with no Looper argument while the activity is built on the main thread, so every
	 * message from timers, worker threads and the AsyncTask is handled on the UI thread.
	 */
	Handler byodMainHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
            switch(msg.what){
	    	    // Timers are stopped first so no further keep-alive or poll task can queue another
	    	    // logout; failCount is cleared so a later session starts counting from zero. The
	    	    // flags bring an existing LoginActivity forward instead of stacking a new one.
	    	    case HANDLER_BACK_TO_LOGINACTIVITY:{
	                killTimer();
	                failCount = 0;
	    	    	MyApplication.getInstance().exit();
	    	    	MyApplication.coUser.setUserState(COUserEntry.STATE_OFFLINE);
	    	        Intent intent = new Intent(ByodResourceActivity.this, LoginActivity.class);
	                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    			startActivity(intent);
	    	        finish();
	    	    	break;
	    	    }
	            // Sent from onCreate after the views are found, because setGrid and setCurPage
	            // need curPage and layoutBottom.
	            case HANDLER_INIT_APP_LIST_VIEW_AND_START_CHECK_VM_STATUS_TIMER:{
	                setGrid() ;
	                setCurPage(0);
	    			
	                //set timer to check vm status
	                if (!MyApplication.vmRunning){
	                    checkVmStatusInterval = MyApplication.getInstance().getRefresh_android_vm_status_interval();
	                    if (checkVmStatusInterval != 0){
	                        checkVmStatusTimer = new Timer();
	                        // The first check runs after 1 ms, then repeats every interval
	                        // seconds; for example an interval of 5 gives a poll every 5000 ms.
	                        checkVmStatusTimer.schedule(new CheckVmStatusTask(), 1, checkVmStatusInterval * 1000);
	                    }
	    			}
	                break;
	            }
	            case HANDLER_TOAST_MESSAGE:{
					// msg.obj must be a String; handleResponseCode, handleAppStartResult and
					// x86app_start all send the error text this way.
					Toast.makeText(ByodResourceActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
	    	    case HANDLER_LIGHTEN_APP_ICON:{
	                lightenAllAppIcon();
	    	    	break;
	    	    }
                // Queued after the init message, so the grid is built before the reconnect is
                // posted.
                case HANDLER_RECONNECT_LAST_SESSION:{
                    // Sent from onCreate, before the first layout: the size is taken once the layout has it.
                    scrlayout.post(new Runnable(){
                        public void run(){
                            screenWidth = scrlayout.getWidth();
                            screenHeight = scrlayout.getHeight();
                            OperationUtil.lastSessionReconnect(ByodResourceActivity.this,MyApplication.lastVappServerList,screenWidth,screenHeight);
                        }
                    });
                    break;
                }
	            // msg.obj must be the ImageView that the click handlers passed to
	            // OperationUtil.setColorFilterAndRecover together with this handler and 500.
	            case HANDLER_CLEAR_COLOR_FILTER:{
					ImageView color_filter_images = (ImageView)msg.obj;
					color_filter_images.clearColorFilter();
					break;
	            }
	            case HANDLER_UPDATE_UI_BY_PUSH_INFO:{
	                // 20 matches PAGE_SIZE, the number of icons on each page.
	                OperationUtil.updateUIByPushInfo(ByodResourceActivity.this, curPage, 20, 
	                        R.id.iv_circle_container, R.id.iv_myView, "CircleView");
	                break;
	            }
            }
    	}
    };

	@Override    
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("activity recircle","ByodResourceActivity onCreate.");
        // Both references are set before super.onCreate so other code reading GlobalApp already
        // sees this activity.
        GlobalApp.current_context = this;
        GlobalApp.globalApp.byodResourceActivity = this;
    	super.onCreate(savedInstanceState);
    	
        //add the disconnect for the spice close
        LibSpice.disconnect();
    	// The login flag is written true elsewhere and cleared by killTimer and userExit; without
    	// it, or before MyApplication is inited, the activity hands off to LoginActivity.
    	boolean flag = isUserLogin();
    	
    	if (flag && MyApplication.isInited){
	        requestWindowFeature(Window.FEATURE_NO_TITLE);  
			// FLAG_SECURE keeps this window out of screenshots and non-secure displays.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	        setContentView(R.layout.activity_byod_resource);
	
	        //get screen height and width. the mode of screen
	        screenHeight = ScreenUtils.getSreenHeight(this);
	        screenWidth = ScreenUtils.getSreenWidth(this);
	        log("onCreate screen height:" + screenHeight + "; screen width:" + screenWidth);
	        MyApplication.getInstance().addActivity(this);
	        
	        //solve the left bar
	        DisplayMetrics dm = new DisplayMetrics();  
	        this.getWindowManager().getDefaultDisplay().getMetrics(dm);  
	  
	        // Hint width follows density: 160 dpi or less gives 14, 161 to 240 gives 18, above 240
	        // gives 23; for example 320 dpi gives 23.
	        int dpi = dm.densityDpi;
	        log("onCreate the dpi:" + dpi);
	        if (dpi <= 160){
	            LeftBarLinearLayout.leftBarHintWidth = 14;
	            SpiceLeftBar.leftBarHintWidth = 14;
	        }else{
	            if (dpi > 240){
	                LeftBarLinearLayout.leftBarHintWidth = 23;
	                SpiceLeftBar.leftBarHintWidth = 23;
	            }else{
	                LeftBarLinearLayout.leftBarHintWidth = 18;
	                SpiceLeftBar.leftBarHintWidth = 18;
	            }
	        }

	        //get the byod server 
	        byodServer = MyApplication.getInstance().getByodServer();
	        
	        //set the vapp timestamp into 0
	        MyApplication.getInstance().setVappTimestamp("0");
	        MyApplication.getInstance().setX86Timestamp("0");
	        
	        if(MyApplication.coUser == null){
	            // With no user only a log line is written; the views, timers, receiver and handler
	            // messages below are then never set up.
	            log("the coUser is null....");
	        }
	        else{
	            
	            client_ip = MyApplication.coUser.getClient_ip();
	            hardware = MyApplication.getInstance().getHardware();
	            
	            //if the byodServer is null,check whether set the global value
	            if (byodServer == null){
	                LoginActivity.setDreParam(this, getDreDbSize());
	                //set font path
	                LoginActivity.setFontPath(getApplicationContext());
	                SharedPreferences settings = getSharedPreferences("Android.ByodClient", 0);
	                String loginUser = settings.getString("loginUser", "");  
	                String loginPwd = settings.getString("loginPwd", "");  
	                String loginServer = settings.getString("loginServer", "");    
	                // Defaults when nothing was saved: 300 s hello, port 80, VM polling off (0)
	                // and res_android_x86 0.
	                int hello_interval = settings.getInt("hello_interval", 300);
	                int http_port = settings.getInt("httpPort", 80);
	                int Refresh_android_vm_status_interval = settings.getInt("Refresh_android_vm_status_interval", 0);
	                int res_android_x86 = settings.getInt("res_android_x86", 0);
	                
	                //for static value
	                String mac = settings.getString("mac", "");
	                hardware = settings.getString("hardware", "");
	                client_ip = settings.getString("client_ip", "");

	                MyApplication.coUser.setHello_interval(hello_interval);
	                MyApplication.coUser.setHttp_access_port(http_port);
	                MyApplication.coUser.setUserName(loginUser);
	                MyApplication.coUser.setPassword(loginPwd);
	                MyApplication.coUser.setRefresh_android_vm_status_interval(Refresh_android_vm_status_interval);
	                MyApplication.coUser.setRes_android_x86(res_android_x86);
	                //must set the android client ip
	                MyApplication.coUser.setClient_ip(client_ip);
	                MyApplication.getInstance().setByodServer(loginServer);
	                MyApplication.getInstance().setMac(mac);
	                MyApplication.getInstance().setHardware(hardware);
	                MyApplication.getInstance().setRefresh_android_vm_status_interval(Refresh_android_vm_status_interval);
	            }
	            
				// Built once per activity instance; cancleAllDialog nulls it, so it is not reused
				// after onDestroy.
				if (vappStartDialog == null){
					vappStartDialog = new ProgressDialog(this);
					vappStartDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					vappStartDialog.setMessage(getResources().getString(R.string.appStarting));
					vappStartDialog.setCancelable(false);
				}
	            
	            scrlayout= (LinearLayout) findViewById(R.id.scrlayout);
	            curPage = (ScrollLayout) findViewById(R.id.scr);
	   
	            //set the bottom layout
	            layoutBottom = (LinearLayout) findViewById(R.id.layout_scr_bottom);

	            // set the pagelistener.
	            curPage.setPageListener(new ScrollLayout.PageListener() {
	                @Override
	                public void page(int page) {
	                    setCurPage(page);
	                }
	            });
	            
	            //set the keep alive timer
	            timePeriod = MyApplication.coUser.getHello_interval();
                timeout_count = MyApplication.coUser.getTimeout_count();
	            log("the keealve timeperiod:" + timePeriod + ". timeout_count:" + timeout_count);
	            
	            if (timePeriod == 0){
	                timePeriod = 300;
	            }
	            if (timeout_count <= 0){
                    timeout_count = 6;
                }
	            //set the timer
	            keepAliveTimer = new Timer();
	            // The first hello goes out after one full period, not at once; with a 60 s
	            // interval it runs at 60 s, 120 s and so on.
	            keepAliveTimer.schedule(new myKeepAliveTask(), timePeriod * 1000, timePeriod * 1000);
	            
                //add receiver
	            IntentFilter intentFilter  = new IntentFilter();
	            intentFilter.addAction(SPICE_CLOSE_ACTION);
	            registerReceiver(spiceCloseReceiverInst, intentFilter);
	            
	            
	            // The grid is built through the handler, not directly, and so runs after onCreate
	            // returns.
	            byodMainHandler.sendEmptyMessage(HANDLER_INIT_APP_LIST_VIEW_AND_START_CHECK_VM_STATUS_TIMER);

	            if (MyApplication.lastVappServerList != null){
	                byodMainHandler.sendEmptyMessage(HANDLER_RECONNECT_LAST_SESSION);
	            }
	        }
    	}else{
            // Not logged in: go to the existing LoginActivity and close this screen.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
            finish();
    	}
    }
    
    /**
     * Size passed to LoginActivity.setDreParam when settings are restored; 200 if none was saved.
     */
    private int getDreDbSize(){
        SharedPreferences settings = getSharedPreferences("Android.ByodClient", 0);
        return settings.getInt("dre_db_size", 200);
    }
    
    /**
     * Cancels the launch spinner only when it is showing, then drops the reference so a finished
     * activity holds no dialog.
     */
    private void cancleAllDialog(){
		if (vappStartDialog != null && vappStartDialog.isShowing()){
			vappStartDialog.cancel();
			vappStartDialog = null;
		}
	}
	@Override
    protected void onDestroy() {
		if (MyApplication.DEBUG){
			Log.d("activity recircle","ByodResourceActivity onDestroy.");
		}
    	MyApplication.getInstance().removeActivity(this);
		GlobalApp.globalApp.byodResourceActivity = null;
		cancleAllDialog();
		// The next onCreate starts its own timers.
		if (keepAliveTimer != null){
			keepAliveTimer.cancel();
			keepAliveTimer = null;
		}
		if (checkVmStatusTimer != null){
			checkVmStatusTimer.cancel();
			checkVmStatusTimer = null;
		}
		// Both notification flags are cleared so a new instance of this screen starts with them
		// false.
		isNewVersionNotifyClicked_Byod = false;
		isNewVersionNotifyClicked_Settings = false;
    	super.onDestroy();
    }
    @Override
    protected void onPause(){
    	if (MyApplication.DEBUG){
        	Log.d("activity recircle","ByodResourceActivity onPause.");
    	}
        super.onPause();
        //remove the push information
        OperationUtil.removeAllPushInfo(curPage, 20, R.id.iv_circle_container, "CircleView");
    }
    @Override
    protected void onStop(){
        if (MyApplication.DEBUG){
            Log.d("activity recircle","ByodResourceActivity onStop.");
        }
        super.onStop();
        
    }
    @Override
    protected void onRestart(){
        if (MyApplication.DEBUG){
            Log.d("activity recircle","ByodResourceActivity onRestart.");
        }
        super.onRestart();
   
    }
    /**
     * Get the position of the app by its UUID.
     */
    private int getPositionByAppUuid(String appUuid){
        if (appUuid == null || appUuid.length() == 0){
            return -1;
        }else{
            for (int i = 0; i < MyApplication.vappList.size(); i++){
                if (appUuid.equals(MyApplication.vappList.get(i).getApp_uuid())){
                    return i;
                }
            }
        }
        return -1;
    }
    @Override
    protected void onResume() {
    	Log.d("activity recircle","ByodResourceActivity  onResume.");
        super.onResume();
        MyApplication.getInstance().setDebug();
        GlobalApp.current_context = this;
        boolean flag = isUserLogin();
        if (flag && MyApplication.isInited){
            if (MyApplication.coUser.getUserState() == COUserEntry.STATE_OFFLINE){
                byodMainHandler.sendEmptyMessage(HANDLER_BACK_TO_LOGINACTIVITY);
            }else{
                failCount = 0;
                updatePushMessageNum();
            }
            if (MyApplication.DEBUG){
                Log.d("Login Time","ByodResouceActivity onResume");
            }
            changeTheme();
        }else{
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
        
    }
    @Override
    protected void onStart(){
        Log.d("activity recircle","ByodResourceActivity onStart.");
        super.onStart();
    }
    /**
     * Lets other classes post the message codes above to this screen.
     */
    public Handler getByodMainHandler(){
    	return byodMainHandler;
    }

	/**
	 * A float so the division in setGrid is not truncated: 21 apps give 21 / 20.0 = 1.05, and ceil
	 * makes that 2 pages.
	 */
	private static final float PAGE_SIZE = 20.0F;  // the number of every page.
	private String byodServer;
	private SessionState getSessionByHost(String ip){
		Iterator iter = GlobalApp.sessionMap.values().iterator();
		SessionState mySession;
		while (iter.hasNext()){
			mySession = (SessionState)iter.next();
			if (mySession != null){
				if (((ManualBookmark)mySession.getBookmark().get()).getHostname().equals(ip)){
					return mySession;
				}
			}
		}
		return null;
	}
	private SessionState getSessionByPortAndIp(String ip, String port){
		SessionState mySession = null;
		int serverPort;
		try{
			serverPort = Integer.parseInt(port);
		}catch(NumberFormatException e){
			return null;
		}
		
		Iterator iter = GlobalApp.sessionMap.values().iterator();
		while (iter.hasNext()){
			mySession = (SessionState)iter.next();
			if (mySession != null){
				if (((ManualBookmark)mySession.getBookmark().get()).getHostname().equals(ip)
				    && ((ManualBookmark)mySession.getBookmark().get()).getPort() == serverPort){
					return mySession;
				}
			}
		}
		return null;
	}
	
	private void lastSessionReconnect(ArrayList<COVappServerEntry> lastServerList){
		
	    //reconnect the last sessions
	    if(lastServerList != null){
	        //get the window config
	        screenWidth = scrlayout.getWidth();
	        screenHeight = scrlayout.getHeight();
	        int width = screenWidth;
            int height = screenHeight;
            if (width < 800){
                width = 800;
            }
            String vapp_server_ip;
            String vapp_server_port; 
            String vapp_server_username;
            String vapp_server_passwd;                      
            String vapp_server_shellpath;
                
            BookmarkBase bookmark;
            ManualBookmark manualBookmark;
            for (COVappServerEntry vappServer : lastServerList){
                vapp_server_ip = vappServer.getVapp_ip();
                vapp_server_port = vappServer.getVapp_port();
                vapp_server_username = vappServer.getVapp_username();
                vapp_server_passwd = vappServer.getVapp_passwd();
                vapp_server_shellpath = vappServer.getVappShell();
                
                bookmark = new ManualBookmark();
                manualBookmark = (ManualBookmark) bookmark.get();
                
                manualBookmark.setHostname(vapp_server_ip);
                manualBookmark.setPort(Integer.valueOf(vapp_server_port));
                manualBookmark.setUsername(vapp_server_username);
                manualBookmark.setPassword(vapp_server_passwd);
                
                //screen settings
                manualBookmark.getActiveScreenSettings().setWidth(width);
        		manualBookmark.getActiveScreenSettings().setHeight(height);
        		
                //vapp program settings
        		manualBookmark.advancedSettings.setRemoteProgram("123");
        		
                SessionState lastSession = GlobalApp.createSession(bookmark);
                lastSession.setVappShell(vapp_server_shellpath);
                lastSession.setType(SessionState.SESSION_VAPP);
                lastSession.setSessionState(1);
                lastSession.setUIEventListener();
                lastSession.setEventListener();
                
                SessionThread myThread = new SessionThread(lastSession);
                myThread.start();
            }
	    }
    }
	
	/**
	 * Runs on the UI thread through HANDLER_LIGHTEN_APP_ICON once the VM reports ready, then
	 * queues a badge refresh.
	 */
	private void lightenAllAppIcon(){
	    
	    //update the all icon status in main ui thread
        OperationUtil.lightenAllAppIcon(curPage, 20, R.id.iv_myView, R.id.txt_userName);
	    
        //update the push information
        updateUIByPushInfo();
    }
	
	/**
	 * Posts a message instead of calling OperationUtil directly, so the keep-alive and
	 * message-count threads can ask for the update while the views are changed on the UI thread.
	 */
	private void updateUIByPushInfo(){
        byodMainHandler.sendEmptyMessage(HANDLER_UPDATE_UI_BY_PUSH_INFO);
    }
	
	
	/**
	 * The three bottom-bar icons, in the order theme, settings, logout; changeBackground replaces
	 * them with the current theme's set.
	 */
	int[] drawableIcon = new int[]{R.drawable.theme_icon_0_theme,R.drawable.theme_icon_0_settings, R.drawable.theme_icon_0_quit};
	/**
	 * Only codes 2 and 3 act: the stored error text is toasted and the user is sent back to login;
	 * every other code is ignored. It only sends handler messages, so timer and worker threads can
	 * call it.
	 */
	private void handleResponseCode(int responseCode){
        switch(responseCode){
        case 2:
        case 3:{
            Message msg = new Message();
            msg.obj = MyApplication.errorInfo;
            msg.what = HANDLER_TOAST_MESSAGE;
            byodMainHandler.sendMessage(msg);
            //exit the start page and clean the session and cookie
            byodMainHandler.sendEmptyMessage(HANDLER_BACK_TO_LOGINACTIVITY);
            break;
            }
        }
    }
	
	/**
	 * Held so the previous background bitmap can be recycled before a new one is decoded.
	 */
	Bitmap fullBackground = null;
	private void changeTheme(){
		// The theme index selects entries from the Theme arrays for text color, backgrounds and
		// icons.
		int theme = Theme.getTheme(getApplicationContext());
		Log.d("theme", "changeTheme theme=" + theme + " color=" + getResources().getColor(Theme.textColor[theme]));
		changeBackground(theme);
		
		findViews();
		// findViews runs before the name colors are set, so the bottom grid is rebuilt with the
		// current theme's icons.
		OperationUtil.setAllAppNameColor(curPage, R.id.txt_userName, getResources().getColor(Theme.textColor[theme]));
	}
	
	private void changeBackground(int theme) {
		// The old bitmap is recycled before decoding the next one, so two full-screen bitmaps are
		// not held at the same time.
		if (fullBackground != null) {
			fullBackground.recycle();
			fullBackground = null;
		}
		// The background is decoded from a resource URI and scaled to the screen size through
		// BitmapUtil.getThumbnail; if that returns null the old view background stays.
		fullBackground = BitmapUtil.getThumbnail(this,
				Uri.parse("android.resource://com.android.byodclient/drawable/" + Theme.fullBackground[theme]),
				ScreenUtils.getSreenWidth(ByodResourceActivity.this), ScreenUtils.getSreenHeight(ByodResourceActivity.this));
        if (fullBackground != null){
            findViewById(R.id.scrlayout).setBackgroundDrawable(new BitmapDrawable(fullBackground));
        }
        
        //set the backgroundresource for theme
		if (theme == 1){
		    findViewById(R.id.ll_gridview_root).setBackgroundResource(Theme.footBackground[theme]);
		    findViewById(R.id.ll_gridview_root).getBackground().setAlpha(255);
		}else{
		    findViewById(R.id.ll_gridview_root).setBackgroundColor(theme == 0 ? getResources().getColor(Theme.footBackground[0]) : Theme.footBackground[theme]);
            findViewById(R.id.ll_gridview_root).getBackground().setAlpha(96);
		}
		// Icons for a theme sit in consecutive groups of three; for example theme 2 takes
		// drawableIconRes entries 6, 7 and 8.
		for(int i = 0; i < drawableIcon.length; i++){
			this.drawableIcon[i] = Theme.drawableIconRes[drawableIcon.length * theme + i];
		}
	}
	
	/**
	 * Builds the one-row bottom grid. Margins and spacing are scaled from a 720 x 1280 layout: on
	 * a 1080 x 1920 screen the top and bottom margins are 1920*80/1280/2 = 60 px and the side
	 * margins 1080*32/720 = 48 px. The itemName order must match drawableIcon and the positions
	 * handled in ItemClickListener.
	 */
	private void findViews() {
		String itemName[] = new String[] {
				getResources().getString(R.string.ChangeThemeTitile),
				getResources().getString(R.string.moreSettings),
				getResources().getString(R.string.userLogout)};
		GridView gridview2 = (GridView) findViewById(R.id.gridview);
		
		int displayHeigth = getWindowManager().getDefaultDisplay().getHeight();
		int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.topMargin = displayHeigth * 80 / 1280 / 2;
		params.bottomMargin = displayHeigth * 80 / 1280 / 2;
		params.leftMargin = displayWidth * 32 / 720;
		params.rightMargin = displayWidth * 32 / 720;
		gridview2.setLayoutParams(params );
		gridview2.setHorizontalSpacing(displayWidth * 32 / 720);
		// One column per icon, so all three items sit in a single row.
		gridview2.setNumColumns(drawableIcon.length);
		gridview2.setOnItemClickListener(new ItemClickListener());
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		
		for (int i = 0; i < drawableIcon.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", drawableIcon[i]);
			map.put("ItemText", itemName[i]);
			lstImageItem.add(map);
		}
		
		SimpleAdapter saImageItems = new MySimpleAdapter(this, lstImageItem,
				R.layout.byodmain_h_scroll,
				new String[] { "ItemImage", "ItemText" }, new int[] {
						R.id.iv_View, R.id.tv_resName });
		gridview2.setAdapter(saImageItems);
	}
	
	/**
	 * Hides the item's badge, tints its icon for 500 ms, then opens the screen for position 0
	 * (theme), 1 (settings) or 2 (logout dialog).
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0,// The AdapterView where the
												// click happened
				View arg1,// The view within the AdapterView that was clicked
				int arg2,// The position of the view in the adapter
				long arg3// The row id of the item that was clicked
		) {
			View badge = arg1.findViewWithTag("badge");
			if (badge != null){
				((BadgeView)badge).hide();
			}
			OperationUtil.setColorFilterAndRecover(byodMainHandler, (ImageView)arg1.findViewById(R.id.iv_View), 500);
			// 在本例中arg2=arg3
			switch(arg2){
			case 0:{
				startActivity(new Intent(ByodResourceActivity.this, ChangeThemeActivity.class));
				break;
			}
			case 1:{
				Intent bookmarkIntent = new Intent(ByodResourceActivity.this, SettingsHomeActivity.class);
    			startActivity(bookmarkIntent);
				// Marks that the settings screen was opened from here; onDestroy clears it again.
				isNewVersionNotifyClicked_Byod = true;
				break;
			}
			case 2:{
				logoutdialog();
				break;
			}
			}
		}
    }
	/**
	 * Rebuilds every page from vappList. A non-null gridView means an earlier build exists, so its
	 * pages are removed and the count reset before the new pages are added. Each page gets its own
	 * DateAdapter with the full list and the page index i; an empty list gives 0 pages and no
	 * grid.
	 */
	private void setGrid(){
		PageCount = (int)Math.ceil(MyApplication.vappList.size() / PAGE_SIZE);
		curPage = (ScrollLayout)findViewById(R.id.scr);
		if (gridView != null){
			curPage.removeAllViews();
			curPage.setPageCount(0);
		}
		curPage.setPageCount(PageCount);
		int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		int displayHeigth = getWindowManager().getDefaultDisplay().getHeight();
		for (int i = 0; i < PageCount; i++){
			gridView = new GridView(this);
			myAdapter = new DateAdapter(this, MyApplication.vappList, i);
			gridView.setAdapter(myAdapter);
			// Four columns, with spacing scaled from a 720 x 1280 layout like the bottom grid.
			gridView.setNumColumns(4);
			gridView.setHorizontalSpacing(displayWidth * 16 / 720);
			gridView.setVerticalSpacing(displayHeigth * 32 / 1280);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setOnItemClickListener(gridListener);
			// Returning false leaves the long click unconsumed.
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					return false;
				}
			});
			curPage.addView(gridView);
		}
	}
	
	/**
	 * Runs on the UI thread from onPostExecute. On success, app type 0 starts through
	 * SessionActivity with the app's server flag and any other type through SpiceActivity. On
	 * failure, codes 1, -1 and 7 only show a toast, and the rest go to handleResponseCode.
	 * isCurrentAppEnable is set true on every path so the next tap is accepted.
	 */
	private void handleAppStartResult(boolean result){
		if (vappStartDialog != null && vappStartDialog.isShowing()){
			vappStartDialog.cancel();
		}
		if (result){
            if (MyApplication.current_vapp.getApp_type() == 0){
                vapp_start(MyApplication.current_vapp.getServerFlag());
            }else{
                x86app_start();
            }
		}else{
			log("the app start error:" + MyApplication.errorInfo);
			if (MyApplication.response_code == 1 || MyApplication.response_code == -1
				|| MyApplication.response_code == 7){
				Message msg = new Message();
				msg.obj = MyApplication.errorInfo;
				msg.what = HANDLER_TOAST_MESSAGE;
				byodMainHandler.sendMessage(msg);
				isCurrentAppEnable = true;return;
			}else{
				handleResponseCode(MyApplication.response_code);
			}
		}
		isCurrentAppEnable = true;
	}
	
	/**
	 * Gate against a second launch: gridListener sets it false, and handleAppStartResult sets it
	 * true once the result is handled.
	 */
	private boolean isCurrentAppEnable = true;
	/**
	 * Turns the tapped cell into a list index: position 3 on page 1 gives 3 + 1 * 20.0 = 23.
	 * current_vapp is set even when the tap is then ignored. Type 0 apps can always start; other
	 * types only when enabled, and only if no launch is pending. The app's count in the
	 * "icon_config" preferences is reset to 0 with a synchronous commit before the launch task
	 * starts.
	 */
	public AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener(){
		@Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
			if (MyApplication.DEBUG){
				Log.d("x86appStart","x86app clicked");
				Log.d("x86appStart","isCurrentAppEnable = " + isCurrentAppEnable);
			}
			PageCurrent = curPage.getCurScreen();
			gridID = (int)(arg2 + PageCurrent * PAGE_SIZE);
			MyApplication.current_vapp = MyApplication.vappList.get(gridID);
			if ((MyApplication.current_vapp.getApp_type() == 0 || MyApplication.current_vapp.isEnable()) && isCurrentAppEnable){
        		isCurrentAppEnable = false;
        		log("the app position:" + arg2);
        		log("the app name:" + MyApplication.current_vapp.getApp_name());
        		log("the app UUID:" + MyApplication.current_vapp.getApp_uuid());
        		OperationUtil.setColorFilterAndRecover(byodMainHandler, (ImageView)arg1.findViewById(R.id.iv_myView), 500);
            	View badge = ((ViewGroup)((ViewGroup)arg1).findViewById(R.id.iv_circle_container)).findViewWithTag("CircleView");
            	if (badge !=  null){
            		((BadgeView)badge).hide();
            	}
        		SharedPreferences sharedPreferences= GlobalApp.current_context.getSharedPreferences("icon_config", Context.MODE_PRIVATE); 
		    	SharedPreferences.Editor edit = sharedPreferences.edit();
		    	edit.putInt(MyApplication.current_vapp.getApp_uuid(), 0);
		    	edit.commit();
		    	//start app here
		    	VappStartAncTask vappStart = new VappStartAncTask();
		    	vappStart.execute();
			}
		}
	};
	
	/**
	 * Checks the X86 connection parameters first and only shows the app_connect_params_error toast
	 * when they are missing.
	 */
	private void x86app_start(){
		if (!OperationUtil.checkX86startParams()){
			Message msg = new Message();
            msg.what = HANDLER_TOAST_MESSAGE;
            msg.obj = getResources().getString(R.string.app_connect_params_error);
            byodMainHandler.sendMessage(msg);
		}else{
			OperationUtil.startX86App(this, SpiceActivity.class);
		}
	}
	private boolean checkX86startParams(Bundle bundle){
		if (bundle.getString("ip") == null 
			|| bundle.getString("ip").equals("")
			|| bundle.getString("port") == null
			|| bundle.getString("port").equals("")
			|| bundle.getString("password") == null
			|| bundle.getString("password").equals("")){
			return false;
		}
		return true;
	}
	
    private void vapp_start(int flag){
    	OperationUtil.startVapp(flag, this, SessionActivity.class);
	}
	
    /**
     * Rebuilds all page dots on each call; each dot's id is its page index, so the dot whose id
     * equals page gets the selected background. With PageCount 0 no dots are shown.
     */
    public void setCurPage(int page){
        // img(points).
        layoutBottom.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
        params.leftMargin=10;  
        params.rightMargin=10;
		//底部bar 新建imageView
		for (int i = 0; i < PageCount; i++){
			imgCur = new ImageView(this);
			imgCur.setBackgroundResource(R.drawable.bg_img_item);
			imgCur.setLayoutParams(params);  
			imgCur.setId(i);
			if (imgCur.getId() == page){
				//选中页状态
				imgCur.setBackgroundResource(R.drawable.bg_img_item_true); 
			}
			layoutBottom.addView(imgCur);
		}
    }
    
    /**
     * The message-count query is a network call, so it runs on a new thread. A reply of 0
     * refreshes the badges; any other code stores the server's error text and goes to
     * handleResponseCode. If the request itself fails, nothing happens.
     */
    public void updatePushMessageNum(){
        new Thread(new Runnable(){
            @Override
            public void run(){
                String content = MyApplication.coJson.constructQueryMessageNum(MyApplication.coUser.getUserName(), 
                                                                           MyApplication.getInstance().getMac(), 
                                                                           hardware);
                if(MyApplication.coMsg.byod_query_message_num(MyApplication.getInstance().getByodServer(), 
                                                              MyApplication.coUser.getHttp_access_port(), content)){
                	int ret = Integer.valueOf(MyApplication.coMsg.getResponse_code());
                	log("the keep alive result:" + ret);
                    if (ret == 0){
                        //update the push information
                        updateUIByPushInfo();
                    }else{
                        MyApplication.errorInfo = MyApplication.coMsg.getErrorInfo();
                        handleResponseCode(ret);
                    }
                }
            }
        }).start();
    }
    
    /**
     * Runs on the worker thread started from logoutdialog; userExit follows whatever the logout
     * request returns.
     */
    private void userLogout(){
    	//userlogout when dialog show.
		String content = MyApplication.coJson.constructLoginOut(MyApplication.coUser.getUserName(), 
				MyApplication.getInstance().getMac(), hardware);
		MyApplication.coMsg.user_logout(MyApplication.getInstance().getByodServer(), MyApplication.coUser.getHttp_access_port(), content);
		userExit();
    }
    /**
     * Skips the dialog while the activity is finishing, since a dialog cannot be shown on a
     * closing window; confirming calls userExit at once, without a server logout.
     */
    public void forceQuitDialog(){
		if(!isFinishing()){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.logout));
		builder.setMessage(getResources().getString(R.string.forceQuit));
		builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				userExit();
			}
		});
		
		builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.show();
		}
    }
	
    /**
     * Confirmation before logout; the network logout runs on a new thread because the click
     * arrives on the UI thread.
     */
    public void logoutdialog(){
		if(!isFinishing()){
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(getResources().getString(R.string.userLogout));
	        builder.setMessage(getResources().getString(R.string.UserVerifyLogout));
	        builder.setPositiveButton(getResources().getString(R.string.logout), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                new Thread(new Runnable(){
	                    
	                    @Override
	                    public void run(){
	                        userLogout();
	                    }
	                }).start();	    
	            }
	        });
	        builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                return;
	            }
	        });
	        builder.show();
		}
    }
	/**
	 * Only the first press of Back, repeat count 0, opens the logout dialog; repeats from holding
	 * the key are ignored.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent events) {  
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:  
	         if (events.getRepeatCount() == 0) {  
	        	 logoutdialog();   
	        }  
	        break;  
	    }  
	     return false;  
	}  
	/**
	 * Polls VM status until the server gives a final answer: 0 lightens the icons and stops
	 * polling, 1 stops polling, and 2 or 3 send the user back to login. Other codes, or a failed
	 * request, leave the timer running for the next period. Cancelling the timer from inside its
	 * own task stops later runs; the current run still finishes.
	 */
	class CheckVmStatusTask extends TimerTask{

        @Override
        public void run() {
                if (OperationUtil.checkVmStatus(ByodResourceActivity.this)){
                	int ret = Integer.valueOf(MyApplication.coMsg.getResponse_code());
                    if (ret == 0){
                        byodMainHandler.sendEmptyMessage(HANDLER_LIGHTEN_APP_ICON);
                        if (checkVmStatusTimer != null){
                            checkVmStatusTimer.cancel();
                            checkVmStatusTimer.purge();
                            checkVmStatusTimer = null;
                        }
                    }else if (ret == 1){
                        log("android\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd...");
                        if (checkVmStatusTimer != null){
                            checkVmStatusTimer.cancel();
                            checkVmStatusTimer.purge();
                            checkVmStatusTimer = null;
                        }
                    }else if (ret == 3){
                    	MyApplication.errorInfo = MyApplication.coMsg.getErrorInfo();
                    	handleResponseCode(ret);
                    }else if (ret == 2){
                    	MyApplication.errorInfo = MyApplication.coMsg.getErrorInfo();
                    	handleResponseCode(ret);
                    }
                }
        }
	}
	
	/**
	 * Login flag kept in the "Android.ByodClient" preferences; false when it was never written.
	 */
	private boolean isUserLogin(){
		SharedPreferences settings = getSharedPreferences("Android.ByodClient", 0);
		return settings.getBoolean("isUserLogin", false);
	}
	private void setIsUserLogin(boolean isUserLogin){
		SharedPreferences settings = getSharedPreferences("Android.ByodClient", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isUserLogin", isUserLogin);
		editor.commit();
	}

	/**
	 * Consecutive keep-alive misses; it is written by the timer thread and cleared on the UI
	 * thread in onResume and on return to login.
	 */
	private int failCount = 0;
	/**
	 * A hello is sent only while the screen is unlocked and this app is on top; otherwise the tick
	 * counts as a miss. Any successful request clears the count. With timeout_count 6, the sixth
	 * miss in a row gives failCount 6 > 5 and returns to login, which is 30 minutes at a 300 s
	 * period.
	 */
	class myKeepAliveTask extends TimerTask{
		@Override
		public void run(){
            Log.d("keepalive","keepalive. failCount=" + failCount + ". timeout_count=" + MyApplication.coUser.getTimeout_count());
			if (!ApplicationStateUtil.isScreenLocked(ByodResourceActivity.this) && ApplicationStateUtil.isApplicationOnTop(ByodResourceActivity.this)){
				String content = MyApplication.coJson.constructKeepAlive(MyApplication.coUser.getUserName(), "",
                        MyApplication.getInstance().getMac(), hardware, "");
                if (MyApplication.coMsg.byod_keep_alive(MyApplication.getInstance().getByodServer(), MyApplication.coUser.getHttp_access_port(), content)) {
                    failCount = 0;
                    int ret = Integer.valueOf(MyApplication.coMsg.getResponse_code());
                    log("the keep alive result:" + ret);
                    // A 0 reply refreshes the badges; other codes go to handleResponseCode, which
                    // only acts on 2 and 3.
                    if (ret == 0){
                    	updateUIByPushInfo();
                    }else{
                        MyApplication.errorInfo = MyApplication.coMsg.getErrorInfo();
                        handleResponseCode(ret);
                    }
                }else{
            		failCount++;
            		log("the keep alive failed count:" + failCount);
            		if (failCount > timeout_count - 1){
        	    		byodMainHandler.sendEmptyMessage(HANDLER_BACK_TO_LOGINACTIVITY);
        	    	}
                }
			}else{
				failCount++;
				if (failCount > timeout_count - 1){
	    			byodMainHandler.sendEmptyMessage(HANDLER_BACK_TO_LOGINACTIVITY);
	    		}
			}
		}
	}
	/**
	 * Used by the handler's back-to-login path, which then opens LoginActivity itself. Unlike
	 * userExit it leaves LoginActivity.firstLogin unchanged and checks sessionMap for null before
	 * clearing it.
	 */
	private void killTimer(){
		if (keepAliveTimer != null){
            keepAliveTimer.cancel();
            keepAliveTimer.purge();
            keepAliveTimer = null;
        }
    	if (checkVmStatusTimer != null){
            checkVmStatusTimer.cancel();
            checkVmStatusTimer.purge();
            checkVmStatusTimer = null;
        }
        setIsUserLogin(false);
        MyApplication.coUser.setUserState(COUserEntry.STATE_OFFLINE);
        if (GlobalApp.sessionMap != null){
        	GlobalApp.sessionMap.clear();
        }
	}
	/**
	 * Full exit used after logout or forced quit: it stops both timers, marks the next login as a
	 * first login, clears the saved login flag and the user state, drops all sessions and then
	 * calls MyApplication.exit.
	 */
	public void userExit(){
	    if (keepAliveTimer != null){
            keepAliveTimer.cancel();
            keepAliveTimer.purge();
            keepAliveTimer = null;
        }
        if (checkVmStatusTimer != null){
            checkVmStatusTimer.cancel();
            checkVmStatusTimer.purge();
            checkVmStatusTimer = null;
        }
		LoginActivity.firstLogin = true;
		setIsUserLogin(false);
        MyApplication.coUser.setUserState(COUserEntry.STATE_OFFLINE);
        GlobalApp.sessionMap.clear();
        MyApplication.getInstance().exit();
	}
	/**
	 * Shows the spinner on the UI thread, fetches launch parameters for current_vapp in the
	 * background through OperationUtil.getAppParam, and passes the result back to
	 * handleAppStartResult on the UI thread.
	 */
	private class VappStartAncTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			if (vappStartDialog != null){
				vappStartDialog.show();
			}
		}
		@Override
		protected Boolean doInBackground(Void... params){
			return OperationUtil.getAppParam(ByodResourceActivity.this);
		}
		@Override
		protected void onPostExecute(Boolean result){
			handleAppStartResult(result);
		}
	}
	
	 class SessionThread extends Thread{
         SessionState lastSession;
         public SessionThread(SessionState session){
             lastSession = session;
         }
         @Override
         public void run(){
             super.run();
             lastSession.connect(null, getApplicationContext());
         }
     }
	
	/**
	 * Sends the statistics from a closed Spice session to the server as a keep-alive with the
	 * "stastices" extra. A missing or blank extra is ignored, and a non-zero reply is only logged,
	 * so it never sends the user back to login.
	 */
	private class spiceCloseReceiver extends BroadcastReceiver{
        
        @Override
        public void onReceive(Context context, Intent intent){
            if (intent.getAction().equals(SPICE_CLOSE_ACTION)){
                String stastices = intent.getStringExtra("stastices");
                if (stastices == null || stastices.trim().equals("")){
                    return;
                }
                log("spiceCloseReceiver receive the spice close");
                String content = MyApplication.coJson.constructKeepAlive(MyApplication.coUser.getUserName(), 
                                                                         "",
                                                                         MyApplication.getInstance().getMac(),
                                                                         hardware,
                                                                         stastices);
                log("spiceCloseReceiver content:" + content);
                if (MyApplication.coMsg.byod_keep_alive(MyApplication.getInstance().getByodServer(), 
                                                        MyApplication.coUser.getHttp_access_port(), content)) {
                    int ret = Integer.valueOf(MyApplication.coMsg.getResponse_code());
                    log("the keep alive result:" + ret);
                    if (ret != 0){
                        log("the keep alive stastices result failed:"  + ret);
                    }
                }
            }
        }
        
    }
}
