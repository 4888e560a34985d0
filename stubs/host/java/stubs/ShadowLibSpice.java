// Stand-in for the native SPICE libraries behind LibSpice (libskia_android, libspicec), which can't be had here:
// a Robolectric shadow that keeps the settings calls and plays a SPICE session against the VM the BYOD stand-in handed out.
package stubs;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.prirarix.spice.services.LibSpice;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * connect returns at once; a worker thread then checks the address and password against the BYOD
 * stand-in's VM (unknown: status 3, wrong password: 4) and calls LibSpice back as the native side
 * would: settings (VM size, 4 bytes a pixel), status 1, then the frame, drawn into its own pixel
 * buffer, through onGraphicsUpdate (updateGraphics copies it into the Bitmap). Keys and text paint
 * a cell each along the top, a press paints a square where it lands and holds its pointer until the
 * release. The static methods below (suggestQuality ... close) are the VM's side, for tests and the
 * start. disconnect ends the callbacks.
 */
@Implements(LibSpice.class)
public class ShadowLibSpice {

	private static final int BG = 0xFF1E3250;
	private static int quality = 1, dreDbSize;
	private static String dreDbPath, fontPath;
	private static byte[] uuid;
	private static boolean motionBlur;
	private static volatile Session session;

	private static final class Session {
		final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "spice-stub");
			t.setDaemon(true);
			return t;
		});
		final List<Integer> keys = new CopyOnWriteArrayList<>();
		final Set<Integer> pressed = ConcurrentHashMap.newKeySet(); // pointer ids held down
		final long start = System.currentTimeMillis();
		final long[] blocks = new long[9]; // high, middle, low: count, longest ms, count over 1 s
		volatile boolean closed;
		long end;
		int w, h, cells;
		int[] pixels;

		void run(Runnable r) {
			if (!closed) {
				worker.execute(() -> {
					if (!closed) {
						r.run();
					}
				});
			}
		}

		void call(String callback, int... args) {
			ClassParameter<?>[] p = new ClassParameter<?>[args.length];
			for (int i = 0; i < args.length; i++) {
				p[i] = ClassParameter.from(int.class, args[i]);
			}
			if (!closed) {
				ReflectionHelpers.callStaticMethod(LibSpice.class, callback, p);
			}
		}

		void fill(int x, int y, int fw, int fh, int color) {
			if (pixels == null) { // not connected
				return;
			}
			x = Math.max(0, Math.min(x, w - fw));
			y = Math.max(0, Math.min(y, h - fh));
			for (int j = y; j < y + fh; j++) {
				Arrays.fill(pixels, j * w + x, j * w + x + fw, color);
			}
			call("onGraphicsUpdate", x, y, fw, fh, 0);
		}

		void cell(int code) {
			int x = cells * 16 % w, y = cells++ * 16 / w * 16;
			fill(x, y, 16, 16, 0xFF808080 | code * 40503);
		}
	}

	@Implementation
	protected static void setUuid(byte[] id, int len) {
		uuid = Arrays.copyOf(id, len);
	}

	@Implementation
	protected static void setFontPath(String path) {
		fontPath = path;
	}

	@Implementation
	protected static void setDreDbPath(String path, int sizeMb) {
		dreDbPath = path;
		dreDbSize = sizeMb;
	}

	@Implementation
	protected static void setMotionBlur(boolean on) {
		motionBlur = on;
	}

	@Implementation
	protected static int changeQuality(int q) {
		quality = q;
		return 0;
	}

	/**
	 * By position the client passes host, port, TLS port, password, terminal_in_lan, network type.
	 * The handshake starts once the caller's main-thread work is done, as a network round trip would.
	 */
	@Implementation
	protected static int connect(String host, String port, String tlsPort, String password, int inLan, int netType) {
		disconnect();
		Session s = session = new Session();
		new Handler(Looper.getMainLooper()).post(() -> s.run(() -> {
			ByodServer server = ByodServer.current();
			ByodServer.Vm vm = server == null ? null : server.vmAt(host, port);
			if (vm == null || !vm.password().equals(password)) {
				s.call("onConnectionStatus", vm == null ? 3 : 4);
				return;
			}
			s.w = vm.width();
			s.h = vm.height();
			s.pixels = new int[s.w * s.h];
			s.call("onSettingsChanged", s.w, s.h, 4);
			s.call("onConnectionStatus", 1);
			s.fill(0, 0, s.w, s.h, BG);
		}));
		return 0;
	}

	@Implementation
	protected static boolean updateGraphics(Bitmap surface, int x, int y, int width, int height) {
		Session s = session;
		if (s == null || s.pixels == null || surface == null || surface.isRecycled()) {
			return false;
		}
		surface.setPixels(s.pixels, y * s.w + x, s.w, x, y, width, height);
		return true;
	}

	@Implementation
	protected static void sendKeyEvent(int code, boolean down) {
		Session s = session;
		if (s != null) {
			s.keys.add(code);
			s.run(() -> s.cell(code));
		}
	}

	@Implementation
	protected static void sendUtf8Inputs(String text) {
		Session s = session;
		if (s != null) {
			s.run(() -> text.chars().forEach(s::cell));
		}
	}

	/** 8-byte records: x, y (little-endian, 0..32760), pressure, pointer id, 0x80 | action (1 press, 0 release). */
	@Implementation
	protected static void sendCursorEventNew(byte[] events, int len, int delay) {
		Session s = session;
		for (int i = 0; s != null && i + 8 <= len; i += 8) {
			int x = (events[i] & 0xff) | (events[i + 1] & 0xff) << 8, y = (events[i + 2] & 0xff) | (events[i + 3] & 0xff) << 8;
			if ((events[i + 7] & 0x7f) == 1) {
				s.pressed.add((int) events[i + 6]);
				s.run(() -> s.fill(x * s.w / 32760 - 12, y * s.h / 32760 - 12, 24, 24, 0xFFFFFFFF));
			} else if ((events[i + 7] & 0x7f) == 0) {
				s.pressed.remove((int) events[i + 6]);
			}
		}
	}

	/** start:end (s since 1970) then count, longest ms and count over 1 s of the waits at high, middle, low quality. */
	@Implementation
	protected static String getStatistic() {
		Session s = session;
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.start / 1000 + ":" + (s.closed ? s.end : System.currentTimeMillis()) / 1000);
		for (long v : s.blocks) {
			sb.append(':').append(v);
		}
		return sb.toString();
	}

	/** May come twice; after it no callback comes. */
	@Implementation
	protected static int disconnect() {
		Session s = session;
		if (s != null && !s.closed) {
			s.closed = true;
			s.end = System.currentTimeMillis();
			s.worker.shutdownNow();
			try {
				s.worker.awaitTermination(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return 0;
	}

	// ---- the VM's side ----

	/** The VM finds the link fit for another level (0 low, 1 middle, 2 high) and asks the client. */
	public static void suggestQuality(int q) {
		Session s = session;
		s.run(() -> s.call("sessionNeedChangeQuality", quality, q));
	}

	/** A text field in the VM gains (true) or loses focus. */
	public static void showKeyboard(boolean show) {
		Session s = session;
		s.run(() -> s.call("onShowKeyBoard", show ? 1 : 0));
	}

	/** An app in the VM asks to send an SMS (type 1) or call (type 2) this number on the device. */
	public static void contact(int type, String number) {
		Session s = session;
		s.run(() -> LibSpice.onContactHandle(type, number));
	}

	/** The link stalls for ms: the wait callbacks, and a block counted at the current quality. */
	public static void stall(long ms) {
		Session s = session;
		s.run(() -> {
			s.call("onWaitTransform");
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				return;
			}
			s.call("onCancelWaitTransform");
			int g = quality == 2 ? 0 : quality == 0 ? 6 : 3;
			s.blocks[g]++;
			s.blocks[g + 1] = Math.max(s.blocks[g + 1], ms);
			s.blocks[g + 2] += ms > 1000 ? 1 : 0;
		});
	}

	/** The session's DRE cache settles on this size (MB). */
	public static void reportDreDbSize(int mb) {
		Session s = session;
		s.run(() -> LibSpice.updateDreDbSize(mb));
	}

	/** The VM ends the session. */
	public static void close() {
		Session s = session;
		s.run(() -> s.call("onConnectionStatus", 2));
	}

	public static int quality() {
		return quality;
	}

	public static int dreDbSize() {
		return dreDbSize;
	}

	/** Key codes the session received, in order. */
	public static List<Integer> keys() {
		return session.keys;
	}

	/** Ids of the pointers pressed and not yet released. */
	public static Set<Integer> pressed() {
		return session.pressed;
	}

	/** The session's frame at x, y. */
	public static int pixel(int x, int y) {
		return session.pixels[y * session.w + x];
	}

	@Resetter
	public static void reset() {
		disconnect();
		session = null;
		quality = 1;
		dreDbSize = 0;
		dreDbPath = fontPath = null;
		uuid = null;
		motionBlur = false;
	}
}
