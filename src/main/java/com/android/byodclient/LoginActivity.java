/*
 * Runs the sign-in screen: onCreate sizes the form to a 2:3 box, restores the saved user, server
 * and port from the PREFERENCEFLAG preferences, and pushes stored display settings into LibSpice.
 * A click goes to loginListener, which validates the fields and starts loginAncTask. That task
 * parses host and port, sends the device description from constructTerminalEntry through coMsg,
 * and saves the reply into MyApplication and the preferences. On success, loginSuccess starts the
 * push service and the app-list load, then opens the gesture setup or the resource screen.
 * Failures reach the user through loginHandler and displayMessage, and a saved gesture makes
 * onStart jump to InputPasswordActivity.
 */
package com.android.byodclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.prirarix.android.push.client.ServiceManager;

import com.android.byodclient.entry.COTerminalInfoEntry;
import com.android.byodclient.entry.COUserEntry;
import com.android.byodclient.util.AndroidDeviceInfo;
import com.android.byodclient.util.COCpuManager;
import com.android.byodclient.util.COJsonParseUtil;
import com.android.byodclient.util.COMessageUtil;
import com.android.byodclient.util.OperationUtil;
import com.android.locus.LocusPassWordView;
import com.prirarix.spice.services.LibSpice;

import java.io.File;

import lanrira.android.afreerdp.application.GlobalApp;
import lanrira.android.afreerdp.application.NetworkStateReceiver;

public class LoginActivity extends Activity {
	
	EditText et_user;
	EditText et_pwd;
	EditText et_server;
	public COUserEntry coUser;
	
	String errorInfo = null;
	int response_code = -1;
	/**
	 * Device description built on the background thread in loginAncTask; its MAC and hardware id
	 * are copied into MyApplication and the preferences after a successful login.
	 */
	private COTerminalInfoEntry coTerminal;
	
	private ProgressDialog loginDialog;
    private COMessageUtil coMsg;
    private COJsonParseUtil coJson;
    
    private LocusPassWordView lpwv ;
    Button btn_ges_pwd;
    
    /**
     * Read nowhere in this class; logging here is gated by MyApplication.DEBUG instead.
     */
    private boolean debugMode = false;
    /**
     * Set in onCreate to "zh" for a Chinese locale and "en" for every other one, then sent as the
     * terminal language in constructTerminalEntry.
     */
    public static String my_terminal_language = "en";
    
    /**
     * Saved user and server, the latter with ":port" appended when the saved port is not 443, so
     * they compare directly against the text fields in the focus listeners and in loginAncTask.
     */
    String save_login = "";
	String save_server = "";
	String client_version = "";
	
	public static final String PREFERENCEFLAG = "Android.ByodClient";
	/**
	 * Static, so the receiver is created and registered on the application context only once per
	 * process, however many times this activity is recreated.
	 */
	private static NotificationReceiverProtect notificationReceiverProtect = null;
	
	/**
	 * Process-wide: only the first version check after start may show its dialog; onStart clears
	 * it after that check.
	 */
	public static boolean firstLogin = true;
	public static boolean isAutoCheckVersion = true;
	
	LinearLayout rootView;
	int width;
	int heigth;
	int displayHeigth;
	int displayWidth;
	int margin;
	
	/**
	 * The process-wide helpers in MyApplication are rebuilt here first, because later steps and
	 * other activities read them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		GlobalApp.current_context = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		MyApplication.coMsg = new COMessageUtil(this);
		MyApplication.coJson = new COJsonParseUtil(this);
		MyApplication.loader = new AsnycImageLoader(this);
		MyApplication.vmRunning = false;
		// From API 10 upward, lifts the UI thread policy so that blocking disk or network calls
		// made on the main thread are not flagged.
		if(android.os.Build.VERSION.SDK_INT > 9 ) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		String local = this.getResources().getConfiguration().locale.getLanguage();
		if("zh".equals(local)){
			my_terminal_language = "zh";
		}else{
			my_terminal_language = "en";
		}
		// JNI 需要知道断线续传需要的数据库大小.
		setDreParam(LoginActivity.this, this.getDreDbSize());
		// set 显示字体.
		setFontPath( LoginActivity.this );
		
		// Fits a 2:3 (width:height) box into the screen. Comparing width/height against 2/3 picks
		// the limiting side, since the 0.1 factors cancel. Example 1080x1920: 0.5625 < 0.667, so
		// width 1080 and height 1620; margin 108 gives a 972x1620 view with left margin 54, top
		// margin 100 and right margin 54. Example 1920x1080: height 1080 and width 720.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int wRatio = 2;
		int hRatio = 3;
		
		displayWidth = dm.widthPixels;
		displayHeigth = dm.heightPixels;
		if(MyApplication.DEBUG){
			Log.d("LoginActivity", "width = "+displayWidth + " heigth = "+displayHeigth);
		}
		
		margin = displayWidth* 1/10;
		if((displayWidth*0.1/displayHeigth)>(wRatio*0.1/hRatio)){
			heigth = displayHeigth;
			width  = displayHeigth*wRatio/hRatio;
		}else{
			width = displayWidth;
			heigth = displayWidth*hRatio/wRatio;
		}
		
		// Caps the height at 1920 and keeps the 2:3 ratio. For 1440x2560 the first pass gives
		// 1440x2160, which becomes 1280x1920.
		if(heigth>1920){
			heigth = 1920;
			width  = heigth*wRatio/hRatio;
		}
		
		rootView = (LinearLayout) this.findViewById(R.id.login_rootview);
		LinearLayout.LayoutParams lp = 
				new LinearLayout.LayoutParams(width-margin, heigth);
		lp.leftMargin = (displayWidth-width)/2+margin/2;
		lp.topMargin = (displayHeigth-heigth)/3;
		lp.rightMargin = margin/2;
		rootView.setLayoutParams(lp);
		
		// The version name is sent to the server as terminal_version; if the package lookup fails,
		// client_version stays empty.
		PackageManager pm= this.getPackageManager();   
		try {
			PackageInfo pi=pm.getPackageInfo(this.getPackageName(), 0);
			client_version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		MyApplication.getInstance().addActivity(this);

		lpwv = (LocusPassWordView) this.findViewById(R.id.mLocusPassWordView);
		
		et_user = (EditText) this.findViewById(R.id.et_username);
		et_pwd = (EditText) this.findViewById(R.id.et_password);
		et_server = (EditText) this.findViewById(R.id.et_serverAddress);
		et_pwd.setTypeface(Typeface.SANS_SERIF);
		
		Intent intent = this.getIntent();
		// Launch mode from the caller: 0 by default. onStart does nothing for 101 and runs the
		// network and version checks only for 0.
		isFirst = intent.getIntExtra("isfirst", 0);
		SharedPreferences settings = LoginActivity.this.getSharedPreferences(PREFERENCEFLAG, Context.MODE_PRIVATE);
		isSetPwd = settings.getInt("isSetPwd", 0);
		
		save_login = settings.getString("loginUser", "");
		String loginPwd = "";
		save_server = settings.getString("loginServer", "");
		// The port defaults to "443", and a port of 443 is never shown in the server field.
		String loginPort = settings.getString("loginPort", "443");
		isAutoCheckVersion = settings.getBoolean("isAutoCheckVersion", true);
		
		// Quality level (default 1) and motion blur (default true) are pushed into LibSpice on
		// every create, so a session uses the last saved values.
		int spiceQuality = settings.getInt("spiceQuality", 1);
		MyApplication.getInstance().setSpice_quaity_level(spiceQuality);
		
		boolean isAuto = settings.getBoolean("isAuto", true);
		MyApplication.isAuto = isAuto;
		
		LibSpice.onChangeQuaity(spiceQuality);
		
		MyApplication.enableMotionBlur= settings.getBoolean("enableMotionBlur", true);
		LibSpice.setMotionBlur(MyApplication.enableMotionBlur);
		
		et_user.setText(save_login);
		et_user.setSelection(save_login.length());
		// loginPwd is always empty here, so the password field always starts blank.
		et_pwd.setText(loginPwd);

		if(!loginPort.equals("443")){
			save_server += ":"+loginPort;
		}
		et_server.setText(save_server);
		et_server.setSelection(save_server.length());
		Button btn_login = (Button) this.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new loginListener());
		btn_ges_pwd = (Button) this.findViewById(R.id.btn_ges_pwd);
		
		btn_ges_pwd.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				intentToInputGesture();
			}
		});
		
		// Both focus listeners show the gesture button only while the user and server text still
		// match the saved pair and a gesture is marked as set; editing either one hides it.
		et_user.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				String tempUser = et_user.getText().toString();
				et_pwd.getText().toString();
				String tempServer = et_server.getText().toString();
				if(tempUser.equals(save_login)&&tempServer.equals(save_server)){
					if(isSetPwd != 1){
						btn_ges_pwd.setVisibility(View.GONE);
					}else{
						btn_ges_pwd.setVisibility(View.VISIBLE);
					}
				}else{
					btn_ges_pwd.setVisibility(View.GONE);
				}
			}
		});
		
		et_server.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				String tempUser = et_user.getText().toString();
				et_pwd.getText().toString();
				String tempServer = et_server.getText().toString();
				if(tempUser.equals(save_login)&&tempServer.equals(save_server)){
					if(isSetPwd != 1){
						btn_ges_pwd.setVisibility(View.GONE);
					}else{
						btn_ges_pwd.setVisibility(View.VISIBLE);
					}
				}else{
					btn_ges_pwd.setVisibility(View.GONE);
				}
			}
		});
		if(MyApplication.DEBUG){
			Log.d("LoginActivity", "the save password set:"+isSetPwd);
		}
		
		// If the preference says a gesture was set but lpwv holds none, the flag is cleared in
		// memory only; loginSuccess then treats the user as having no gesture.
		if(isSetPwd != 1){
			btn_ges_pwd.setVisibility(View.GONE);
		}else if(lpwv!=null&&lpwv.isPasswordEmpty()){
			//密码为空的话，代表以前设置密码失败。
			btn_ges_pwd.setVisibility(View.GONE);
			isSetPwd = 0;			
		}else{
			btn_ges_pwd.setVisibility(View.VISIBLE);			
		}

		coMsg = new COMessageUtil(this);
	    coJson = new COJsonParseUtil(this);
	    String loginInfo = this.getResources().getString(R.string.userLoginConnect2Server);
		// The spinner is not cancelable by the user; it is closed by onPostExecute on failure, or
		// by cancleAllDialog when the activity is destroyed.
		if (loginDialog == null) {
			loginDialog = new ProgressDialog(this);
			loginDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loginDialog.setMessage(loginInfo);
			loginDialog.setCancelable(false);
		}
				
		if (notificationReceiverProtect == null) {
			SharedPreferences sharedPrefs = this.getSharedPreferences("client_preferences" ,MODE_PRIVATE);
			notificationReceiverProtect = new NotificationReceiverProtect(getApplicationContext());
			notificationReceiverProtect.setSharedPrefs(sharedPrefs);
			getApplicationContext().registerReceiver(notificationReceiverProtect, notificationReceiverProtect.getFilter());				
		}
		
		// Removes this fixed external-storage directory and everything under it each time the
		// screen is created.
		File file= new File("/sdcard/prirarix_byod");
		LoginActivity.deleteFile(file);
	}
	
	///获取断线续传需要的数据库大小
	private int getDreDbSize(){
		SharedPreferences settings = LoginActivity.this.getSharedPreferences(PREFERENCEFLAG, Context.MODE_PRIVATE);
		int dreDbSize = settings.getInt(DRE_DB_SIZE, 200);
		return dreDbSize;
	}

	public static final String DRE_DB_SIZE = "dre_db_size";
	
	/**
	 * Removes this activity from MyApplication's list and closes the spinner, so no dialog stays
	 * attached to a destroyed window.
	 */
	protected void onDestroy(){
		MyApplication.getInstance().removeActivity(this);
		cancleAllDialog();
		super.onDestroy();
	}
	
	/**
	 * The reference is cleared only when the dialog was showing; a hidden dialog keeps its
	 * reference.
	 */
	private void cancleAllDialog(){
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.cancel();
			loginDialog = null;
		}
	}
	
	/**
	 * set UI Font Path
	 */
	public static void setFontPath(Context context){
		String fontPath = context.getCacheDir().getAbsolutePath().replace("cache", "lib/libfont.so");
		LibSpice.setFontPath(fontPath);
		if (MyApplication.DEBUG) {
			Log.d("LoginActivity", "setFontPath:"+fontPath);
		}
	}
	
	/**
	 * set the db path and uuid size
	 * @param dreDbSizeMB : the db size*MB.
	 */
	public static void setDreParam(Context context, int dreDbSizeMB){
		String dreDbPath = getSDPath()+File.separator+"COffice"+File.separator;
		LibSpice.setDreDbPath(dreDbPath, dreDbSizeMB);
		AndroidDeviceInfo adi = new AndroidDeviceInfo(context);
		String uuid = adi.getCombinedDeviceId().substring(8, 24);
		LibSpice.setUuid(uuid.getBytes(), 16);
		if (MyApplication.DEBUG) {
			Log.d("LoginActivity", "dre param uuid:"+uuid);
		}
	}
	
	/**
	 * delete the dre file after the use logout.
	 */
	public static void deleteDreFile(){
		String dreFilePath = getSDPath()+File.separator+"COffice"+File.separator+"dre";
		File dreFile = new File(dreFilePath);
		LoginActivity.deleteFile(dreFile);
	}

	/**
	 * get storage path
	 * @return
	 */
	public static String getSDPath(){ 
	     File sdDir = null;
	     String sdcardPath = "/mnt/sdcard";
	     boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
	     if(sdCardExist)   
	     {                               
	         sdDir = Environment.getExternalStorageDirectory();//获取跟目录
	         sdcardPath = sdDir.getPath();  
	     }
	     return sdcardPath;	     
	}
	
	///删除文件
	public static void deleteFile(File dir) {
		if(MyApplication.DEBUG){
			Log.d("LoginActivity", "deleteFile:"+dir.getAbsolutePath());
		}
		if (dir.isFile()) {
			dir.delete();
			return;
		} else if(dir.isDirectory()) {
			File[] files = dir.listFiles();
			if(files==null||files.length==0)
			{
				dir.delete();
			}
			else
			{	
				for(int index=0;index<files.length;index++)
				{			
					deleteFile(files[index]);
				}
				dir.delete();
			}
		}
	}
	
	/**
	 * Order matters: a stored gesture password always wins and leaves this screen. Only a plain
	 * launch (isFirst 0) with no gesture checks the network and the app version.
	 */
	protected void onStart() {
		super.onStart();
		if(isFirst == 101){
		}else{
			if(!lpwv.isPasswordEmpty()){
				intentToInputGesture();
			}else if(isFirst == 0){								
				GlobalApp.networkConnect = NetworkStateReceiver.isConnectedToNetwork(this);  
				if(!GlobalApp.networkConnect)
				{
					displayMessage(this.getResources().getString(R.string.networkAlertTitle), this.getResources().getString(R.string.networkNotReachable));
				}else{
					// Only the first check of the process may show a dialog, and only if
					// auto-check is enabled; firstLogin is cleared even when the check fails.
					VersionUpdate vu = new VersionUpdate();
					vu.setDialogToShow(firstLogin&&isAutoCheckVersion);
					vu.checkVersion();    
					//无论成功失败，都执行一次检测.
					firstLogin = false;
				}
			}
		}
	}
	
	/**
	 * current_context is reset here because onKeyDown finishes whatever activity it points to.
	 */
	protected void onResume(){
		super.onResume();
		MyApplication.getInstance().setDebug();
		GlobalApp.current_context = this;
	}
	
	int isFirst = 0;
	int isSetPwd = 0;
	
	/**
	 * REORDER_TO_FRONT reuses an existing gesture screen; this activity finishes so that back from
	 * there does not return to the form.
	 */
	private void intentToInputGesture(){
		Intent intent = new Intent();            	
		intent.setClass(LoginActivity.this, InputPasswordActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		LoginActivity.this.finish();
	}
	
	/**
	 * Writes the same "isSetPwd" key that onCreate reads.
	 */
	private void writeToPrefers(int isSet) {
		SharedPreferences settings = this.getSharedPreferences(PREFERENCEFLAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("isSetPwd", isSet);
		edit.commit();
	}
	
	/**
	 * 记住登陆状态
	 */
	private void setIsUserLogin(boolean isUserLogin) {
		SharedPreferences settings = LoginActivity.this.getSharedPreferences(PREFERENCEFLAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isUserLogin", isUserLogin);
		editor.commit();
	}
	
	/**
	 * login sucessfully， start push service and load the app list
	 */
	public void loginSuccess(Context context) {
		// The push login reuses the credentials and message server address just stored in
		// MyApplication by loginAncTask, so this must run after it.
		startPushService(MyApplication.coUser.getAndroid_message_server_ip(), MyApplication.coUser.getUserName(), MyApplication.coUser.getPassword(), MyApplication.getInstance().getHardware());
		setIsUserLogin(true);
		// The spinner is handed over to the app-list task. When the list loads, the user goes to
		// gesture setup if no gesture is set (never set, or reset because the user or server
		// changed), and otherwise to the resource list.
		OperationUtil.startAppListAncTask(this, loginDialog, new OperationUtil.GetAppListCallback() {	
			@Override
			public void onSuccess() {
				if (isSetPwd == 0) {
					startActivity(new Intent(LoginActivity.this, SetPasswordActivity.class));
				} else {
					startActivity(new Intent(LoginActivity.this, ByodResourceActivity.class));
				}
				LoginActivity.this.finish();
			}

			@Override
			public void onFail() {}
		});
	}
	
	/**
	 * 开启消息推送服务
	 * @param ip
	 * @param username
	 * @param password
	 * @param hardware
	 */
	public void startPushService(String ip, String username, String password, String hardware){
		Log.i("app", "login..........");
		if (ip == null || ip.length() == 0 || username == null || username.length() == 0 || password == null || password.length() == 0) {
			return;
		}else{	    
			if(ip.indexOf(":") != -1){
				ip = ip.substring(0, ip.indexOf(":"));				
			}
		}
		Log.d("asd", "message ip:"+ip);
		// Any running push service is stopped before the static serviceManager is replaced, so
		// only one instance runs.
		ServiceManager.stopService(LoginActivity.this);
		serviceManager = new ServiceManager(this, ip);
		if (serviceManager != null) {
			serviceManager.enableRestartService();
			serviceManager.setUser(username, password, hardware);
			serviceManager.setNotificationIcon(R.drawable.byod_icon_36);
			serviceManager.startService();
		}
	}
	
	static ServiceManager serviceManager = null;
	
	/**
	 * Returns "0.0.0" when the package lookup fails; the result is sent with the login request.
	 */
	private String getLocalVersion(){
		String localVersion = "0.0.0";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			localVersion = info.versionName;
			Log.d("testtest", "localVersion:"+info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.d("testtest", "LoginActivity getLocalVersion NameNotFoundException");
		}
		return localVersion;
	}

	/**
	 * 登陆过程开启线程
	 */
	private class loginAncTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {			
			String user = et_user.getText().toString().trim();
			String pwd = et_pwd.getText().toString().trim();
			String server = et_server.getText().toString().trim();
			if(server.startsWith("http://")){				
				server = server.replace("http://", "");
			}else if(server.startsWith("https://")){
				server = server.replace("https://", "");
			}	
			String temp_server = "";
			String tempPort = "";
			int index = server.indexOf(":");
			if(index == -1){
				temp_server = server;
				tempPort = "443";
			}else{
				temp_server = server.substring(0, index);
				tempPort = server.substring(index+1);
				if(tempPort.trim().equals("")){
					tempPort = "443";
				}
			}
			coTerminal = constructTerminalEntry();
			if (!coMsg.user_login(temp_server, tempPort, user, pwd,
					coTerminal, getLocalVersion())) {
				// On failure the error text and response code are kept in fields, because
				// onPostExecute runs later on the UI thread and reports them.
				errorInfo = coMsg.getErrorInfo();
				response_code = coMsg.getResponse_code();
				return false;
			} else {
				// A different user or server invalidates the stored gesture: it is cleared and
				// isSetPwd drops to 0, which sends loginSuccess to gesture setup.
				if(!save_login.equals(user)||!save_server.equals(server)){
					isSetPwd = 0;
					lpwv.resetPassWord("");
				}
				// The reply from coMsg is cast to COUserEntry; the typed password and name are put
				// on it, since the reply does not carry the values entered here.
				coUser = (COUserEntry) coMsg.getResult();
				coUser.setPassword(pwd);
				coUser.setUserName(user);
				coUser.setUserState(COUserEntry.STATE_ONLINE);
				MyApplication.getInstance().setCoUser(coUser);
				MyApplication.getInstance().setByodServer(temp_server);
				MyApplication.getInstance().setByodPort(tempPort);
				MyApplication.getInstance().setRefresh_android_vm_status_interval(coUser.getRefresh_android_vm_status_interval());
				MyApplication.getInstance().setMac(coTerminal.getTerminal_mac());
				MyApplication.getInstance().setHardware(coTerminal.getHardware());
				// 保存登录信息
				SharedPreferences settings = LoginActivity.this.getSharedPreferences(PREFERENCEFLAG, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("loginUser", MyApplication.coUser.getUserName()); // user name
				editor.putString("loginPwd", MyApplication.coUser.getPassword()); // password
				editor.putString("loginServer", MyApplication.getInstance().getByodServer()); // server address
				editor.putString("loginPort", MyApplication.getInstance().getByodPort());
				editor.putInt("httpPort", coUser.getHttp_access_port());
				editor.putInt("hello_interval", coUser.getHello_interval());
				editor.putInt("Refresh_android_vm_status_interval", coUser.getRefresh_android_vm_status_interval());
				editor.putInt("res_android_x86", coUser.getRes_android_x86());
				editor.putString("client_ip", coUser.getClient_ip());
				editor.putString("mac", coTerminal.getTerminal_mac());
				editor.putString("hardware", coTerminal.getHardware());
				editor.putString("android_message_server_ip", coUser.getAndroid_message_server_ip());
				editor.commit();	
				return true;
			}
		}
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the network call starts.
			if (loginDialog != null) {
				loginDialog.show();
			}
		}
		@Override
		protected void onPostExecute(Boolean result){
			// On success the spinner stays up, because loginSuccess passes it on to the app-list
			// load.
			if (result){
				loginSuccess(LoginActivity.this);
			}
			else
			{
				if (loginDialog != null && loginDialog.isShowing()) {
					loginDialog.cancel();
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = errorInfo;
				loginHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * The first empty or blank field wins, in the order user, password, server. The matching
	 * message goes into errorInfo, which the caller then shows.
	 */
	public boolean checkLoginParam(String user, String pwd, String server){
		boolean isValid = false;
		String userCheck = this.getResources().getString(R.string.user_check);
		String pwdCheck = this.getResources().getString(R.string.pwd_check);
		String serverCheck = this.getResources().getString(R.string.server_check);
		if(user==null||user.trim().equals("")){
			errorInfo = userCheck;
		}else if(pwd==null||pwd.trim().equals("")){
			errorInfo = pwdCheck;
		}else if(server==null||server.trim().equals("")){
			errorInfo = serverCheck;
		}else {
			isValid = true;
		}
		return isValid;
	}
	
	// 消息弹出框
	Dialog display;
	/**
	 * Nothing is shown while the activity is finishing, and a dialog still on screen is closed
	 * first, so at most one message is visible.
	 */
	public void displayMessage(String title, String sbResult)
	{
		if (!this.isFinishing()) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this).setTitle(
					title).setNegativeButton(this.getResources().getString(R.string.confirm), null)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(sbResult);
			if (ad != null) {
				if (display != null && display.isShowing()) {
					display.cancel();
				}
				display = ad.show();
			}
		}
	}
	
	///装载信息到coTerminal
	private COTerminalInfoEntry constructTerminalEntry() {
		String terminal_type = "ANDROID";
		int terminal_cpu = 0;
		AndroidDeviceInfo adi = new AndroidDeviceInfo(LoginActivity.this);
		String terminal_mac = adi.getWlanMacAddressString();
		String hardware = adi.getCombinedDeviceId();
		String terminal_version = client_version;// 应用程序版本.
		String terminal_name = android.os.Build.MODEL; // 手机型号
		DisplayMetrics dm = new DisplayMetrics();
		
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int terminal_screen_width = dm.widthPixels;
		int terminal_screen_height = dm.heightPixels;
		String terminal_screen_resolution = terminal_screen_width+"x"+terminal_screen_height;
		int terminal_screen_dpi = dm.densityDpi;
		//默认值ldpi（120dpi）、mdpi（160dpi）、hdpi（240dpi）与xhdpi（320dpi）
		terminal_screen_dpi = getAjustDpi(terminal_screen_dpi);
		if(MyApplication.DEBUG)Log.d("LoginActivity", "after getAjustDpi terminal_screen_dpi:"+terminal_screen_dpi);
		String terminal_language = my_terminal_language;
		
		//读取系统版本
		String terminal_os_version = android.os.Build.VERSION.RELEASE;
		//读取手机cpu频率
		if(!"".equals(COCpuManager.getMaxCpuFreq().trim())){
			terminal_cpu =  Integer.parseInt(COCpuManager.getMaxCpuFreq())/1024;
		}
		//手机内存总容量信息
		long terminal_memory = getTotalInternalMemorySize();
		
		COTerminalInfoEntry coTerminal = new COTerminalInfoEntry();
		coTerminal.setTerminal_type(terminal_type);
		coTerminal.setTerminal_os_version(terminal_os_version);
		coTerminal.setTerminal_cpu(terminal_cpu);
		coTerminal.setTerminal_memory(terminal_memory);
		coTerminal.setTerminal_screen_width(terminal_screen_width);
		coTerminal.setTerminal_screen_height(terminal_screen_height);
		coTerminal.setTerminal_screen_resolution(terminal_screen_resolution);
		coTerminal.setTerminal_mac(terminal_mac);
		coTerminal.setHardware(hardware);
		coTerminal.setTerminal_version(terminal_version);
		coTerminal.setTerminal_name(terminal_name);
		coTerminal.setTerminal_screen_dpi(terminal_screen_dpi);
		coTerminal.setTerminal_language(terminal_language);
		// A fixed capability string, sent unchanged with every login.
		coTerminal.setDraw_ability("vmqxl,decrypt");
		if(MyApplication.DEBUG){
			Log.d("LoginActivity", "the Terminal info: trminal_os_version-->"+terminal_os_version+"\n terminal_cpu-->"+terminal_cpu +"\n" +
					" terminal_memory--->"+terminal_memory +"\n the screen resolution--->"+terminal_screen_resolution);
		}
		return coTerminal;
	}
	
	/**
	 * Density is snapped to one of three buckets. At or below 200 it becomes 160, 201 to 280
	 * becomes 240, and above 280 it becomes 320. For example 213 becomes 240, 480 becomes 320 and
	 * 120 becomes 160.
	 */
	private int getAjustDpi(int terminal_screen_dpi) {
		// round the density down to 160, 240 or 320 dpi
		if(terminal_screen_dpi<=160){
			terminal_screen_dpi = 160;
		}else if(terminal_screen_dpi>160&&terminal_screen_dpi<=200){
			terminal_screen_dpi = 160;
		}else if(terminal_screen_dpi>200&&terminal_screen_dpi<=240){
			terminal_screen_dpi = 240;
		}else if(terminal_screen_dpi>240&&terminal_screen_dpi<=280){
			terminal_screen_dpi = 240;
		}else if(terminal_screen_dpi>280&&terminal_screen_dpi<=320){
			terminal_screen_dpi = 320;
		}else if(terminal_screen_dpi>320){
			terminal_screen_dpi = 320;
		}else{
			terminal_screen_dpi = 160;
		}
		return terminal_screen_dpi;
	}

	/**
	 * Created with the UI thread's looper when the activity is constructed, so the dialogs run on
	 * the UI thread. What 1 shows a login failure with msg.obj as its text; what 2 replaces the
	 * spinner text.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				displayMessage(LoginActivity.this.getResources().getString(R.string.userLoginFailed), (String) msg.obj);
				break;
			case 2:
				if (loginDialog != null){
					loginDialog.setMessage((String) msg.obj);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	class loginListener implements View.OnClickListener{
		/**
		 * Validation errors are posted to loginHandler without any network use. An offline device
		 * gets the network alert, and only a connected device starts loginAncTask.
		 */
		public void onClick(View v) {
			String user = et_user.getText().toString();
			String pwd = et_pwd.getText().toString();
			String server = et_server.getText().toString();
			if(!checkLoginParam(user,pwd,server)){
				Message msg = new Message();
				msg.what = 1;
				msg.obj = errorInfo;
				response_code = -1;
				loginHandler.sendMessage(msg);
				return;
			}
			
			GlobalApp.networkConnect = NetworkStateReceiver.isConnectedToNetwork(LoginActivity.this);  
			if(!GlobalApp.networkConnect)
			{
				displayMessage(LoginActivity.this.getResources().getString(R.string.networkAlertTitle), LoginActivity.this.getResources().getString(R.string.networkNotReachable));
			}
			else
			{
				loginAncTask lg = new loginAncTask();
				lg.execute();
				if (MyApplication.DEBUG)
					Log.d("Login Time", "execute loginAncTask");
				SharedPreferences settings = LoginActivity.this.getSharedPreferences(PREFERENCEFLAG, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Resets the stored "currentTime" counter to 0 on every login attempt that reaches
				// the server.
				editor.putInt("currentTime", 0);
				editor.commit();
			}
		}
	}
	
	/**
	 * Total size of the /data partition in MB: blocks times block size divided by 1048576. For
	 * example 8,000,000 blocks of 4096 bytes gives 31250.
	 */
	public long getTotalInternalMemorySize() {
	    File path = Environment.getDataDirectory(); /**以获得机身内存总大小，
	    /data 路径（Environment.getDataDirectory()）和sdcard 路径(Environment.getExternalStorageDirectory()) 并不是同一个路径； */
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long totalBlocks = stat.getBlockCount();
	    return totalBlocks * blockSize / (1024*1024);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			((Activity) GlobalApp.current_context).finish();
			MyApplication.getInstance().exit();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		return false;
	}
}
