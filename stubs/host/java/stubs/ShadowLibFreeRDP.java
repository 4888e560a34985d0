// Stand-in for the native RDP library behind LibFreeRDP (libfreerdp-android), which can't be had here:
// a Robolectric shadow that plays RDP sessions against the app servers the BYOD stand-in hands out.
package stubs;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import lanrira.android.afreerdp.domain.BookmarkBase;
import lanrira.android.afreerdp.domain.ManualBookmark;
import lanrira.android.afreerdp.services.LibFreeRDP;
import lanrira.android.sharePreference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * newInstance gives unique ids. connect returns at once; the native thread (one for all sessions,
 * taking the calls in order) then checks the bookmark's host, port, user and password against the
 * BYOD stand-in's app servers (no such server: OnConnectionFailure; wrong user or password:
 * onLoginAuthError, then OnConnectionFailure) and calls LibFreeRDP back: OnSettingsChanged with the
 * bookmark's screen size at 32 bpp, OnConnectionSuccess, onRapShellReady when a shell was set (a
 * remote-app session), then the frame. The frame, kept in its own pixels and copied by
 * updateGraphics, is the desktop with the windows stacked from its middle, the active one on top,
 * and a mark where the pointer is. freerdpAppStart opens a window titled after its program
 * (onAppListCreate, OnAppIconUpdate, onAppStart); app-list event 14 brings a window to the top, 15
 * closes it (onAppListClose). A press inside the active window gives it the text focus
 * (OnChannelInput 1), elsewhere takes it (0). Every input and event redraws; a suspended session
 * sends no frames until it is resumed. disconnect answers OnDisconnecting and OnDisconnected.
 * For tests: changedPasswords, input, windows, pixel, isSuspended.
 */
@Implements(LibFreeRDP.class)
public class ShadowLibFreeRDP {

	/** Passwords changed on an app server ("ip:port") behind the BYOD server's back: the handed-out one is refused. */
	public static final Map<String, String> changedPasswords = new ConcurrentHashMap<>();

	private static final int DESKTOP = 0xFF2D6A4F;
	private static final AtomicInteger ids = new AtomicInteger();
	private static final Map<Integer, Rdp> sessions = new ConcurrentHashMap<>();
	private static final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "rdp-stub");
		t.setDaemon(true);
		return t;
	});
	private static volatile String title;

	private static final class Rdp {
		ManualBookmark bookmark;
		String shell;
		int index, w, h, x, y;
		int[] frame;
		volatile boolean suspended;
		final Map<Integer, String> windows = new LinkedHashMap<>(); // by index, active last
		final List<String> input = new CopyOnWriteArrayList<>();

		/** The active window's edges, or null. */
		int[] active() {
			int n = windows.size() - 1;
			return n < 0 ? null : new int[] {w / 4 + 16 * n, h / 4 + 16 * n, w / 4 + 16 * n + w / 2, h / 4 + 16 * n + h / 2};
		}
	}

	/** What reached the remote: "press left 10,20", "move 10,20", "release left 10,20", "wheel up", "key 13 down", "text a". */
	public static List<String> input(int inst) {
		return new ArrayList<>(sessions.get(inst).input);
	}

	/** The window titles, in stacking order (the active one last). */
	public static List<String> windows(int inst) {
		Rdp r = sessions.get(inst);
		synchronized (r) {
			return new ArrayList<>(r.windows.values());
		}
	}

	public static int pixel(int inst, int x, int y) {
		Rdp r = sessions.get(inst);
		synchronized (r) {
			return r.frame[y * r.w + x];
		}
	}

	public static boolean isSuspended(int inst) {
		return sessions.get(inst).suspended;
	}

	private static void run(int inst, Consumer<Rdp> task) {
		thread.execute(() -> {
			Rdp r = sessions.get(inst);
			if (r != null) {
				task.accept(r);
			}
		});
	}

	private static Object call(String callback, Object... args) {
		ClassParameter<?>[] p = new ClassParameter<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			p[i] = ClassParameter.from(args[i] instanceof Integer ? int.class : args[i].getClass(), args[i]);
		}
		return ReflectionHelpers.callStaticMethod(LibFreeRDP.class, callback, p);
	}

	private static void fill(Rdp r, int x, int y, int w, int h, int color) {
		int x0 = Math.max(0, x), x1 = Math.min(r.w, x + w);
		for (int j = Math.max(0, y); j < Math.min(r.h, y + h) && x0 < x1; j++) {
			Arrays.fill(r.frame, j * r.w + x0, j * r.w + x1, color);
		}
	}

	private static void draw(int inst, Rdp r) {
		synchronized (r) {
			Arrays.fill(r.frame, DESKTOP);
			int i = 0;
			for (String t : r.windows.values()) {
				fill(r, r.w / 4 + 16 * i, r.h / 4 + 16 * i, r.w / 2, r.h / 2, 0xFF000000 | t.hashCode());
				i++;
			}
			fill(r, r.x - 2, r.y - 2, 5, 5, 0xFF000000);
		}
		if (!r.suspended) {
			call("OnGraphicsUpdate", inst, 0, 0, r.w, r.h);
		}
	}

	@Implementation
	protected static int newInstance() {
		int inst = ids.incrementAndGet();
		sessions.put(inst, new Rdp());
		return inst;
	}

	@Implementation
	protected static void freeInstance(int inst) {
		sessions.remove(inst);
	}

	@Implementation
	protected static boolean setConnectionInfo(int inst, BookmarkBase bookmark, sharePreference set) {
		sessions.get(inst).bookmark = (ManualBookmark) bookmark.get();
		return true;
	}

	@Implementation
	protected static void setVappShell(int inst, String vappShell) {
		sessions.get(inst).shell = vappShell;
	}

	@Implementation
	protected static void setReconnectSession(int inst, int index) {
		sessions.get(inst).index = index;
	}

	@Implementation
	protected static void connect(int inst) {
		run(inst, r -> {
			ManualBookmark b = r.bookmark;
			ByodServer.AppServer s = ByodServer.current().appServer(b.getHostname(), String.valueOf(b.getPort()));
			if (s == null) {
				call("OnConnectionFailure", inst);
				return;
			}
			if (!s.username().equals(b.getUsername())
					|| !changedPasswords.getOrDefault(s.ip() + ":" + s.port(), s.password()).equals(b.getPassword())) {
				call("onLoginAuthError", inst);
				call("OnConnectionFailure", inst);
				return;
			}
			r.w = b.getActiveScreenSettings().getWidth();
			r.h = b.getActiveScreenSettings().getHeight();
			r.frame = new int[r.w * r.h];
			call("OnSettingsChanged", inst, r.w, r.h, 32);
			call("OnConnectionSuccess", inst);
			if (r.shell != null) {
				call("onRapShellReady", inst, 1, r.index);
			}
			draw(inst, r);
		});
	}

	@Implementation
	protected static boolean updateGraphics(int inst, Bitmap bitmap, int x, int y, int width, int height) {
		Rdp r = sessions.get(inst);
		if (r == null) {
			return false;
		}
		synchronized (r) {
			bitmap.setPixels(r.frame, y * r.w + x, r.w, x, y, width, height);
		}
		return true;
	}

	/** The command is the program's path, then its parameters in quotes if it has any. */
	@Implementation
	protected static void freerdpAppStart(int inst, String remoteProgram, int index) {
		run(inst, r -> {
			String path = remoteProgram.contains(" \"") ? remoteProgram.substring(0, remoteProgram.indexOf(" \"")) : remoteProgram;
			title = path.substring(path.lastIndexOf('\\') + 1);
			int color = 0xFF000000 | title.hashCode();
			synchronized (r) {
				r.windows.put(index, title);
			}
			call("onAppListCreate", inst, index);
			byte[] rgba = {(byte) (color >> 16), (byte) (color >> 8), (byte) color, (byte) 0xFF};
			byte[] icon = new byte[32 * 32 * 4];
			for (int i = 0; i < icon.length; i++) {
				icon[i] = rgba[i % 4];
			}
			call("OnAppIconUpdate", inst, index, 32, 32, icon);
			call("onAppStart", inst, index, 0);
			draw(inst, r);
		});
	}

	@Implementation
	protected static String getAppCreateTitle() {
		return title;
	}

	@Implementation
	protected static void freerdpAppListEvent(int inst, int event, int index) {
		run(inst, r -> {
			String t;
			synchronized (r) {
				t = r.windows.remove(index);
				if (event == 14 && t != null) {
					r.windows.put(index, t);
				}
			}
			if (event == 15 && t != null) {
				call("onAppListClose", inst, index);
			}
			draw(inst, r);
		});
	}

	@Implementation
	protected static void freerdp_session_suspend(int inst) {
		sessions.get(inst).suspended = true;
	}

	@Implementation
	protected static void freerdp_session_resume(int inst) {
		sessions.get(inst).suspended = false;
		run(inst, r -> draw(inst, r));
	}

	@Implementation
	protected static boolean disconnect(int inst) {
		run(inst, r -> {
			call("OnDisconnecting", inst);
			call("OnDisconnected", inst);
		});
		return true;
	}

	@Implementation
	protected static void sendCursorEvent(int inst, int x, int y, int flags) {
		run(inst, r -> {
			String button = (flags & LibFreeRDP.PTR_FLAGS_BUTTON1) != 0 ? "left" : (flags & LibFreeRDP.PTR_FLAGS_BUTTON2) != 0 ? "right" : "middle";
			if ((flags & LibFreeRDP.PTR_FLAGS_WHEEL) != 0) {
				r.input.add((flags & LibFreeRDP.PTR_FLAGS_WHEEL_NEGATIVE) != 0 ? "wheel down" : "wheel up");
			} else {
				r.x = x;
				r.y = y;
				r.input.add((flags & LibFreeRDP.PTR_FLAGS_MOVE) != 0 ? "move " + x + "," + y
						: ((flags & LibFreeRDP.PTR_FLAGS_DOWN) != 0 ? "press " : "release ") + button + " " + x + "," + y);
			}
			int[] a = r.active();
			if ((flags & LibFreeRDP.PTR_FLAGS_DOWN) != 0) {
				boolean in = a != null && x >= a[0] && x < a[2] && y >= a[1] && y < a[3];
				call("OnChannelInput", inst, in ? 1 : 0, in ? a[0] : 0, in ? a[1] : 0, in ? a[2] : 0, in ? a[3] : 0);
			}
			draw(inst, r);
		});
	}

	@Implementation
	protected static void sendKeyEvent(int inst, int keycode, boolean down) {
		run(inst, r -> {
			r.input.add("key " + keycode + (down ? " down" : " up"));
			draw(inst, r);
		});
	}

	@Implementation
	protected static void sendUnicodeKeyEvent(int inst, int unicode) {
		run(inst, r -> {
			r.input.add("text " + (char) unicode);
			draw(inst, r);
		});
	}
}
