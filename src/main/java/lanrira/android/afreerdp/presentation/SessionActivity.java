/*
 * Runs one remote desktop session screen. startMode picks or creates a SessionState from a conRef
 * extra or MyApplication's flag key. show then makes this activity its listener, and SessionView
 * draws its bitmap under m_staticLock. Touches, keys, the arc mouse items, the left bar and the
 * scroller all become LibFreeRDP input on session's instance, so they expect startMode to have set
 * session. Session callbacks arrive on a native thread: drawing ones post invalidates, ask blocks
 * that thread until the user answers on the UI thread, and end finishes the screen from the UI
 * thread.
 */
package lanrira.android.afreerdp.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.byodclient.ByodAppListActivity;
import com.android.byodclient.ByodResourceActivity;
import com.android.byodclient.MyApplication;
import com.android.byodclient.R;
import com.android.byodclient.util.COSessionManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import lanrira.android.afreerdp.application.GlobalApp;
import lanrira.android.afreerdp.application.SessionState;
import lanrira.android.afreerdp.domain.BookmarkBase;
import lanrira.android.afreerdp.domain.ConnectionReference;
import lanrira.android.afreerdp.domain.ManualBookmark;
import lanrira.android.afreerdp.services.LibFreeRDP;
import lanrira.android.afreerdp.utils.KeyboardMapper;

/**
 * The remote desktop session screen. It shows one session at a time, picked by the mode its caller
 * sets in MyApplication's flag key, and is that session's listener.
 */
public class SessionActivity extends Activity implements SessionState.SessionStateListener,
		LeftBarLinearLayout.LeftBarListener, CustomToolbarView.CustomToolbarListener,
		VirtualVerticalScroller.VirtualScrollerListener, View.OnTouchListener {

	/**
	 * Guards the sessions' draw bitmaps. SessionState takes it again while holding it, so it must
	 * be reentrant.
	 */
	public static ReentrantLock m_staticLock = new ReentrantLock();
	/**
	 * Set once the screen has taken its mode. Callers clear it before bringing the screen forward,
	 * so that onResume reads the mode again.
	 */
	public static boolean sessionRunning = false;

	/**
	 * The shown session. show replaces it and moves the listener from the old session to the new
	 * one.
	 */
	private SessionState session;
	private SessionView sessionView;
	private ClickNoticeView clickNoticeView;
	private LeftBarLinearLayout leftBar;
	private ArcMenu arcMenu;
	/**
	 * Maps Android key codes to remote virtual key codes. init needs this activity before the
	 * first key arrives.
	 */
	private KeyboardMapper keyboardMapper = new KeyboardMapper();
	/**
	 * Set and cleared by the pointer callbacks on the native thread and read by drawSession. When
	 * it is null, no pointer is drawn.
	 */
	private CursorPointer cursor;
	/**
	 * The remote pointer position in remote pixels: where the last touch went.
	 */
	private int cursorX, cursorY;
	/**
	 * Swaps the left and right buttons for touches (the left bar's mirror button).
	 */
	private boolean mirror = false;
	/**
	 * The last end-message dialog, kept so that a second end call does not stack another dialog.
	 */
	private AlertDialog dialog;
	/**
	 * Carries each dialog answer from the UI thread to the native thread blocked in ask, one entry
	 * per click.
	 */
	private final LinkedBlockingQueue<Boolean> answers = new LinkedBlockingQueue<Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GlobalApp.current_context = this;
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.session);
		// Registered in MyApplication's activity list and removed again in onDestroy.
		MyApplication.getInstance().addActivity(this);
		keyboardMapper.init(this);
		sessionView = (SessionView) findViewById(R.id.sessionView);
		// onTouch handles the view's touches itself. Focus on the view lets the soft keyboard
		// attach to it and send key events here.
		sessionView.setOnTouchListener(this);
		sessionView.requestFocus();
		clickNoticeView = (ClickNoticeView) findViewById(R.id.singleClickNoticeView);
		((VirtualVerticalScroller) findViewById(R.id.verticalScrollView)).setListener(this);
		((CustomToolbarView) findViewById(R.id.Test_pointer)).setListener(this);
		arcMenu = (ArcMenu) findViewById(R.id.virtualMouseView);
		// The arc items are left click, then right click. Each sends a press and a release at the
		// last touch position.
		addArcItem(R.drawable.touch_pointer_lclick, LibFreeRDP.PTR_FLAGS_BUTTON1);
		addArcItem(R.drawable.touch_pointer_rclick, LibFreeRDP.PTR_FLAGS_BUTTON2);
		leftBar = (LeftBarLinearLayout) findViewById(R.id.leftBarLinearLayout);
		leftBar.setLeftBarListener(this);
		// Runs after the first layout, when the bar has its measured width. The listener removes
		// itself first, so later layouts do not move the bar again.
		leftBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				leftBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				leftBar.setParams((RelativeLayout.LayoutParams) leftBar.getLayoutParams());
				// Until it is shown, only twice the hint width of the bar stays on screen.
				leftBar.setLeftMargin(-(leftBar.getMeasuredWidth() - LeftBarLinearLayout.leftBarHintWidth * 2));
				leftBar.leftMargin(false);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the new extras for startMode. A screen brought forward only reads them in onResume
		// if sessionRunning was cleared.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set here as well as in onCreate, so GlobalApp.current_context points at this screen
		// every time it returns to the front.
		GlobalApp.current_context = this;
		// The mode is read once per reset of sessionRunning, so coming back from another screen
		// keeps the current session.
		if (!sessionRunning) {
			sessionRunning = true;
			startMode(getIntent());
		}
	}

	@Override
	protected void onDestroy() {
		// Detaching stops the session from calling into a destroyed screen. The session is not
		// disconnected here.
		if (session != null) {
			session.setSessionStateListener(null);
		}
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Cases are checked in order: conRef, then VAPP, REVAPP and VAPPLIST. Any other flag leaves
	 * session as it was.
	 */
	private void startMode(Intent intent) {
		String flag = MyApplication.getInstance().getFlagKey();
		String ref = intent.getStringExtra("conRef");
		// The extra is checked before the flag, so a conRef wins whatever the flag says. It must
		// be a manual bookmark reference.
		if (ref != null) {
			// A bookmark (REMOTEDESKTOP); its context menu sends the extra without setting the flag.
			connect(GlobalApp.getManualBookmarkGateway().findById(ConnectionReference.getManualBookmarkId(ref)),
					SessionState.SESSION_DESKTOP, null);
		} else if (flag.equals(MyApplication.VAPP)) {
			// VAPP builds a bookmark from the current CO session's server details. It never goes
			// to the gateway, so its id stays -1.
			COSessionManager coSession = MyApplication.getInstance().getCurrentCoSession();
			ManualBookmark bookmark = new ManualBookmark();
			bookmark.setHostname(coSession.getCoServer().getVapp_ip());
			// A blank port keeps the bookmark's default.
			if (coSession.getCoServer().getVapp_port() != null && !coSession.getCoServer().getVapp_port().trim().equals("")) {
				bookmark.setPort(Integer.valueOf(coSession.getCoServer().getVapp_port()));
			}
			bookmark.setUsername(coSession.getCoServer().getVapp_username());
			bookmark.setPassword(coSession.getCoServer().getVapp_passwd());
			bookmark.advancedSettings.setRemoteProgram(coSession.getRemoteApp());
			// The type and the server's shell are stored on the session before it connects.
			// vappShell is null in the bookmark case.
			connect(bookmark, SessionState.SESSION_VAPP, coSession.getCoServer().getVappShell());
		} else if (flag.equals(MyApplication.REVAPP)) {
			// show must run first, because it sets the session used by the call below.
			// global_index++ passes the current index and then advances it, so each started app
			// gets its own index.
			show(GlobalApp.getSession(MyApplication.getInstance().getInst()));
			// The session's shell is ready already, so onRapShellReady won't start the app.
			LibFreeRDP.freerdpAppStart(session.getInstance(),
					MyApplication.getInstance().getCurrentCoSession().getRemoteApp(), GlobalApp.global_index++);
		} else if (flag.equals(MyApplication.VAPPLIST)) {
			// VAPPLIST shows an existing session picked by the "instance" extra, which is 0 when
			// the extra is missing.
			show(GlobalApp.getSession(intent.getIntExtra("instance", 0)));
		}
	}

	/**
	 * Opens a new session sized as OperationUtil.lastSessionReconnect sizes them: the screen, with
	 * a width of at least 800.
	 */
	private void connect(BookmarkBase bookmark, int type, String vappShell) {
		// For example, a 720 x 1280 portrait screen asks for 800 x 1280, and a 1920 x 1080 one
		// asks for 1920 x 1080.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		((ManualBookmark) bookmark.get()).getActiveScreenSettings().setWidth(Math.max(800, dm.widthPixels));
		((ManualBookmark) bookmark.get()).getActiveScreenSettings().setHeight(dm.heightPixels);
		// Type, shell and listeners are set before the connect thread starts. show also runs
		// first, so the earliest callbacks already reach this screen.
		final SessionState newSession = GlobalApp.createSession(bookmark);
		newSession.setVappShell(vappShell);
		newSession.setType(type);
		newSession.setUIEventListener();
		newSession.setEventListener();
		show(newSession);
		// Cleared so that a later OnDisconnected counts as unexpected, unless the close button
		// sets it again.
		LibFreeRDP.isDisconnected = false;
		// connect stays off the UI thread. That thread must stay free to show the dialogs that ask
		// waits for during connect.
		new Thread(new Runnable() {
			public void run() {
				newSession.connect(null, getApplicationContext());
			}
		}).start();
	}

	private void show(SessionState shown) {
		// The old session keeps running but stops reporting to this screen.
		if (session != null) {
			session.setSessionStateListener(null);
		}
		session = shown;
		session.setSessionStateListener(this);
		// Redraws at once, so the new session's bitmap replaces the old one.
		sessionView.invalidate();
	}

	/**
	 * Draws the session bitmap stretched over the view, and the cursor at the pointer position.
	 */
	void drawSession(Canvas canvas) {
		// Held across both draws, so the bitmap checked below is the one drawn while the session's
		// side waits for the lock.
		m_staticLock.lock();
		Bitmap bitmap = session == null ? null : session.getDrawBitmap();
		// There is nothing to draw before the first bitmap or after it is recycled, so the frame
		// stays blank.
		if (bitmap != null && !bitmap.isRecycled()) {
			// A null source rectangle scales the whole bitmap into the view, stretching it without
			// keeping the aspect ratio.
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, sessionView.getWidth(), sessionView.getHeight()), null);
			if (cursor != null) {
				// The pointer position is scaled from remote to view pixels and then moved back by
				// the hotspot; the image itself is not scaled. For example, a 1600 px wide bitmap
				// in an 800 px view with cursorX 400 gives 200, and a hotspot of 5 gives 195.
				canvas.drawBitmap(cursor.getBit_pointer(), cursorX * sessionView.getWidth() / bitmap.getWidth() - cursor.getxPos(),
						cursorY * sessionView.getHeight() / bitmap.getHeight() - cursor.getyPos(), null);
			}
		}
		m_staticLock.unlock();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Before the first bitmap arrives, returning false leaves the touch unconsumed.
		Bitmap bitmap = session.getDrawBitmap();
		if (bitmap == null) {
			return false;
		}
		// The cast applies to getX alone, so the view coordinate is truncated and then scaled with
		// integer math. For example, x 300.7 in an 800 px view with a 1600 px bitmap gives 300 *
		// 1600 / 800 = 600.
		cursorX = (int) event.getX() * bitmap.getWidth() / v.getWidth();
		cursorY = (int) event.getY() * bitmap.getHeight() / v.getHeight();
		// Mirror mode turns every touch into a right-button press.
		int button = mirror ? LibFreeRDP.PTR_FLAGS_BUTTON2 : LibFreeRDP.PTR_FLAGS_BUTTON1;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			clickNoticeView.showSingleClickNotice((int) event.getX(), (int) event.getY());
			// A press carries DOWN with the button, a move carries no button, and a release sends
			// the button flag without DOWN.
			sendCursor(LibFreeRDP.PTR_FLAGS_DOWN | button);
			break;
		case MotionEvent.ACTION_MOVE:
			sendCursor(LibFreeRDP.PTR_FLAGS_MOVE);
			break;
		case MotionEvent.ACTION_UP:
			sendCursor(button);
			break;
		}
		// Other actions, such as ACTION_CANCEL, send nothing but are still consumed.
		return true;
	}

	private void sendCursor(int flags) {
		LibFreeRDP.sendCursorEvent(session.getInstance(), cursorX, cursorY, flags);
	}

	/**
	 * A full click is a press and a release at the last touch position.
	 */
	private void click(int button) {
		sendCursor(LibFreeRDP.PTR_FLAGS_DOWN | button);
		sendCursor(button);
	}

	private void sendVirtualKey(int keyCode, boolean down) {
		LibFreeRDP.sendKeyEvent(session.getInstance(), keyboardMapper.getVirtualKeyCode(keyCode), down);
	}

	/**
	 * A key that types a printable character goes as that character, any other as a virtual key.
	 */
	private boolean sendKey(KeyEvent event, boolean down) {
		// For example, 'a' has a Unicode character and goes as text on key down only. Enter gives
		// a control character and arrows give 0, so both go as virtual key down and up.
		int c = event.getUnicodeChar();
		if (c == 0 || Character.isISOControl(c)) {
			sendVirtualKey(event.getKeyCode(), down);
		} else if (down) {
			LibFreeRDP.sendUnicodeKeyEvent(session.getInstance(), c);
		}
		// Always consumed, so the system never acts on these keys.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back keeps its normal handling, so the user can still leave the screen.
		return keyCode == KeyEvent.KEYCODE_BACK ? super.onKeyDown(keyCode, event) : sendKey(event, true);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK ? super.onKeyUp(keyCode, event) : sendKey(event, false);
	}

	/**
	 * Text that the soft keyboard commits at once.
	 */
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		// getCharacters is only set for ACTION_MULTIPLE events with KEYCODE_UNKNOWN. Any other
		// multiple event gives null and sends nothing.
		String text = event.getCharacters();
		for (int i = 0; text != null && i < text.length(); i++) {
			// Each char goes as one Unicode event, so a character outside the basic plane goes as
			// its two surrogate halves.
			LibFreeRDP.sendUnicodeKeyEvent(session.getInstance(), text.charAt(i));
		}
		return true;
	}

	private void showKeyboard(boolean show) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			imm.showSoftInput(sessionView, 0);
		} else {
			imm.hideSoftInputFromWindow(sessionView.getWindowToken(), 0);
		}
	}

	private void addArcItem(int resId, final int button) {
		ImageView item = new ImageView(this);
		item.setImageResource(resId);
		arcMenu.addItem(item, new View.OnClickListener() {
			public void onClick(View v) {
				click(button);
			}
		});
	}

	@Override
	public void onLeftBarClick(int buttonId) {
		// Ids 0 to 7 come from the left bar. Any other id is ignored.
		switch (buttonId) {
		case 0: // keyboard
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			break;
		case 1: // pointer: the virtual mouse
			arcMenu.setVisibility(arcMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case 2: // mirror: swapped mouse buttons
			mirror = !mirror;
			break;
		case 3: // middle button
			click(LibFreeRDP.PTR_FLAGS_BUTTON3);
			break;
		case 4: // task list
			startActivity(new Intent(this, ByodAppListActivity.class));
			break;
		case 5: // rotation
			// Forces the opposite of the current orientation. Once it is set, turning the device
			// no longer rotates the screen.
			setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 6: // close
			// Set before disconnecting, so OnDisconnected finishes the screen without a message.
			LibFreeRDP.isDisconnected = true;
			LibFreeRDP.disconnect(session.getInstance());
			break;
		case 7: // main: the session waits suspended until its next app starts
			// Suspended rather than disconnected, so REVAPP can later start the next app in this
			// same session.
			LibFreeRDP.freerdp_session_suspend(session.getInstance());
			Intent intent = new Intent(this, ByodResourceActivity.class);
			// REORDER_TO_FRONT brings an existing resource screen forward instead of stacking a
			// new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Comes once for each tap of the hint button and only shows the bar; a button click hides it.
	 */
	@Override
	public void onHintButtonClick() {
		leftBar.showOrHideLeftToolBar(true);
	}

	@Override
	public void onCustomToolbarClick() {
		// Each toolbar click flips the bar between shown and hidden.
		leftBar.showOrHideLeftToolBar(!leftBar.isShow());
	}

	private void wheel(boolean up) {
		// Up and down each send a fixed amount, and down also sets the negative flag. The position
		// is the last touch point.
		sendCursor(LibFreeRDP.PTR_FLAGS_WHEEL | (up ? 0x0078 : LibFreeRDP.PTR_FLAGS_WHEEL_NEGATIVE | 0x0088));
	}

	@Override
	public void onScrollerVertical(boolean up) {
		wheel(up);
	}

	@Override
	public void onScrollerVerticalPage(boolean up) {
		// A page step is a full key press, down and then up.
		int keyCode = up ? KeyEvent.KEYCODE_PAGE_UP : KeyEvent.KEYCODE_PAGE_DOWN;
		sendVirtualKey(keyCode, true);
		sendVirtualKey(keyCode, false);
	}

	@Override
	public void onVirtualScroll(boolean doScrollUp) {
		wheel(doScrollUp);
	}

	// SessionState's callbacks, on the native thread

	/**
	 * Asks on the UI thread and waits here for the answer. With values, the credentials dialog
	 * shows them and OK writes the edited ones back.
	 */
	private boolean ask(final int title, final String message, final StringBuilder... values) {
		// Must be called off the UI thread, because take below blocks the calling thread while the
		// dialog shows on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// Only calls with values inflate the credentials layout. The certificate question
				// has no view.
				final View view = values.length == 0 ? null : getLayoutInflater().inflate(R.layout.credentials, null);
				// values pair with the ids by position: username, domain and password, the order
				// OnAuthenticate passes them in.
				final int[] ids = { R.id.editTextUsername, R.id.editTextDomain, R.id.editTextPassword };
				for (int i = 0; i < values.length; i++) {
					((EditText) view.findViewById(ids[i])).setText(values[i]);
				}
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						boolean ok = which == DialogInterface.BUTTON_POSITIVE;
						for (int i = 0; ok && i < values.length; i++) {
							// Rewrites each builder in place, so the native caller sees the edited
							// text. Cancel leaves the builders unchanged.
							values[i].replace(0, values[i].length(), ((EditText) view.findViewById(ids[i])).getText().toString());
						}
						// Exactly one answer is queued per dialog, because setCancelable(false)
						// leaves the two buttons as the only way out.
						answers.add(ok);
					}
				};
				new AlertDialog.Builder(SessionActivity.this).setTitle(title).setMessage(message).setView(view)
						.setCancelable(false).setPositiveButton(R.string.confirm, listener)
						.setNegativeButton(R.string.cancle, listener).show();
			}
		});
		try {
			// Blocks until the click arrives. An interrupt counts as a refusal.
			return answers.take();
		} catch (InterruptedException e) {
			return false;
		}
	}

	/**
	 * Ends the screen, after telling why unless message is 0. The first message shown stays.
	 */
	private void end(final int message) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (message == 0) {
					finish();
				} else if (dialog == null || !dialog.isShowing()) {
					dialog = new AlertDialog.Builder(SessionActivity.this).setTitle(R.string.tip).setMessage(message)
							.setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int which) {
									finish();
								}
							}).show();
				}
			}
		});
	}

	@Override
	public boolean OnAuthenticate(StringBuilder username, StringBuilder domain, StringBuilder password) {
		// True means OK, and the three builders then hold the credentials as edited.
		return ask(R.string.dlg_title_credentials, null, username, domain, password);
	}

	@Override
	public boolean OnVerifiyCertificate(String subject, String issuer, String fingerprint) {
		// subject, issuer and fingerprint fill the message's format arguments in that order.
		return ask(R.string.dlg_title_verify_certificate, getString(R.string.dlg_msg_verify_certificate, subject, issuer, fingerprint));
	}

	@Override
	public void OnGraphicsUpdate(int instance, int x, int y, int width, int height) {
		// Called off the UI thread, so postInvalidate is used. The changed region is not used, and
		// the whole view redraws.
		sessionView.postInvalidate();
	}

	@Override
	public void OnGraphicsResize(int width, int height) {
		sessionView.postInvalidate();
	}

	@Override
	public void OnSettingsChanged(int width, int height, int bpp) {
		sessionView.postInvalidate();
	}

	@Override
	public void OnConnectionFailure(int sessionInstance, int errorType) {
		// Every error type gets the same message.
		end(R.string.error_connection_failure);
	}

	@Override
	public void OnDisconnecting(int sessionInstance) {
	}

	/**
	 * A disconnect the user asked for ends the screen at once.
	 */
	@Override
	public void OnDisconnected(int sessionInstance) {
		end(LibFreeRDP.isDisconnected ? 0 : R.string.sessionDisconnected);
	}

	@Override
	public void OnPointerNew(CursorPointer cp) {
		// A new pointer and a set pointer both simply become the one drawn.
		cursor = cp;
		sessionView.postInvalidate();
	}

	@Override
	public void OnPointerSet(CursorPointer cp) {
		cursor = cp;
		sessionView.postInvalidate();
	}

	@Override
	public void OnPointerSetDefault(int sessionInstance) {
		// No pointer is drawn until the next new or set pointer arrives.
		cursor = null;
		sessionView.postInvalidate();
	}

	@Override
	public void OnConnectionSuccess(int sessionInstance) {
	}

	@Override
	public void onRapShellReady(int instance, int type, int index) {
	}

	@Override
	public void onAppStart(int instance, int index, int type) {
	}

	@Override
	public void onAppListClose(int instance, int index) {
	}

	@Override
	public void onLoginAuthError(int instance) {
		end(R.string.list_placeholder_wrong_password);
	}

	@Override
	public void onReconnectSuccess(int instance) {
	}

	@Override
	public void onReconnectFail(int instance) {
		end(R.string.reConnectFailed);
	}

	/**
	 * The remote reports whether a text field has the focus.
	 */
	@Override
	public void OnChannelInput(int instance, final int flag, Rect coordRect) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Any non-zero flag shows the soft keyboard, and 0 hides it.
				showKeyboard(flag != 0);
			}
		});
	}

	/**
	 * result 0: a retry is under way; 1: given up.
	 */
	@Override
	public void onSessionReconnect(int instance, int result) {
		if (result == 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					// A short notice while a retry runs. The screen stays open.
					Toast.makeText(SessionActivity.this, R.string.reConnectInfo, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			end(R.string.reConnectFailed);
		}
	}

	/**
	 * Draws the shown session; the soft keyboard types into it through key events.
	 */
	public static class SessionView extends View {
		public SessionView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * The view's context must be the SessionActivity itself, as when it is inflated from the
		 * session layout. Otherwise the cast throws.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			((SessionActivity) getContext()).drawSession(canvas);
		}

		@Override
		public boolean onCheckIsTextEditor() {
			// True lets the input method attach to this view, so showSoftInput on it works.
			return true;
		}

		@Override
		public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
			// A connection that is not a full editor turns typed text into key events. Those reach
			// onKeyDown, onKeyUp and onKeyMultiple.
			return new BaseInputConnection(this, false);
		}
	}
}
