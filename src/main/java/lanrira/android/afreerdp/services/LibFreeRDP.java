/*
 * Gives the app a set of static native methods to drive one or more native RDP client instances,
 * and private static callbacks through which the native side reports back. A caller gets a handle
 * from newInstance, configures it with setConnectionInfo and the other setters, then calls
 * connect, and passes that handle to every later call. Every callback looks up the session
 * registered under the handle and forwards the event to its UIEventListener (drawing, pointer,
 * prompts, clipboard) or its EventListener (connection and remote-app life cycle). A session must
 * therefore be registered under the handle before connect, or its early events are silently
 * dropped.
 */
package lanrira.android.afreerdp.services;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.android.byodclient.MyApplication;

import lanrira.android.afreerdp.application.GlobalApp;
import lanrira.android.afreerdp.application.SessionState;
import lanrira.android.afreerdp.domain.BookmarkBase;
import lanrira.android.sharePreference;

/**
 * Static bridge to the native RDP library. Each native instance has its session in
 * GlobalApp.sessionMap, and the callbacks below hand each event to that session's listeners.
 */
public class LibFreeRDP {

	/**
	 * While true, a dropped remote-program session is not reconnected (SessionState).
	 */
	public static boolean isDisconnected = false;

	static {
		// A load failure is only logged, and only in DEBUG builds. Later native calls then throw
		// UnsatisfiedLinkError.
		try {
			// The name resolves to libfreerdp-android.so in the app's native library directory;
			// being in the static initializer, the load runs once, on the class's first use,
			// before any native method can be reached.
			System.loadLibrary("freerdp-android");
		} catch (UnsatisfiedLinkError e) {
			if (MyApplication.DEBUG) {
				Log.e("LibFreeRDP",e.toString());
			}
		}
	}

	/**
	 * The returned int is the only link between Java and the native instance: it goes into every
	 * native call and comes back as inst in every callback below.
	 */
	public static native int newInstance();
	public static native void freeInstance(int inst);
	public static native boolean setConnectionInfo(int inst, BookmarkBase bookmark, sharePreference set);
	public static native void connect(int inst);
	public static native void setVappShell(int inst, String vappShell);
	public static native void setReconnectSession(int inst, int index);
	public static native boolean updateGraphics(int inst, Bitmap bitmap, int x, int y, int width, int height);
	public static native void freerdpStorePath(int inst, String storePath);
	public static native void freerdpAppStart(int inst, String remoteProgram, int index);
	public static native String getAppCreateTitle();
	public static native void freerdpAppListEvent(int inst, int event, int index);
	public static native void freerdp_session_suspend(int inst);
	public static native void freerdp_session_resume(int inst);
	/**
	 * Ends the connection; the native side answers with OnDisconnecting and OnDisconnected.
	 */
	public static native boolean disconnect(int inst);
	/**
	 * x and y are remote pixels; flags are the PTR_FLAGS_ below (BUTTON1 left, 2 right, 3 middle),
	 * e.g. DOWN|BUTTON1 presses the left button and BUTTON1 alone releases it. A wheel turn is
	 * WHEEL with the rotation in the low bits, 120 a notch, and WHEEL_NEGATIVE for a turn towards
	 * the user.
	 */
	public static native void sendCursorEvent(int inst, int x, int y, int flags);
	/**
	 * keycode is a virtual-key code as KeyboardMapper gives it.
	 */
	public static native void sendKeyEvent(int inst, int keycode, boolean down);
	/**
	 * Takes a character code rather than a virtual-key code, so text can be sent for characters
	 * that have no key mapping.
	 */
	public static native void sendUnicodeKeyEvent(int inst, int unicode);

	/**
	 * Each value is a distinct bit, so they combine with |; e.g. a middle press is DOWN|BUTTON3 =
	 * 0xC000, and one notch away from the user is WHEEL|120 = 0x0278. The bits below 0x0100 are
	 * left free for the wheel rotation.
	 */
	public static final int PTR_FLAGS_WHEEL = 0x0200;
	public static final int PTR_FLAGS_WHEEL_NEGATIVE = 0x0100;
	public static final int PTR_FLAGS_MOVE = 0x0800;
	public static final int PTR_FLAGS_DOWN = 0x8000;
	public static final int PTR_FLAGS_BUTTON1 = 0x1000;
	public static final int PTR_FLAGS_BUTTON2 = 0x2000;
	public static final int PTR_FLAGS_BUTTON3 = 0x4000;

	/**
	 * Receives the drawing, pointer, prompt and clipboard events of one session. Methods that are
	 * given inst can call back into this class for that same instance.
	 */
	public interface UIEventListener {
		void OnSettingsChanged(int width, int height, int bpp);
		boolean OnAuthenticate(StringBuilder username, StringBuilder domain, StringBuilder password);
		boolean OnVerifiyCertificate(String subject, String issuer, String fingerprint);
		void OnGraphicsUpdate(int inst, int x, int y, int width, int height);
		void OnGraphicsResize(int width, int height);
		void OnAppIconUpdate(int inst, int index, int width, int height, byte[] data);
		void OnPointerNew(int inst, int pointer, int xHot, int yHot, int pWidth, int pHeight, byte[] data);
		void OnPointerSet(int inst, int pointer, int xHot, int yHot, int pWidth, int pHeight);
		void OnPointerSetDefault(int inst);
		void OnChannelInput(int inst, int flag, Rect coordRect);
		void OnRemoteClipboardChanged(String data);
	}

	/**
	 * Receives the connection and remote-app events of one session; the type and index values are
	 * forwarded exactly as the native side sent them.
	 */
	public interface EventListener {
		void OnConnectionSuccess(int instance);
		void OnConnectionFailure(int instance);
		void OnDisconnecting(int instance);
		void OnDisconnected(int instance);
		void OnSendUpData(int instance, int type);
		void onRapShellReady(int instance, int type, int index);
		void onAppStart(int instance, int index, int type);
		void onAppListCreate(int instance, int index);
		void onAppListWait(int instance, int index);
		void onAppListClose(int instance, int index);
		void onLoginAuthError(int instance);
		void onReconnectSuccess(int instance);
		void onReconnectFail(int instance);
	}

	/**
	 * Null when no session is registered under inst or the session has no UI listener. Events
	 * for such instances are dropped.
	 */
	private static UIEventListener getUIEventListener(int inst) {
		// The lookup is repeated on every callback and nothing is cached, so once a session is
		// taken out of GlobalApp, the callbacks for its handle stop at once.
		SessionState session = GlobalApp.getSession(inst);
		if (session == null) {
			return null;
		}
		return session.getUIEventListener();
	}

	/**
	 * Null when no session is registered under inst or the session has no event listener.
	 */
	private static EventListener getEventListener(int inst) {
		SessionState session = GlobalApp.getSession(inst);
		if (session == null) {
			return null;
		}
		return session.getEventListener();
	}

	// Callbacks from the native side: UI events

	private static void OnSettingsChanged(int inst, int width, int height, int bpp) {
		// The handle is not passed on here, because the listener already belongs to a single
		// session.
		UIEventListener listener = getUIEventListener(inst);
		if (listener != null) {
			listener.OnSettingsChanged(width, height, bpp);
		}
	}

	/**
	 * The listener may change the builders; the native side reads them back when this returns
	 * true. False when nobody answers.
	 */
	private static boolean OnAuthenticate(int inst, StringBuilder username, StringBuilder domain, StringBuilder password) {
		UIEventListener listener = getUIEventListener(inst);
		if (listener == null) {
			return false;
		}
		return listener.OnAuthenticate(username, domain, password);
	}

	/**
	 * False, i.e. the certificate is refused, when nobody answers.
	 */
	private static boolean OnVerifiyCertificate(int inst, String subject, String issuer, String fingerprint) {
		UIEventListener listener = getUIEventListener(inst);
		if (listener == null) {
			return false;
		}
		return listener.OnVerifiyCertificate(subject, issuer, fingerprint);
	}

	private static void OnGraphicsUpdate(int inst, int x, int y, int width, int height) {
		UIEventListener listener = getUIEventListener(inst);
		if (listener != null) {
			// inst is forwarded so the listener can pull the changed rectangle with
			// updateGraphics(inst, bitmap, x, y, width, height).
			listener.OnGraphicsUpdate(inst, x, y, width, height);
		}
	}

	private static void OnGraphicsResize(int inst, int width, int height) {
		UIEventListener listener = getUIEventListener(inst);
		if (listener != null) {
			listener.OnGraphicsResize(width, height);
		}
	}

	/**
	 * data holds width*height*4 bytes of ARGB_8888 pixels.
	 */
	private static void OnAppIconUpdate(int inst, int index, int width, int height, byte[] data) {
		UIEventListener listener = getUIEventListener(inst);
		if (listener != null) {
			// For example, a 32 by 32 icon arrives as 32*32*4 = 4096 bytes.
			listener.OnAppIconUpdate(inst, index, width, height, data);
		}
	}

	/**
	 * data holds pWidth*pHeight*4 bytes of ARGB_8888 pixels.
	 */
	private static void OnPointerNew(int inst, int pointer, int xHot, int yHot, int pWidth, int pHeight, byte[] data) {
		UIEventListener listener = getUIEventListener(inst);
		if (listener != null) {
			listener.OnPointerNew(inst, pointer, xHot, yHot, pWidth, pHeight, data);
		}
	}

	private static void OnPointerSet(int inst, int pointer, int xHot, int yHot, int pWidth, int pHeight) {
		UIEventListener listener = getUIEventListener(inst);
		if (listener != null) {
			listener.OnPointerSet(inst, pointer, xHot, yHot, pWidth, pHeight);
		}
	}

	private static void OnPointerSetDefault(int inst) {
		UIEventListener listener = getUIEventListener(inst);
		if (listener != null) {
			listener.OnPointerSetDefault(inst);
		}
	}

	/**
	 * The native side passes the rectangle as its four edges.
	 */
	private static void OnChannelInput(int inst, int flag, int left, int top, int right, int bottom) {
		UIEventListener listener = getUIEventListener(inst);
		if (listener != null) {
			// A new Rect is built on each call, so the listener may keep it; e.g. edges 10, 20,
			// 110, 70 give a rectangle 100 wide and 50 high.
			listener.OnChannelInput(inst, flag, new Rect(left, top, right, bottom));
		}
	}

	private static void OnRemoteClipboardChanged(int inst, String data) {
		UIEventListener listener = getUIEventListener(inst);
		if (listener != null) {
			listener.OnRemoteClipboardChanged(data);
		}
	}

	// Callbacks from the native side: connection and app events

	private static void OnConnectionSuccess(int inst) {
		// With no EventListener the event is dropped, so a result that arrives before the session
		// has a listener is never seen by the app.
		EventListener listener = getEventListener(inst);
		if (listener != null) {
			listener.OnConnectionSuccess(inst);
		}
	}

	private static void OnConnectionFailure(int inst) {
		EventListener listener = getEventListener(inst);
		if (listener != null) {
			listener.OnConnectionFailure(inst);
		}
	}

	private static void OnDisconnecting(int inst) {
		EventListener listener = getEventListener(inst);
		if (listener != null) {
			listener.OnDisconnecting(inst);
		}
	}

	/**
	 * Nothing here calls freeInstance, so the native instance outlives this callback unless some
	 * caller frees it.
	 */
	private static void OnDisconnected(int inst) {
		EventListener listener = getEventListener(inst);
		if (listener != null) {
			listener.OnDisconnected(inst);
		}
	}

	private static void OnSendUpData(int inst, int type) {
		EventListener listener = getEventListener(inst);
		if (listener != null) {
			listener.OnSendUpData(inst, type);
		}
	}

	/**
	 * Arguments are type, then index; onAppStart below takes them the other way round.
	 */
	private static void onRapShellReady(int inst, int type, int index) {
		EventListener listener = getEventListener(inst);
		if (listener != null) {
			listener.onRapShellReady(inst, type, index);
		}
	}

	/**
	 * index comes before type here, unlike onRapShellReady; both are forwarded in the order
	 * received, so an implementation must not mix them up.
	 */
	private static void onAppStart(int inst, int index, int type) {
		EventListener listener = getEventListener(inst);
		if (listener != null) {
			listener.onAppStart(inst, index, type);
		}
	}

	/**
	 * The window title is read with getAppCreateTitle() during this callback.
	 */
	private static void onAppListCreate(int inst, int index) {
		EventListener listener = getEventListener(inst);
		if (listener != null) {
			listener.onAppListCreate(inst, index);
		}
	}

	private static void onAppListWait(int inst, int index) {
		EventListener listener = getEventListener(inst);
		if (listener != null) {
			listener.onAppListWait(inst, index);
		}
	}

	private static void onAppListClose(int inst, int index) {
		EventListener listener = getEventListener(inst);
		if (listener != null) {
			listener.onAppListClose(inst, index);
		}
	}

	private static void onLoginAuthError(int inst) {
		EventListener listener = getEventListener(inst);
		if (listener != null) {
			listener.onLoginAuthError(inst);
		}
	}

	private static void onReconnectSuccess(int inst) {
		EventListener listener = getEventListener(inst);
		if (listener != null) {
			listener.onReconnectSuccess(inst);
		}
	}

	private static void onReconnectFail(int inst) {
		EventListener listener = getEventListener(inst);
		if (listener != null) {
			listener.onReconnectFail(inst);
		}
	}
}
