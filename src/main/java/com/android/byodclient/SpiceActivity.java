/*
 * An Android activity that runs one SPICE remote-desktop session: onCreate reads the host, port,
 * password and TLS port from the launching intent, registers itself as LibSpice's listener and
 * connects. LibSpice then calls back through the listener methods. Those callbacks post messages
 * to UIHandler, which shows or dismisses the wait dialogs, the quality prompts, the contact alerts
 * and the soft keyboard. Desktop pixels go into the shared static mScreenBmp under m_staticLock:
 * onSettingsChanged creates it, onGraphicsUpdate fills it, and doClose recycles it. doClose is the
 * single teardown path; connection errors, the left bar's close button and onDestroy all reach it.
 */
package com.android.byodclient;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.byodclient.util.CORequestUtil;
import com.android.byodclient.util.ScreenUtils;
import com.android.byodclient.util.winInput;
import com.prirarix.spice.services.LibSpice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import lanrira.android.afreerdp.application.GlobalApp;
import lanrira.android.afreerdp.application.NetworkStateReceiver;
import lanrira.android.afreerdp.utils.KeyboardMapper;

/**
 * Implements both LibSpice listener interfaces plus the left bar, SpiceView and MultiTouchView
 * callbacks. onCreate only registers the LibSpice listeners once the launch is accepted and the
 * layout is set.
 */
public class SpiceActivity extends Activity implements
		LibSpice.UIEventListener, LibSpice.EventListener, SpiceLeftBar.LeftBarListener
		, SpiceView.SpiceViewListener, MultiTouchView.MultiTouchViewListener {

	private static final int SKIA_COMMAND_BUFFER_LENGTH = 0x40000; // 256K
	private static final String TAG = "SpiceActivity";
	private static final int CONTACT_SMS = 1;
	private static final int CONTACT_CALL = 2;
	/**
	 * Static, so it is shared by every instance; onCreate resets it to 0, and isOrentationChanged
	 * compares it with EXPECT_ORETATION to pick the swapped sizes in updateSize.
	 */
	public static int CURRENT_ORETATION = 0;
	public static final int EXPECT_ORETATION = 0;//0表示横屏
	/**
	 * When true, the next onCreate or onResume skips the session, clears the flag and sends the
	 * user back to ByodResourceActivity.
	 */
	public static boolean isLocaleChanged = false;
	byte[] commandData;
	/**
	 * Guards mScreenBmp together with bitmapWidth and bitmapHeight while onSettingsChanged
	 * replaces the bitmap, onGraphicsUpdate draws into it and doClose recycles it.
	 */
	public  static volatile ReentrantLock m_staticLock = new ReentrantLock();
	/**
	 * Static and volatile, so the last desktop bitmap outlives a single instance until doClose
	 * recycles it and sets it to null.
	 */
	private static volatile Bitmap mScreenBmp = null;
	KeyboardLayout activityRootView;
	KeyboardMapper keyboardMapper;
	public static boolean isSyn=false;

	/**
	 * Created in onCreate on the main thread before LibSpice.connect, so every message posted from
	 * the listener callbacks is handled on that thread.
	 */
	private UIHandler mHandler;

	/* The size of the desktop we received from server */
	private int m_serverWidth = 0;
	private int m_serverHeight = 0;

	private Dialog m_dlgWait = null;
	private Dialog m_blackDlgWait = null;
	/**
	 * What the remote side last requested through onShowKeyBoard; MSG_KEYBOARD_SHOW and the
	 * wait-dialog cancel path check it before bringing the keyboard back.
	 */
	private boolean isVMInputShow = false;
	/**
	 * Written by the KeyboardLayout listener and by showKeyBoard; onStart shows the keyboard again
	 * after 500 ms when it is still set.
	 */
	private boolean isLTInputShow = false;//我们自己输入法是否显示
	/**
	 * Set only when the transfer wait dialog hides our keyboard, so that dismissing the dialog
	 * restores the keyboard just in that case.
	 */
	private boolean isInputHideByDialog = false; //输入法是否因为弹了框而被隐藏
	AlertDialog alert;

	//SurfaceView which contains the screen of remote desktop
	private SpiceView mSpiceScreenView;
	private MultiTouchView multiTouchView = null;
	private ScrollView scrollView = null;
	/**
	 * Size of the current ARGB bitmap, written only when bpp is 4; onGraphicsUpdate uses a
	 * non-zero size to rebuild a missing bitmap.
	 */
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	private SpiceSkiaRootView skiaRootView;
	private SpiceLeftBar spiceLeftBar;
	InputMethodManager mgr;
	/**
	 * Indexed by quality level 0 to 3 in showCurrentQualityInfo; index 3 shows the same
	 * middle-quality text as index 1.
	 */
	int[] qualityId = {R.string.qualityLowInfo, R.string.qualityMiddleInfo,
			R.string.qualityHighInfo, R.string.qualityMiddleInfo};
	/**
	 * Tracks whether the left tool bar is expanded; onHintButtonClick toggles it and onTouch
	 * clears it.
	 */
	boolean isExpand = false; //默认点击悬浮条扩张功能

	/**
	 * The no-argument Handler constructor binds to the looper of the creating thread, which is the
	 * main thread here because onCreate creates it.
	 */
	private class UIHandler extends Handler {
		private static final int MSG_CONNECTION_STATUS = 100;
		private static final int MSG_WAITFORTRANSFER = 102;
		private static final int MSG_CANCEL_WAITFORTRANSFER = 103;
		private static final int MSG_WAITFORFIRST_BITMAP = 104;
		private static final int MSG_CANCEL_WAITFORFIRST_BITMAP = 105;
		private static final int MSG_CHANGE_QUALITY_UP = 106;
		private static final int MSG_CHANGE_QUALITY_DOWN = 107;
		private static final int MSG_KEYBOARD_SHOW = 108;
		private static final int MSG_KEYBOARD_HIDE = 109;
		private static final int MSG_KEYBOARD_REFRESH = 112;
		private static final int CONTACT_OPEN_VIEW_FAIL = 111;
		private static final int CONTACT_CALL_NO_PERMISSION = 200;
		private static final int CONTACT_SMS_NO_PERMISSION = 201;
		private static final int VIRTUAL_KEYBOARD_UPDATE_SIZE = 300;
		UIHandler() {
		}

		public void handleMessage(Message msg) {
			int status;
			switch (msg.what) {
			case MSG_CONNECTION_STATUS:
				status = msg.arg1;
				processConnectionStatus(status);
				break;
			case MSG_WAITFORTRANSFER:
				// The dialog is created lazily and reused until MSG_CANCEL_WAITFORTRANSFER
				// dismisses it and sets it back to null.
				if (m_dlgWait == null) {
					m_dlgWait = new MDialog(SpiceActivity.this);
				}
				// Only shown when this package owns the top task; our keyboard is hidden first and
				// the hide is remembered so the cancel case can restore it.
				if (isApplicationOnTop(SpiceActivity.this)) {
					if (isLTInputShow) {
						Log.d(TAG, "WaitForTransfer, hide keyboard temporary");
						showKeyBoard(false);
						isInputHideByDialog = true;
					}
					// Skips showing a window from an activity that is already finishing.
					if(!isFinishing()){
						m_dlgWait.show();
					}
				}
				break;
			case MSG_CANCEL_WAITFORTRANSFER:
				if (m_dlgWait != null) {
					m_dlgWait.dismiss();
					m_dlgWait = null;
				}
				if (isApplicationOnTop(SpiceActivity.this)) {
					// The keyboard comes back only if the remote still wants it, ours is hidden,
					// and this dialog was what hid it; the 500 ms delay lets the dismiss settle
					// first.
					if (isVMInputShow && !isLTInputShow && isInputHideByDialog == true) {
						isInputHideByDialog = false;
						if (mHandler != null) {
							mHandler.sendEmptyMessageDelayed(MSG_KEYBOARD_SHOW, 500);
						}
					}
				}
				break;
			// The black dialog covers the screen after a successful connect until the first
			// onGraphicsUpdate posts MSG_CANCEL_WAITFORFIRST_BITMAP.
			case MSG_WAITFORFIRST_BITMAP:
				if (m_blackDlgWait == null) {
					m_blackDlgWait = new RJBlackDialog(SpiceActivity.this);
				}
				if(!isFinishing()){
					m_blackDlgWait.show();
				}
				break;

			case MSG_CANCEL_WAITFORFIRST_BITMAP:
				if (m_blackDlgWait != null) {
					m_blackDlgWait.dismiss();
					m_blackDlgWait = null;
				}
				break;
			// msg.obj carries the boxed target quality from onSessionNeedChangeQuality; the dialog
			// sends it to LibSpice only if the user confirms.
			case MSG_CHANGE_QUALITY_UP:
				changeQualitydialog(getResources().getString(R.string.qualitySettings),
						getResources().getString(R.string.qualityChangeUp), (Integer)msg.obj);
				break;
			case MSG_CHANGE_QUALITY_DOWN:
				changeQualitydialog(getResources().getString(R.string.qualitySettings),
						getResources().getString(R.string.qualityChangeDown), (Integer)msg.obj);
				break;
			case MSG_KEYBOARD_SHOW:
				// Delayed show messages can arrive after the remote has asked to hide, so the
				// latest remote request decides.
				if (isVMInputShow) {
					showKeyBoard(true);
				}
				break;
			case MSG_KEYBOARD_HIDE:
				showKeyBoard(false);
				break;
			// Retry path posted by showKeyBoard when multiTouchView is not yet the active input
			// target; it re-applies the last requested state.
			case MSG_KEYBOARD_REFRESH:
				showKeyBoard(isLTInputShow);
				break;
			//联系人没有权限
			case CONTACT_CALL_NO_PERMISSION:
				// These alerts are posted 1.5 s after the SMS or dialer activity is started.
				// onActivityResult or onStart removes them, so they appear only if neither has run
				// by then.
				alert.setMessage(getResources().getString(R.string.LSNoTelPermission));
				alert.show();
				break;
			case CONTACT_SMS_NO_PERMISSION:
				alert.setMessage(getResources().getString(R.string.LSNoSMSPermission));
				alert.show();
				break;
			case CONTACT_OPEN_VIEW_FAIL:
				String str = (String)msg.obj;
				alert.setMessage(str);
				alert.show();
				break;
			// Posted on keyboard hide, on navigation bar changes and on the remote orientation
			// request, because the usable area changes in each case.
			case VIRTUAL_KEYBOARD_UPDATE_SIZE:
				//虚拟键盘弹出在放大时需要重新刷新界面
				updateSize();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	//更新界面
	private void updateSize(){
		// Resizes the root layout, SpiceView and skia root view, and passes the same size to
		// MultiTouchView, using the size captured by the first layout pass. When the orientation
		// differs from the expected one, width and height swap and the status bar height moves
		// between them. Example: realWidth 1080, realHeight 2000, status bar 60 gives width 2060
		// and height 1020.
		View root = this.findViewById(R.id.activity_spice_rl);
		int real_width,real_height;
		if(isOrentationChanged()){
			real_width = (int)MyApplication.realHeight + ScreenUtils.getStatusBarHeight(this);
			real_height = (int)MyApplication.realWidth - ScreenUtils.getStatusBarHeight(this);

		}
		else {
			real_width =(int) MyApplication.realWidth;
			real_height=(int) MyApplication.realHeight;
		}
		root.getLayoutParams().width = real_width;
		root.getLayoutParams().height = real_height;
		mSpiceScreenView.getLayoutParams().width = real_width;
		mSpiceScreenView.getLayoutParams().height = real_height;
		skiaRootView.getLayoutParams().width = real_width;
		skiaRootView.getLayoutParams().height = real_height;
		multiTouchView.setScreenWidth(real_width);
		multiTouchView.setScreenHeight(real_height);
		// The layout parameters were changed in place, so a new layout pass is needed to apply
		// them.
		root.requestLayout();
	}
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("activity recircle", "SpiceActivity onCreate.");
		// Published before super.onCreate so any code using GlobalApp.current_context during
		// creation sees this activity.
		GlobalApp.current_context = this;
		super.onCreate(savedInstanceState);
		// A session starts only on a normal launch with the application initialised; otherwise the
		// else branch redirects.
		if(!isLocaleChanged&&MyApplication.isInited){
			// One shared alert, reused by UIHandler for the contact failure messages; its close
			// button relies on AlertDialog's automatic dismiss.
			alert = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.tip))
					.setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					}).create();
			if (GlobalApp.globalApp != null) {
				GlobalApp.globalApp.spiceActivity = this;
			}

			// Defaults used when the intent has no extras; terminal_in_lan 1 and network type 2
			// hold unless the device is on 3G below.
			String serverIp = "";
			String serverPort = "";
			String serverTlsPort = "";
			String serverPassword = "";
			int terminal_in_lan = 1;
			int netWorkType = 2;  //1:3g 2: WIFI
			if (getIntent() != null) {
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					serverIp = bundle.getString("ip");
					serverPort = bundle.getString("port");
					serverPassword = bundle.getString("password");
					if (bundle.containsKey("Terminal_in_lan"))
						terminal_in_lan = bundle.getInt("Terminal_in_lan");
					if (bundle.containsKey("tls_port")) {
						serverTlsPort = bundle.getString("tls_port");
					}
					bundle.containsKey("screen_direction");

				}
			}
			// A null result from CORequestUtil.domainNameResolution marks the launch as illegal,
			// and the activity finishes without connecting.
			serverIp = CORequestUtil.domainNameResolution(serverIp);

			// determine if it is an illegal activity launch
			if (serverIp == null) {
				this.finish();
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); // 防止截屏
				// requestWindowFeature must run before setContentView, or Android throws an
				// AndroidRuntimeException.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.activity_spice);
				MyApplication.getInstance().addActivity(this);

				keyboardMapper = new KeyboardMapper();
				keyboardMapper.init(this);
				activityRootView = (KeyboardLayout) findViewById(R.id.spice_root_view);
				// One-shot listener: it records the root view's first laid-out size into
				// MyApplication for updateSize, then removes itself so later layouts (for example
				// with the keyboard up) do not overwrite it.
				activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								int screenWidth = activityRootView.getWidth();
								int  screenHeight = activityRootView.getHeight();
								if (multiTouchView != null) {
									multiTouchView.setScreenWidth(screenWidth);
									multiTouchView.setScreenHeight(screenHeight);
								}
								if(findViewById(R.id.activity_spice_rl) != null){
									ViewGroup.LayoutParams llParams = findViewById(R.id.activity_spice_rl).getLayoutParams();
									llParams.width =  screenWidth;
									llParams.height =  screenHeight;
								}
								MyApplication.getInstance().realWidth = screenWidth;
								MyApplication.getInstance().realHeight = screenHeight;
								activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						}
				);

				// On hide it clears the flags and posts a resize so the desktop fills the freed
				// space; on show it only marks the keyboard as visible.
				activityRootView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
					public void onKeyBoardStateChange(int state) {
						switch (state) {
							case KeyboardLayout.KEYBOARD_STATE_HIDE:
								if(MyApplication.DEBUG){
									Log.d("SpiceActivity", "the keyboard hide");
								}
								multiTouchView.setChange(false);
								isLTInputShow = false;
								mHandler.sendEmptyMessage(UIHandler.VIRTUAL_KEYBOARD_UPDATE_SIZE);
								break;
							case KeyboardLayout.KEYBOARD_STATE_SHOW:
								if(MyApplication.DEBUG){
									Log.d("SpiceActivity", "the keyboard show");
								}
								multiTouchView.setChange(true);
								isLTInputShow = true;
								break;
							default:
								break;
						}
					}

					@Override
					public void onNavigationBarStateChange(boolean isNavigationBarShow) {
						mHandler.sendEmptyMessage(UIHandler.VIRTUAL_KEYBOARD_UPDATE_SIZE);
					}
				});

				multiTouchView = (MultiTouchView) findViewById(R.id.multiTouchView);
				multiTouchView.setMultiTouchViewListener(this);
				scrollView = (ScrollView) findViewById(R.id.activity_spice_sv);
				mSpiceScreenView = (SpiceView) findViewById(R.id.SpiceScreenView);
				mSpiceScreenView.setSpiceViewListener(this);
				skiaRootView = (SpiceSkiaRootView) findViewById(R.id.skiaRootView);
				spiceLeftBar = (SpiceLeftBar)findViewById(R.id.spiceLeftBar);
				spiceLeftBar.setLeftBarListener(this);
				ViewTreeObserver vto = spiceLeftBar.getViewTreeObserver();
				// One-shot layout pass that slides the left bar off screen so only a strip of
				// twice leftBarHintWidth stays visible. Example: measured width 300 and hint width
				// 20 give a left margin of -260, leaving 40 px.
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spiceLeftBar.getLayoutParams();
						spiceLeftBar.setParams(params);
						int width = spiceLeftBar.getMeasuredWidth();
						int marginLeft = -(width - SpiceLeftBar.leftBarHintWidth * 2);
						spiceLeftBar.setLeftMargin(marginLeft);
						spiceLeftBar.leftMargin(false);
						spiceLeftBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});

				// The handler must exist before the listeners are registered and connect is
				// called, because callbacks may post to it from then on.
				mHandler = new UIHandler();
				LibSpice.setEventListener(this);
				LibSpice.setUIEventListener(this);
				//connect to the SPICE server immediately
				if(NetworkStateReceiver.isConnectedTo3G(this)){
					terminal_in_lan = 0;
					netWorkType = 1;
				}
				// A bundle with a null tls_port value would pass null, so it is normalised to an
				// empty string.
				if(serverTlsPort == null){
					serverTlsPort = "";
				}
				// A non-zero return is an immediate failure and goes through the same status path
				// as a reported error; on success the black dialog waits for the first frame.
				if (LibSpice.connect(serverIp, serverPort, serverTlsPort,
						serverPassword,terminal_in_lan,netWorkType) != 0) {
					// when connecting immediately failed, trigger connection error manually
					onConnectionStatus(CONNECT_CONNECT_ERROR);
				}else {
					Message msg = new Message();
					msg.what = UIHandler.MSG_WAITFORFIRST_BITMAP;
					mHandler.sendMessage(msg);
				}

				// init
				SpiceActivity.CURRENT_ORETATION = 0;
			}
		}
		else {
			// Clears the flag so the next launch proceeds. REORDER_TO_FRONT with SINGLE_TOP brings
			// an existing ByodResourceActivity forward rather than stacking a new one. The direct
			// onDestroy call runs doClose, which disconnects and finishes this activity.
			isLocaleChanged = false;
			Intent i = new Intent(this,ByodResourceActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_SINGLE_TOP);// 关键的一步，设置启动模式
			startActivity(i);
			onDestroy();
		}
	}

	@Override
	protected void onResume() {
		Log.d("activity recircle", "SpiceActivity onResume.");
		// Same gate as onCreate: a locale change or an uninitialised application sends the user
		// back to ByodResourceActivity.
		if(!isLocaleChanged && MyApplication.isInited)
		{
			MyApplication.getInstance().setDebug();
			super.onResume();
			GlobalApp.current_context = this;
			if (MyApplication.DEBUG)
				Log.d("x86appStart", "SpiceActivity onResume");
		}
		else {
			super.onResume();
			isLocaleChanged = false;
			Intent i = new Intent(this,ByodResourceActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_SINGLE_TOP);// 关键的一步，设置启动模式
			startActivity(i);
			onDestroy();
		}
	}

	@Override
	protected void onPause() {
		Log.d("activity recircle", "SpiceActivity onPause.");

		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d("activity recircle", "SpiceActivity onStop.");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		Log.d("activity recircle", "SpiceActivity onRestart.");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		Log.d("activity recircle", "SpiceActivity onStart.");
		super.onStart();
		// Coming back to this activity means the SMS or dialer screen returned, so pending
		// no-permission alerts are dropped; a keyboard that was up is shown again after 500 ms.
		mHandler.removeMessages(UIHandler.CONTACT_CALL_NO_PERMISSION);
		mHandler.removeMessages(UIHandler.CONTACT_SMS_NO_PERMISSION);
		if(alert!=null&&alert.isShowing()){
			alert.dismiss();
		}
		mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mHandler != null && isLTInputShow) {
			mHandler.sendEmptyMessageDelayed(UIHandler.MSG_KEYBOARD_SHOW, 500);
		}

	}

	@Override
	protected void onDestroy() {
		Log.d("activity recircle", "SpiceActivity onDestroy.");
		// Every destroy closes the session; doClose calls finish only if the activity is not
		// already finishing.
		super.onDestroy();
		//关闭连接
		doClose();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onSkiaDraw(int length, int unlockCount, int index) {

	}

	@Override
	public void onContactHandle(int contactFunction, String text) {
		Log.d("aa", "type:" +contactFunction+ ". phone_num"+text);
		// Function 1 opens an SMS composer and 2 opens the dialer for the number in text; other
		// values do nothing. After a successful start, a 1.5 s delayed no-permission alert is
		// queued for onActivityResult or onStart to cancel.
		if (contactFunction == 1) {
			try{
				Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", text, null));
				startActivityForResult(sms ,CONTACT_SMS);
				mHandler.sendEmptyMessageDelayed(UIHandler.CONTACT_SMS_NO_PERMISSION,1500);
				} catch (ActivityNotFoundException e) {
					if (MyApplication.DEBUG)
						Log.d("skia_function Exception", "Exception onContactHandle1");
					e.printStackTrace();
					Message msg = new Message();
					msg.what = UIHandler.CONTACT_OPEN_VIEW_FAIL;
					msg.obj =getResources().getString(R.string.LSOpenSMSURLFailed);
					mHandler.sendMessage(msg);
				}
		} else if (contactFunction == 2) {
			try {
				//判断该设备是否能打电话
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// Devices with no phone radio get the failure message without the dialer being
				// started.
				if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
				{
					Message msg = new Message();
					msg.what = UIHandler.CONTACT_OPEN_VIEW_FAIL;
					msg.obj =getResources().getString(R.string.LSOpenTelURLFailed);
					mHandler.sendMessage(msg);
				}
				else{
					Intent phone = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", text, null));
					startActivityForResult(phone ,CONTACT_CALL);
					mHandler.sendEmptyMessageDelayed(UIHandler.CONTACT_CALL_NO_PERMISSION,1500);
				}
			} 
			catch (ActivityNotFoundException e) {
				if (MyApplication.DEBUG)
					Log.d("skia_function Exception", "Exception onContactHandle2");
				e.printStackTrace();
				Message msg = new Message();
				msg.what = UIHandler.CONTACT_OPEN_VIEW_FAIL;
				msg.obj =getResources().getString(R.string.LSOpenTelURLFailed);
				mHandler.sendMessage(msg);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Any result for the matching request code cancels its pending alert, whatever resultCode
		// is.
		if (requestCode == CONTACT_SMS) {
			Log.d("aa", "sms: resultCode="+resultCode);
			mHandler.removeMessages(UIHandler.CONTACT_SMS_NO_PERMISSION);
		} else if (requestCode == CONTACT_CALL) {
			Log.d("aa", "call: resultCode="+resultCode);
			mHandler.removeMessages(UIHandler.CONTACT_CALL_NO_PERMISSION);
		}
	}

	@Override
	public void onConnectionStatus(int status) {
		// Status changes are handled on the handler's thread; they are dropped while mHandler is
		// null.
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = UIHandler.MSG_CONNECTION_STATUS;
			msg.arg1 = status;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onSettingsChanged(int width, int height, int bpp) {
		String log = String.format("screen setting,width=%d, height=%d, bpp=%d.", width, height, bpp);
		Log.d("SpiceActivity", "the log:"+log);
		Log.v(TAG, log);

		m_serverWidth = width;
		m_serverHeight = height;

		// Only 4 bytes per pixel is handled, matching ARGB_8888; for 1920x1080 that is 8,294,400
		// bytes. Any other bpp logs and leaves the old bitmap and bitmapWidth/bitmapHeight
		// unchanged.
		if (bpp == 4) {
			// The swap runs under the lock so onGraphicsUpdate and doClose never see a
			// half-replaced bitmap.
			m_staticLock.lock();
			if (mScreenBmp != null && mScreenBmp.isRecycled() == false) {
				mScreenBmp.recycle();
				mScreenBmp = null;
			}
			mScreenBmp = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmapWidth = width;
			bitmapHeight = height;
			m_staticLock.unlock();
		} else {
			Log.e(TAG, "unsupport bpp");
		}
	}

	@Override
	public void onGraphicsUpdate(int x, int y, int width, int height,
			int index) {

		// All bitmap access happens under the lock; each branch unlocks before calling views or
		// onDestroy.
		m_staticLock.lock();

		// A bitmap lost after doClose or a failed creation is rebuilt from the last known size. If
		// it is still null, the session is closed instead of drawing.
		if((0 !=bitmapWidth && 0 !=bitmapHeight )
				&&
			mScreenBmp == null)// 桌面位图变量初始化失败
		{
			mScreenBmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					Bitmap.Config.ARGB_8888);
		}

		if( (0 !=bitmapWidth && 0 != bitmapHeight)
				&&
			mScreenBmp == null
				)
		{
			m_staticLock.unlock();
			//桌面位图为空，退出当前窗口
			this.onDestroy();
		}
		else {

			// When updateGraphics returns true, the skia views are unlocked with -1 and SpiceView
			// repaints from the bitmap. Either way the black first-frame dialog is cancelled, so
			// only the first update has a visible effect.
			if (LibSpice.updateGraphics(mScreenBmp, x, y, width, height)) {
				m_staticLock.unlock();
				skiaRootView.unlock(-1);
				mSpiceScreenView.unlockBackground(mScreenBmp);
			}
			else {
				m_staticLock.unlock();
			}
			Message msg = new Message();
			msg.what = UIHandler.MSG_CANCEL_WAITFORFIRST_BITMAP;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onWaitTransform() {
		// Posts the transfer wait dialog; onCancelWaitTransform posts its dismissal.
		Message msg = new Message();
		msg.what = UIHandler.MSG_WAITFORTRANSFER;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onCancelWaitTransform() {
		Message msg = new Message();
		msg.what = UIHandler.MSG_CANCEL_WAITFORTRANSFER;
		mHandler.sendMessage(msg);
	}

	/**
	 * getRunningTasks(1) returns at most the most recent task; the result is true when that task's
	 * top activity belongs to this package.
	 */
	private static boolean isApplicationOnTop(Context context) {  
        ActivityManager am = (ActivityManager) context  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);  
        if (!tasks.isEmpty()) {  
            ComponentName topActivity = tasks.get(0).topActivity;  
            if (topActivity.getPackageName().equals(context.getPackageName())) {  
                return true;  
            }  
        }  
        return false;  
    }
	/**
	 * Back is not handled locally; key code 1 is sent through LibSpice.sendKeyEvent instead.
	 */
	private void doNormalBackPressed() {
		// send Virtual BACK Key Event to VM
		LibSpice.sendKeyEvent(1, true);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (MyApplication.DEBUG)
			Log.d(TAG, "----onKeyUp---- keyCode = " + keyCode);
		// Keys go to the remote on key-up, and false is returned for every key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			doNormalBackPressed();
			if (MyApplication.DEBUG)
				Log.d(TAG, "onBackPressed" + " in onKeyUp");
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			LibSpice.sendKeyEvent(72, true);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			LibSpice.sendKeyEvent(80, true);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			LibSpice.sendKeyEvent(75, true);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			LibSpice.sendKeyEvent(77, true);
			break;
		case KeyEvent.KEYCODE_MENU:
			LibSpice.sendKeyEvent(349, true);
			break;
		// Ignore home and search keys, they are not sent to the guest
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_SEARCH:
			break;
		default:
			// Other keys are mapped to a virtual key with KeyboardMapper and then to a scan code
			// with winInput. Keys with no Unicode character, and scan code 28, go as scan codes,
			// and a zero scan code is dropped. Everything else is sent as one UTF-8 character; for
			// example 'a' goes as sendUtf8Inputs("a").
			winInput myInput = new winInput();
			int vkcode = keyboardMapper.getVirtualKeyCode(event.getKeyCode());
			if(MyApplication.DEBUG)
				Log.d(TAG, "onCreateInputConnection sendKeyEvent keyCode:" + event.getKeyCode());
			int scanCode = myInput.getVirtualScancode(vkcode, 0x00000004);
			if(MyApplication.DEBUG)
				Log.d(TAG, "onCreateInputConnection sendKeyEvent virtual scanCode:" + scanCode);
			// This check only controls the debug log nested under it and does not change what is
			// sent.
			if (Character.isUpperCase((char) event.getUnicodeChar()))
				if(MyApplication.DEBUG)
					Log.d(TAG, "onCreateInputConnection sendKeyEvent isUpperCase:" + (char) event.getUnicodeChar());
			// 回车键 (scanCode 28) 和无字符的按键以扫描码发送
			if(event.getUnicodeChar() == 0 || scanCode == 28){
				if(MyApplication.DEBUG)
					Log.d(TAG, "onCreateInputConnection sendKeyEvent unicode:" + ((char) event.getUnicodeChar()));
				if(scanCode != 0){
					LibSpice.sendKeyEvent(scanCode, true);
				}
			}
			else{
				if(MyApplication.DEBUG)
					Log.d(TAG, "onCreateInputConnection sendKeyEvent char: " + (char) event.getUnicodeChar() + "-------------------------------");
				LibSpice.sendUtf8Inputs(((Character)(char) event.getUnicodeChar()).toString());
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		if(MyApplication.DEBUG)
			Log.v(TAG, "onCreateInputConnection onKeyMultiple:" + event.getCharacters());
		// Multi-character events, such as text committed at once, are forwarded as a whole string
		// before the default handling runs.
		LibSpice.sendUtf8Inputs(event.getCharacters());
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}


	/**
	 * Order: dismiss both dialogs, clear the skia views, recycle the bitmap under the lock,
	 * unregister from MyApplication, disconnect, then finish. It can run twice (a status error and
	 * then onDestroy); the null checks and isRecycled skip the dialog and bitmap steps on the
	 * second call.
	 */
	public void doClose() {
			if (m_blackDlgWait != null) {
				m_blackDlgWait.dismiss();
				m_blackDlgWait = null;
			}
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
				m_dlgWait = null;
			}
			if(skiaRootView != null){
				skiaRootView.cleanAll();
			}
		//资源回收部分
		m_staticLock.lock();
		if (mScreenBmp != null && mScreenBmp.isRecycled() == false) {
			mScreenBmp.recycle();
			mScreenBmp = null;
		}
		m_staticLock.unlock();
		if(MyApplication.isInited)
			MyApplication.getInstance().removeActivity(this);
		LibSpice.disconnect();
		if (isFinishing() == false) {
			finish();
		}


	}

	/**
	 * Tells ByodResourceActivity the session ended; the statistics go under the extra key
	 * "stastices", which the receiver must spell the same way.
	 */
	private void sendSpiceClose() {
		Intent intent = new Intent();
		intent.putExtra("stastices", LibSpice.getStatistic());
		intent.setAction(ByodResourceActivity.SPICE_CLOSE_ACTION);
		sendBroadcast(intent);
	}

	/**
	 * Error, closed and wrong-password statuses all broadcast the close and tear down; success and
	 * unknown values only log.
	 */
	private void processConnectionStatus(int status) {
		if (status == CONNECT_SUCCESS) {
			Log.v(TAG, "connect successfully.");
		} else if (status == CONNECT_CONNECT_ERROR) {
			Log.v(TAG, "connect error.");
			sendSpiceClose();
			doClose();
		} else if (status == CONNECT_CLOSED) {
			Log.v(TAG, "connect closed.");
			sendSpiceClose();
			doClose();
		} else if (status == CONNECT_PASSWORD_WRONG) {
			Log.v(TAG, "connect password is wrong.");
			sendSpiceClose();
			doClose();
		} else {
			Log.v(TAG, "unknown connection status.");
		}
	}

	@Override
	public void onLeftBarClick(int id) {
		switch (id) {
			case 0:
				//返回
				doNormalBackPressed();
				if (MyApplication.DEBUG)
					Log.d(TAG, "onBackPressed" + " in onLeftBarClick");
				break;
			case 1:
				//菜单
				LibSpice.sendKeyEvent(349, true);
				break;
			case 2:
				sendSpiceClose();
				doClose();
				break;
		}
	}

	@Override
	public void onLeftBarShow() {
		this.showKeyBoard(false);
	}

	private void processQualityUp() {
		// HIGH is the ceiling and shows a toast only. AUTO jumps straight to HIGH; any other level
		// goes up by one, and the new level is saved, sent to LibSpice and announced.
		int cur_quality = MyApplication.getInstance().getSpice_quaity_level();

		if (cur_quality == MyApplication.SPICE_DISPLAY_QUAITY_HIGHT) {
			Toast.makeText(this, getResources().getString(R.string.qualityHasHigh), Toast.LENGTH_SHORT).show();
			return;
		}
		int change_quality ;
		if (cur_quality == MyApplication.SPICE_DISPLAY_QUAITY_AUTO) {
			change_quality = MyApplication.SPICE_DISPLAY_QUAITY_HIGHT;
		} else {
			change_quality = cur_quality + 1;
		}
		Log.d(TAG, "processQualityUp"+" quality:"+change_quality);
		MyApplication.getInstance().setSpice_quaity_level(change_quality);
		LibSpice.onChangeQuaity(change_quality);
		showCurrentQualityInfo(change_quality);
	}

	private void showCurrentQualityInfo(int quality) {
		// Levels 0 to 3 pass through and anything else falls back to 1, so the qualityId lookup
		// stays in range; for example 5 shows the middle-quality text.
		int cur_quality = 1;
		switch (quality) {
			case 0:
				cur_quality = 0;
				break;
			case 1:
				cur_quality = 1;
				break;
			case 2:
				cur_quality = 2;
				break;
			case 3:
				cur_quality = 3;
				break;
		}
		Toast.makeText(this, getResources().getString(qualityId[cur_quality]), Toast.LENGTH_LONG).show();
	}

	private void processQualityDown() {
		// Mirror of processQualityUp: LOW is the floor, AUTO drops straight to LOW, and any other
		// level goes down by one.
		int cur_quality = MyApplication.getInstance().getSpice_quaity_level();

		if (cur_quality == MyApplication.SPICE_DISPLAY_QUAITY_LOW) {
			Toast.makeText(this, getResources().getString(R.string.qualityHasLow), Toast.LENGTH_SHORT).show();
			return;
		}

		int change_quality ;
		if (cur_quality == MyApplication.SPICE_DISPLAY_QUAITY_AUTO) {
			change_quality = MyApplication.SPICE_DISPLAY_QUAITY_LOW;
		} else {
			change_quality = cur_quality - 1;
		}
		Log.d(TAG, "processQualityDown"+" quality:"+change_quality);
		MyApplication.getInstance().setSpice_quaity_level(change_quality);
		LibSpice.onChangeQuaity(change_quality);
		showCurrentQualityInfo(change_quality);
	}

	@Override
	public void onHintButtonClick() {
		// Toggles the bar, its shown flag and SpiceView's expand state together, so all three stay
		// in step with isExpand.
		if (isExpand) {
			spiceLeftBar.showOrHideLeftToolBar(false);
			isExpand = false;
			spiceLeftBar.setShow(false);
			mSpiceScreenView.setExpand(false);
		} else {
			spiceLeftBar.showOrHideLeftToolBar(true);
			spiceLeftBar.setShow(true);
			mSpiceScreenView.setExpand(true);
			isExpand = true;
		}
	}

	
	public void changeQualitydialog(String title, String message,final int quality) {
		// Yes dismisses the dialog and asks LibSpice to change to the given quality; No does
		// nothing; nothing is shown while the activity is finishing.
		if(!isFinishing())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					LibSpice.changeQuality(quality);
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		}
	}

	/**
	 *
	 * @param cur_quality  : OLD   当前画质
	 * @param change_quality : NEW 需要使用的新画质
	 */
	@Override
	public void onSessionNeedChangeQuality(int cur_quality, int change_quality) {
		// The session's suggested change is only offered with Auto on. Equal levels post nothing.
		if (MyApplication.isAuto) {
			// Example: current 3 and suggested 1 post MSG_CHANGE_QUALITY_DOWN with obj 1.
			if (cur_quality > change_quality) {
				Message msg = new Message();
				msg.obj = change_quality;
				msg.what = UIHandler.MSG_CHANGE_QUALITY_DOWN;
				mHandler.sendMessage(msg);
			} else if (cur_quality < change_quality){
				Message msg = new Message();
				msg.obj = change_quality;
				msg.what = UIHandler.MSG_CHANGE_QUALITY_UP;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onShowKeyBoard(boolean is_show) {
		//在响应的地方进行判断
		if(MyApplication.DEBUG)
			Log.d(TAG, "showKeyBoardS: onShowKeyBoard  "+is_show );
		// Stored before posting, because MSG_KEYBOARD_SHOW checks isVMInputShow when it runs.
		isVMInputShow = is_show;
		Message msg = new Message();
		if (is_show) {
			msg.what = UIHandler.MSG_KEYBOARD_SHOW;
		} else {
			msg.what = UIHandler.MSG_KEYBOARD_HIDE;
		}
		mHandler.sendMessage(msg);
	}

	private void showKeyBoard(boolean is_show) {
		// isLTInputShow is recorded before the input-method check, so the MSG_KEYBOARD_REFRESH
		// retry re-applies the same state. Retries repeat every 100 ms until multiTouchView is the
		// active input target.
		mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		this.activatedSpiceScreenView();
		multiTouchView.requestFocus();
		isLTInputShow = is_show;
		if(!mgr.isActive(multiTouchView)){
			if(MyApplication.DEBUG)
				Log.d(TAG, "Failed to show system keyboard: multiTouchView is not the active view, will try again after 100ms!");
			if (mHandler != null) {
				mHandler.sendEmptyMessageDelayed(UIHandler.MSG_KEYBOARD_REFRESH, 100);
			}
		}else{
			if(MyApplication.DEBUG)
				Log.d(TAG, "showKeyBoard: " + is_show);
			if(is_show){
				mgr.showSoftInput( multiTouchView , 0);
			}else {
				mgr.hideSoftInputFromWindow(multiTouchView.getWindowToken(), 0);
			}
		}
	}

	private void activatedSpiceScreenView(){
		try {
			if(MyApplication.DEBUG)
				Log.d(TAG+".reflect", "reflect begin...");
			// View.setActivated is looked up by reflection and called with true; any reflection
			// failure is logged and ignored, and showKeyBoard continues.
			final Method method = multiTouchView.getClass().getMethod("setActivated",boolean.class);
			method.invoke(multiTouchView, true);
		} catch (NoSuchMethodException e) {
			if(MyApplication.DEBUG)
				Log.d(TAG+".reflect", "NoSuchMethodException");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			if(MyApplication.DEBUG)
				Log.d(TAG+".reflect", "IllegalArgumentException");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			if(MyApplication.DEBUG)
				Log.d(TAG+".reflect", "IllegalAccessException");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			if(MyApplication.DEBUG)
				Log.d(TAG+".reflect", "InvocationTargetException");
			e.printStackTrace();
		}
	}

	@Override
	public void unlockBackground() {
		// Repaints SpiceView from the current desktop bitmap; it is skipped before the first
		// settings change or after doClose.
		if(mScreenBmp == null){
			android.util.Log.d("skiaSyn", "SpiceActivity mScreenBmp == null");
		}
		else {
			mSpiceScreenView.unlockBackground(mScreenBmp);
		}
	}

	/**
	 * True whenever CURRENT_ORETATION differs from the expected landscape value 0.
	 */
	public static boolean isOrentationChanged(){
		return CURRENT_ORETATION != EXPECT_ORETATION;
	}

	@Override
	public void updateDreDbSize(int calculated_size) {
		Log.d("SpiceActivity", "DreDbSize = " + calculated_size);
		// Stores the size in the private "Android.ByodClient" preferences under "dre_db_size";
		// commit writes synchronously.
		SharedPreferences config = getSharedPreferences("Android.ByodClient", MODE_PRIVATE);
		config.edit().putInt("dre_db_size", calculated_size).commit();
	}

	@Override
	public void onTouch() {
		// Collapses the left bar and clears isExpand; unlike onHintButtonClick it leaves
		// SpiceView's expand state as it was.
		spiceLeftBar.showOrHideLeftToolBar(false);
		isExpand = false;
		spiceLeftBar.setShow(false);
	}

	@Override
	public void onLocalMoveBy(int deltaX, int deltaY) {
		Log.d("MultiTouchView", "MultiTouchView onLocalMoveBy x = " + deltaX + " y = " + deltaY);
		// Local panning moves the ScrollView only; nothing is sent to the remote.
		scrollView.scrollBy(deltaX, deltaY);
	}

	@Override
	public void onLocalMoveTo(int x, int y) {
		scrollView.scrollTo(x, y);
	}

	@Override
	public void onSkia(int code, int surfaceId, int width, int height) {
		// surfaceId, width and height change meaning per code: for SETLAYER width is the layer,
		// and for SETORIENTATION width is the orientation.
		switch (code) {
			case MyApplication.FUNC_SURFACE_INIT:
				skiaRootView.surfaceInit(surfaceId, width, height);
				break;
			case MyApplication.FUNC_SURFACE_DESTROY:
				skiaRootView.surfaceDestroy(surfaceId);
				break;
			case MyApplication.FUNC_SURFACE_SETORIENTATION:
				// width carries the orientation; switch to landscape and refresh the layout
				if (width != 0) {
					// The status bar height is cached before switching to landscape, because
					// updateSize and other code size the layout from it.
					MyApplication.statuHeight = ScreenUtils.getStatusBarHeight(this);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					mHandler.sendEmptyMessage(UIHandler.VIRTUAL_KEYBOARD_UPDATE_SIZE);
					skiaRootView.setOrientation(width);
				}
				break;
			case MyApplication.FUNC_SURFACE_SETLAYER:
				skiaRootView.setLayer(surfaceId, width);
				break;
			case MyApplication.FUNC_SURFACE_SETPOSITION:
				skiaRootView.setPosition(surfaceId, width, height);
				break;
			case MyApplication.FUNC_SURFACE_SETSIZE: {
				// A non-null bitmap from setSize or requestBitmap is handed to LibSpice for that
				// surface; null means there is nothing to hand back.
				Bitmap resized = skiaRootView.setSize(surfaceId, width, height);
				if (resized != null) {
					LibSpice.setBitMap(surfaceId, resized);
				}
				break;
			}
			case MyApplication.FUNC_REQUEST_BITMAP: {
				Bitmap bitmap = skiaRootView.requestBitmap(surfaceId, width, height);
				if (bitmap != null) {
					LibSpice.setBitMap(surfaceId, bitmap);
				}
				break;
			}
			default:
				break;
		}
	}

}
