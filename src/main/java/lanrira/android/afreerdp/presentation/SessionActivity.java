package lanrira.android.afreerdp.presentation;

import android.app.Activity;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The remote desktop session screen.
 */
public class SessionActivity extends Activity {

	/**
	 * Guards the sessions' draw bitmaps. SessionState takes it again while holding it, so it must
	 * be reentrant.
	 */
	public static ReentrantLock m_staticLock = new ReentrantLock();
	public static boolean sessionRunning = false;
}
