/*
 * Holds process-wide state in static fields that are set once the Application is created: the
 * session map keyed by native instance id, the bookmark gateway and the current screen's context.
 * createSession and freeSession keep the map in step with LibFreeRDP's native instances, so every
 * session created must be freed through freeSession to release its instance.
 */
package lanrira.android.afreerdp.application;

import android.app.Application;
import android.content.Context;

import com.android.byodclient.ByodResourceActivity;
import com.android.byodclient.SpiceActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lanrira.android.afreerdp.domain.BookmarkBase;
import lanrira.android.afreerdp.services.LibFreeRDP;
import lanrira.android.afreerdp.services.ManualBookmarkGateway;

/**
 * The application object. It keeps the remote desktop sessions by native instance id, the
 * bookmark store and the context of the screen in front.
 */
public class GlobalApp extends Application {

	public static GlobalApp globalApp = null;
	/**
	 * Set by each screen when it is created or resumed.
	 */
	public static Context current_context = null;
	public static boolean networkConnect = false;
	/**
	 * Sessions by instance id. The native callbacks change it from their own threads while the
	 * screens iterate it, so it is a concurrent map.
	 */
	public static Map<Integer, SessionState> sessionMap = new ConcurrentHashMap<Integer, SessionState>();
	/**
	 * Index given to the next remote program started in a session.
	 */
	public static int global_index = 0;
	private static ManualBookmarkGateway manualBookmarkGateway = null;

	public SpiceActivity spiceActivity = null;
	public ByodResourceActivity byodResourceActivity = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// globalApp and the bookmark gateway are null until this runs, so static callers must not
		// use them earlier.
		globalApp = this;
		GlobalSettings.init(this);
		manualBookmarkGateway = new ManualBookmarkGateway(this);
	}

	/**
	 * Creates a native instance for the bookmark and registers its session under that id.
	 */
	public static SessionState createSession(BookmarkBase bookmark) {
		SessionState session = new SessionState(LibFreeRDP.newInstance(), bookmark);
		// The key is the session's instance id, the same number that getSession and freeSession
		// take.
		sessionMap.put(session.getInstance(), session);
		return session;
	}

	/**
	 * Returns null when no session is registered under the id.
	 */
	public static SessionState getSession(int instance) {
		return sessionMap.get(instance);
	}

	/**
	 * Frees the native instance and drops its session from the map.
	 */
	public static void freeSession(int instance) {
		// The native instance is freed before the entry is removed, so a lookup in between can
		// still return the session of a freed instance.
		LibFreeRDP.freeInstance(instance);
		sessionMap.remove(instance);
	}

	public static ManualBookmarkGateway getManualBookmarkGateway() {
		return manualBookmarkGateway;
	}
}
