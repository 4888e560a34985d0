/*
 * Shows a gesture-pattern unlock screen that, when the drawn pattern matches, reloads the saved
 * user, password and server from the "Android.ByodClient" preferences and logs in again in the
 * background. The pattern listener either starts loginAncTask or counts a wrong attempt, and the
 * count is saved under "currentTime" so that onResume can send the user back to LoginActivity once
 * maxTimes is reached, even after a restart. loginAncTask builds a COTerminalInfoEntry, calls
 * COMessageUtil.user_login off the UI thread and stores the returned user and settings. On
 * success, loginSuccess starts the push service and the app-list fetch before opening
 * ByodResourceActivity. A failure goes through InputPwdHandler to a dialog or to the login screen.
 */
package com.android.byodclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.prirarix.android.push.client.ServiceManager;

import com.android.byodclient.entry.COTerminalInfoEntry;
import com.android.byodclient.entry.COUserEntry;
import com.android.byodclient.util.AndroidDeviceInfo;
import com.android.byodclient.util.COCpuManager;
import com.android.byodclient.util.COJsonParseUtil;
import com.android.byodclient.util.COMessageUtil;
import com.android.byodclient.util.OperationUtil;
import com.android.locus.LocusPassWordView;
import com.android.locus.LocusPassWordView.OnCompleteListener;
import com.prirarix.spice.services.LibSpice;

import java.io.File;

import lanrira.android.afreerdp.application.GlobalApp;
import lanrira.android.afreerdp.application.NetworkStateReceiver;

/**
 * 手势密码登陆界面，复用登陆功能，登陆成功跳转至ByodResourceActivity
 * 
 */
public class InputPasswordActivity extends Activity {
	private LocusPassWordView lpwv;
	private Button btn_goLogin;
	private COUserEntry coUser = new COUserEntry();
	private COMessageUtil coMsg;
	private COJsonParseUtil coJson;
	private String errorInfo;
	private ProgressDialog loginDialog;
	COTerminalInfoEntry coTerminal;
	private int response_code = -1;
	private String client_version = "";
	/**
	 * Static, so it is shared by every instance of this screen; it is also saved to preferences by
	 * setCurrentTime and reloaded in onResume, which keeps the two copies in step.
	 */
	private static int currentTimes = 0;// 当前手势密码错误次数
	private static int maxTimes = 5;// 允许的最大错误次数
    Dialog display;
	private int displayWidth = 0;
	private int displayHeigth = 0;
	private int width = 0;
	private int heigth = 0;
	/**
	 * Width taken off the root layout so that at least a tenth of the display width stays as side
	 * space; onCreate computes it and splits it evenly between the left and right margins.
	 */
	private int margin = 0;//适当改变layout的宽度
	private LinearLayout rootView = null;

	private boolean debugMode = false;
	private String tag = InputPasswordActivity.class.getSimpleName();
	public void log(String res) {
		if (debugMode) {
			Log.d(tag, res);
		}
	}
	
	/**
	 * Runs on the UI thread and handles only what == 2, which onPostExecute sends on a failed
	 * login with the error text in obj. Response code 4, copied from coMsg in doInBackground,
	 * shows the userLoginPwdError toast and returns to LoginActivity; any other code shows a
	 * dialog with the server's error text.
	 */
	Handler InputPwdHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				lpwv.clearPassword();
				if(response_code==4)
				{
					Toast.makeText(InputPasswordActivity.this,getResources().getString(R.string.userLoginPwdError), Toast.LENGTH_LONG).show();
					intentToLogin();
				}
				else
				{
				    displayMessage(getResources().getString(R.string.userLoginFailed),(String)msg.obj);
				}
				break;
			}
		};
	};

    
	/**
	 * Static, so it outlives this activity; startPushService stops the running service and
	 * replaces this reference on each successful login.
	 */
	static ServiceManager serviceManager = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// onKeyDown finishes whatever activity GlobalApp.current_context holds, so it must point
		// here while this screen is in front; onResume sets it again.
		GlobalApp.current_context = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_input_password);
		MyApplication.getInstance().addActivity(this);

		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		btn_goLogin=(Button)findViewById(R.id.btn_goLogin);
		
		coMsg = new COMessageUtil(this);
		coJson = new COJsonParseUtil(this);
		// 更新版本
		if (LoginActivity.firstLogin && LoginActivity.isAutoCheckVersion) {
			// Runs only once per process, because firstLogin is cleared right after the check.
			VersionUpdate vu = new VersionUpdate();
			vu.checkVersion();
			LoginActivity.firstLogin = false;
		}

		// 读取当前码率
		SharedPreferences settings = getSharedPreferences("Android.ByodClient",
				0);
		// Falls back to quality 1 when nothing was saved; the value is pushed both to
		// MyApplication and to LibSpice so they agree.
		int spiceQuality = settings.getInt("spiceQuality",
				1);
		MyApplication.getInstance().setSpice_quaity_level(spiceQuality);
		// 读取是否自动登陆
		boolean isAuto = settings.getBoolean("isAuto", true);
		MyApplication.isAuto = isAuto;

		LibSpice.onChangeQuaity(spiceQuality);
		MyApplication.enableMotionBlur=settings.getBoolean("enableMotionBlur",true);
		LibSpice.setMotionBlur(MyApplication.enableMotionBlur);
		
		// / 终端信息参数获取
		DisplayMetrics dm = new DisplayMetrics();

		int ratioWidth = 30;//宽高比
		int ratioHeight = 66;
		
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeigth = dm.heightPixels;
	
		// Fits a 30:66 box inside the display; the "*0.1 * 10" forces double division. Example:
		// 1080x1920 gives 0.5625 > 0.4545, so height binds: heigth = 1920 and width = 1920*30/66 =
		// 872. A 720x1600 display gives 0.45 < 0.4545, so width binds: width = 720 and heigth =
		// 720*66/30 = 1584.
		if((displayWidth*0.1 * 10/ displayHeigth)>((ratioWidth*0.1 * 10)/ratioHeight)){
			heigth=displayHeigth;
			width=displayHeigth*ratioWidth/ratioHeight;
		}
		else{
			width=displayWidth;
			heigth=displayWidth*ratioHeight/ratioWidth;
		}
		// Caps the height at 1920 px while keeping the ratio; for example 1440x3200 first gives
		// 1440x3168, which becomes 872x1920.
		if(heigth>1920){
			heigth=1920;
			width=heigth*ratioWidth/ratioHeight;
		}
		
		// When less than a tenth of the width would be left over, the shortfall becomes margin.
		// Example: for 720x1600 the leftover is 0 and the tenth is 72, so margin = 72, the layout
		// is 648 wide and each side margin is 36.
		if((displayWidth-width)<(displayWidth*1/10)){
			margin=(displayWidth*1/10)-(displayWidth-width);
		}
		
		Log.d(tag, "width="+width+". heigth="+heigth);
		
		rootView = (LinearLayout) findViewById(R.id.mInputPasswordRootView);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width-margin, heigth);
		params.leftMargin = ((displayWidth-width)/2)+(margin/2);
		// Uses a third rather than half of the spare height, so the box sits above the vertical
		// centre.
		params.topMargin =(displayHeigth-heigth)/3;
		params.rightMargin =((displayWidth-width)/2)+(margin/2);
		rootView.setLayoutParams(params);
		
		PackageManager pm = getPackageManager();
		// If the lookup fails, client_version stays "", and that is what constructTerminalEntry
		// reports as terminal_version.
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			client_version = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String loginInfo = getResources().getString(R.string.userLoginConnect2Server);
		// Built once and not cancelable by the user; onPreExecute shows it, loginSuccess hands it
		// to OperationUtil, and cancleAllDialog or onPostExecute close it.
		if (loginDialog == null) {
			loginDialog = new ProgressDialog(this);
			loginDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loginDialog.setMessage(loginInfo);
			loginDialog.setCancelable(false);	
		}
		
		lpwv.setOnCompleteListener(new OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				// The stored port falls back to "443" when none was saved; the error counter is
				// reset to 0 as soon as the pattern matches.
				if (lpwv.verifyPassword(mPassword)) {// 密码正确
					SharedPreferences login = getSharedPreferences("Android.ByodClient", MODE_PRIVATE);
					MyApplication.coUser.setUserName(login.getString("loginUser", ""));
					MyApplication.coUser.setPassword(login.getString("loginPwd", ""));
					MyApplication.getInstance().setByodServer(login.getString("loginServer", ""));
					MyApplication.getInstance().setByodPort(login.getString("loginPort", "443"));
					// Points the field at the shared MyApplication.coUser, because doInBackground
					// reads the credentials from this field.
					coUser = MyApplication.coUser;
					setCurrentTime(0);
			    	//检查网络
			    	boolean networkConnect=NetworkStateReceiver.isConnectedToNetwork(InputPasswordActivity.this);
			    	// With no network, only a dialog is shown and the pattern is reset, so the
			    	// user can draw again without starting any login.
			    	if(networkConnect==false)
			    	{
			    		displayMessage(getResources().getString(R.string.networkAlertTitle), getResources().getString(R.string.networkNotReachable));
			    		lpwv.reset();
			    	} 
			    	else
			    	{
			    		loginAncTask lg=new loginAncTask();
			    		lg.execute();
			    		if(MyApplication.DEBUG){
				    		Log.d("Login Time", "execute loginAncTask");
				    	}
					}
					
				} else { // 密码错误逻辑处理
					// Example with maxTimes 5: the third wrong pattern shows 2 tries left. The
					// fifth disables touch, clears isSetPwd and saves the count as maxTimes, so
					// the next onResume redirects to LoginActivity.
					currentTimes += 1;
					if (currentTimes >= maxTimes) {
						String str = String.format(	getResources().getString(R.string.LSLocusLoginErrorMask),	maxTimes);
						Toast.makeText(InputPasswordActivity.this, str,Toast.LENGTH_LONG).show();
						lpwv.disableTouch();
						SharedPreferences settings = getSharedPreferences("Android.ByodClient",	MODE_PRIVATE);
						Editor editor = settings.edit();
						// 未设置手势密码
						editor.putInt("isSetPwd", 0);
						editor.commit();
						setCurrentTime(maxTimes);
					} else {
						String str = String.format(	getResources().getString(R.string.LSLocusPasswordErrorMask), maxTimes - currentTimes);
						Toast.makeText(InputPasswordActivity.this, str,Toast.LENGTH_LONG).show();
						lpwv.clearPassword();
						setCurrentTime(currentTimes);
					}
				}
			}
		});
		
		// Does the same as intentToLogin, passing the "isfirst" extra 101 and finishing this
		// screen.
		btn_goLogin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(InputPasswordActivity.this,LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("isfirst", 101);
				startActivity(intent);
				InputPasswordActivity.this.finish();
			}
		});
	}
	
	protected void onDestroy() {
		MyApplication.getInstance().removeActivity(this);
		// Closes a still-showing progress dialog so that it does not stay up after the activity
		// goes away.
		cancleAllDialog();
		super.onDestroy();
	}
	
	private void cancleAllDialog() {
        // 关闭时判断登录对话框是否存在
		 if (loginDialog!=null&&loginDialog.isShowing()) {
			 loginDialog.cancel();
			 loginDialog=null;
		 }
	}
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.getInstance().setDebug();
		GlobalApp.current_context = InputPasswordActivity.this;
		// Reloads the saved count, so a lockout survives a process restart. At the limit, it wipes
		// the saved gesture password and isSetPwd and leaves for LoginActivity; otherwise it
		// undoes the disableTouch done on the last wrong attempt.
		currentTimes = getCurrentTime();
		if (currentTimes >= maxTimes) {
			SharedPreferences settings = getSharedPreferences("Android.ByodClient", MODE_PRIVATE);
			Editor editor = settings.edit();
			// 未设置手势密码
			editor.putInt("isSetPwd", 0);
			// 删除之前保存的密码
			editor.putString("Gesturepassword", "");
			editor.commit();
			lpwv.clearPassword();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}else{
			lpwv.enableTouch();
		}
	}
	
	/**
	 * commit() writes synchronously, so onResume always reads the latest count.
	 */
	private void setCurrentTime(int time) {
		SharedPreferences settings = getSharedPreferences("Android.ByodClient",	MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt("currentTime", time);
		editor.commit();
	}
	
	private int getCurrentTime() {
		SharedPreferences settings = getSharedPreferences("Android.ByodClient", MODE_PRIVATE);
		return settings .getInt("currentTime", 0);
	}

	/**
	 * 记录用户上次登陆状态，true成功，false失败
	 * 
	 * @param isUserLogin
	 */
	private void setIsUserLogin(boolean isUserLogin) {
		SharedPreferences settings = getSharedPreferences("Android.ByodClient", MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean("isUserLogin", isUserLogin);
		editor.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Size of the data partition in MiB, computed as block count times block size divided by
	 * 1048576. Example: 2,000,000 blocks of 4096 bytes give 8,192,000,000 bytes, which is 7812
	 * MiB.
	 */
	public long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return (totalBlocks * blockSize) / (1024 * 1024);
	}

	/**
	 * 获取终端信息
	 */
	private COTerminalInfoEntry constructTerminalEntry() {
		String terminal_type = "ANDROID";
		String terminal_os_version;
		int terminal_cpu = 0;
		long terminal_memory;
		int terminal_screen_width;
		int terminal_screen_height;
		String terminal_mac;
		String hardware;
		String terminal_version;
		String terminal_name;
		int terminal_screen_dpi;
		String terminal_screen_resolution;
		String terminal_language;

		AndroidDeviceInfo adi = new AndroidDeviceInfo(InputPasswordActivity.this);
		terminal_mac = adi.getWlanMacAddressString();
		hardware = adi.getCombinedDeviceId();
		terminal_version = client_version;
		terminal_name = Build.MODEL;
		// 屏幕分辨率获取
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		terminal_screen_width = dm.widthPixels;
		terminal_screen_height = dm.heightPixels;
		terminal_screen_resolution = terminal_screen_width + "x"
				+ terminal_screen_height;
		terminal_screen_dpi = dm.densityDpi;
		// Rounds the real density to one of 160, 240 or 320 before it is sent.
		terminal_screen_dpi = getAjustDpi(terminal_screen_dpi);
		// 语言获取
		terminal_language = LoginActivity.my_terminal_language;
		// 操作系统版本获取
		terminal_os_version = Build.VERSION.RELEASE;
		// CPU获取
		if (!COCpuManager.getMaxCpuFreq().trim().equals("")) {
			terminal_cpu = Integer.parseInt(COCpuManager.getMaxCpuFreq()) / 1024;
		} else {
			terminal_cpu = 0;
		}
		// 获取ROM
		terminal_memory = getTotalInternalMemorySize();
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
		coTerminal.setDraw_ability("vmqxl,decrypt");// 视频编码和解码能力字段
		log("the Terminal info: trminal_os_version-->" + terminal_os_version
				+ "\n terminal_cpu-->" + terminal_cpu + "\n"
				+ " terminal_memory--->" + terminal_memory
				+ "\n the screen resolution--->" + terminal_screen_resolution);
		return coTerminal;
	}

	/**
	 * Maps densities of 200 or less to 160, 201 to 280 to 240, and anything above 280 to 320.
	 * Examples: 213 gives 240 and 420 gives 320.
	 */
	private int getAjustDpi(int dpi) {
		if (dpi <= 160) {
			return 160;
		} else if (dpi > 160 && dpi <= 200) {
			return 160;
		} else if (dpi > 200 && dpi <= 240) {
			return 240;
		} else if (dpi > 240 && dpi <= 280) {
			return 240;
		} else if (dpi > 280 && dpi <= 320) {
			return 320;
		} else if (dpi > 320) {
			return 320;
		} else {
			return 160;
		}
	}

	/**
	 * Unlike client_version, this falls back to "0.0.0" when the package lookup fails; the result
	 * is passed to user_login as the client version.
	 */
	private String getLocalVersion() {
		String localVersion = "0.0.0";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			localVersion = info.versionName;
			Log.d("testtest", "localVersion:" + info.versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			Log.d("testtest", "InputPasswordActivity getLocalVersion NameNotFoundException");
		}
		return localVersion;
	}

	//登陆成功进行的操作如下
	public void loginSuccess()
	{
		
		// Called on the UI thread from onPostExecute, after doInBackground has stored the server's
		// user object, which supplies the message-server address, in MyApplication.
		startPushService(MyApplication.coUser.getAndroid_message_server_ip(),
				MyApplication.coUser.getUserName(),MyApplication.coUser.getPassword(), 
				MyApplication.getInstance().getHardware());//登陆msg服务器
		setIsUserLogin(true);
		// The app-list task receives loginDialog. Its success callback opens ByodResourceActivity
		// and finishes this screen; its failure callback only clears the pattern so the user can
		// try again.
		OperationUtil.startAppListAncTask(InputPasswordActivity.this,
				loginDialog,new OperationUtil.GetAppListCallback() {
					@Override
					public void onSuccess() {
						startActivity(new Intent( InputPasswordActivity.this, ByodResourceActivity.class));
						InputPasswordActivity.this.finish();
					}

					@Override
					public void onFail() {
						lpwv.clearPassword();			
					}
				});
		
	}
	
	
	/**
	 * 登陆push-service消息服务器，服务器地址、用户名、密码为空或长度为0时直接返回
	 * 
	 * @param ip
	 *            消息服务器ip地址
	 * @param username
	 *            用户名
	 * @param password
	 *            用户的密码
	 * @param hardware
	 *            用户硬件信息
	 */
	public void startPushService(String ip, String username, String password,
			String hardware) {
		Log.i("app", "login..........");
		
		// Returns without touching any running service when the address, user name or password is
		// null or empty.
		if (ip == null || ip.length() == 0 || username == null
				|| username.length() == 0 || password == null
				|| password.length() == 0) {
			return;
		}
		// Keeps only the part before the first colon, so "host:5222" becomes "host".
		if(ip.indexOf(":")!=-1){
			ip=ip.substring(0, ip.indexOf(":"));
		}
		Log.d("asd", "message ip:"+ip);
	    
		
		// Stops any service from an earlier login before a new ServiceManager is created for the
		// new address.
		ServiceManager.stopService(this);
		serviceManager = new ServiceManager(this, ip);
		if (serviceManager != null) {
			// enableRestartService 设置push-service后台服务被杀死后重启service
			serviceManager.enableRestartService();
			// 连接服务器, 传入需要的用户名与密码
			serviceManager.setUser(username, password, hardware);
			// 设置该应用的图标
			serviceManager.setNotificationIcon(R.drawable.byod_icon_36);
			// 开启service开始连接服务器
			serviceManager.startService();
		}
	}

	public void intentToLogin()
	{
		Intent intent=new Intent();
		intent.setClass(InputPasswordActivity.this,LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("isfirst", 101);
		startActivity(intent);
		InputPasswordActivity.this.finish();
	}
	/**
	 * 提示框
	 * @param title
	 * @param sbResult
	 */
	public void displayMessage(String title, String sbResult){
    	// The do/while(false) lets break skip everything once the activity is finishing. An older
    	// dialog that is still showing is cancelled first, so that only one display dialog is
    	// visible at a time.
    	do
    	{
	    	// 当前activity正在结束时不显示提示框
	    	Activity currentActivity=this;
	    	if(currentActivity.isFinishing()==true)
			{
				currentActivity=null;
				break;
			}
					
			AlertDialog.Builder ad = new Builder(currentActivity).setTitle(title)
					.setNegativeButton(getResources().getString(R.string.confirm),null).setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(sbResult);
					
			if(ad!=null) {
		        if (display != null && display.isShowing()){
		        	display.cancel();
		        }

		        display = ad.show();
		        currentActivity = null;
				ad = null;
			}
			currentActivity = null;
			ad = null;
		} while(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back, with repeat count 0, finishes the activity held in
		// GlobalApp.current_context, exits the application and kills the process. Every key
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			((Activity) GlobalApp.current_context).finish();
			MyApplication.getInstance().exit();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		return false;
	}
	
	/**
	 * onPreExecute shows loginDialog on the UI thread, doInBackground does the network login, and
	 * onPostExecute picks between loginSuccess and the failure message.
	 */
	private class loginAncTask extends AsyncTask<Void, Void, Boolean> {

		protected void onPreExecute()
		{
			if(loginDialog!=null){
				loginDialog.show();
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean loginResult = true;
			// Stored in the field because onPostExecute reads its MAC address and hardware values
			// again.
			coTerminal=constructTerminalEntry();
			//登陆判断
			if (coMsg.user_login(MyApplication.getInstance().getByodServer(),
					MyApplication.getInstance().getByodPort(),
					coUser.getUserName(), coUser.getPassword(),
					coTerminal,getLocalVersion()) == false) {
				
				loginResult = false;
				// Saved in fields for onPostExecute and InputPwdHandler, which read them after
				// this background step ends.
				errorInfo = coMsg.getErrorInfo();
				response_code=coMsg.getResponse_code();
				
			} else {
				//设置MyApplication参数
				COUserEntry coUser = (COUserEntry) coMsg.getResult();
				coUser.setPassword(InputPasswordActivity.this.coUser.getPassword());
				coUser.setUserName(InputPasswordActivity.this.coUser.getUserName());
				coUser.setUserState(COUserEntry.STATE_ONLINE);
				MyApplication.getInstance().setCoUser(coUser);
				MyApplication.getInstance().setRefresh_android_vm_status_interval(coUser.getRefresh_android_vm_status_interval());
				MyApplication.getInstance().setMac(coTerminal.getTerminal_mac());
				MyApplication.getInstance().setHardware(coTerminal.getHardware());
				
				//登陆服务器成功之后，保存数据到本地
				SharedPreferences settings = getSharedPreferences(
						"Android.ByodClient", MODE_PRIVATE);
				Editor editor = settings.edit();
				editor.putString("loginUser", MyApplication.coUser.getUserName());
				editor.putString("loginPwd", MyApplication.coUser.getPassword());
				editor.putString("loginServer", MyApplication.getInstance().getByodServer());
				editor.putInt("httpPort", coUser.getHttp_access_port());
				editor.putInt("hello_interval", coUser.getHello_interval());
				editor.putInt("Refresh_android_vm_status_interval", coUser.getRefresh_android_vm_status_interval());
				editor.putInt("res_android_x86", coUser.getRes_android_x86());
				editor.putString("client_ip", coUser.getClient_ip());//保存IP地址
				editor.putString("mac", coTerminal.getTerminal_mac());
				editor.putString("hardware", coTerminal.getHardware());
				editor.commit();				
			}
			
			return loginResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {

				// Sets MAC and hardware again on the UI thread, just before loginSuccess reads the
				// hardware value for the push service.
				MyApplication.getInstance().setMac(coTerminal.getTerminal_mac());
				MyApplication.getInstance().setHardware(coTerminal.getHardware());

				loginSuccess();
			
			}else {
				// Closes the spinner first, then passes the error text to InputPwdHandler as what
				// = 2.
				if (loginDialog != null && loginDialog.isShowing()) {
					loginDialog.cancel();
				}
				Message msg=new Message();
				msg.what=2;
				msg.obj=errorInfo;
				InputPwdHandler.sendMessage(msg);
			}
		}
	}
	
}
