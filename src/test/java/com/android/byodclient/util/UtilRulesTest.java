/*
 * Three utility checks run under Robolectric. KeyboardMapper and winInput turn an Android key code
 * into a virtual key and then a scancode. ScrollLayout decides on release whether to snap back,
 * move a page or fling. OperationUtil.getAppParam reads VM parameters that the stub server sent
 * encrypted. The scroll check measures and lays out its view before any touch, because the page
 * width comes from layout.
 */
package com.android.byodclient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.byodclient.Driver;
import com.android.byodclient.MyApplication;
import com.android.byodclient.SetPasswordActivity;
import com.android.byodclient.entry.COVirtualAppEntry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lanrira.android.afreerdp.utils.KeyboardMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ByodServer;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	/** Android key code, virtual-key code, and the scancode SpiceActivity sends for it. */
	@Test
	public void keysBecomeTheScancodesOfTheirKeys() {
		KeyboardMapper mapper = new KeyboardMapper();
		// The mapper gets its context before any lookup.
		mapper.init(RuntimeEnvironment.getApplication());
		// Each row gives the Android key code, the virtual key expected from the mapper, then the
		// scancode expected from winInput for that virtual key; volume up has no mapping, so both
		// are 0.
		int[][] keys = {{KeyEvent.KEYCODE_A, 0x41, 0x1E}, {KeyEvent.KEYCODE_Z, 0x5A, 0x2C},
				{KeyEvent.KEYCODE_1, 0x31, 0x02}, {KeyEvent.KEYCODE_0, 0x30, 0x0B},
				{KeyEvent.KEYCODE_ENTER, 0x0D, 28}, {KeyEvent.KEYCODE_DEL, 0x08, 0x0E},
				{KeyEvent.KEYCODE_FORWARD_DEL, 0x12E, 0x153}, {KeyEvent.KEYCODE_CTRL_RIGHT, 0x1A3, 0x11D},
				{KeyEvent.KEYCODE_NUMPAD_ENTER, 0x10D, 0x11C}, {KeyEvent.KEYCODE_VOLUME_UP, 0, 0}};
		for (int[] key : keys) {
			int vk = mapper.getVirtualKeyCode(key[0]);
			// The key's name is the failure message, so a broken row names itself.
			assertEquals(KeyEvent.keyCodeToString(key[0]), key[1], vk);
			assertEquals(KeyEvent.keyCodeToString(key[0]), key[2], new winInput().getVirtualScancode(vk, 4));
		}
	}

	/** On 720-pixel pages: a slow drag past half a page, a short slow drag, a short fast fling. */
	@Test
	public void releaseSnapsToTheNearestPageOrFlingsOnePage() {
		ScrollLayout pages = new ScrollLayout(RuntimeEnvironment.getApplication(), null);
		for (int i = 0; i < 3; i++) {
			View page = new View(pages.getContext());
			page.setClickable(true); // like the grid pages, which keep a touch until it drags
			pages.addView(page);
		}
		pages.setPageCount(3);
		// A width of 720 makes one page 720 pixels, so page n sits at scrollX 720 times n.
		pages.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		pages.layout(0, 0, 720, 1000);
		List<Integer> told = new ArrayList<>();
		pages.setPageListener(told::add);

		// 500 pixels over 2000 ms is 250 px/s, too slow to fling, but it is past half of 720, so
		// it lands on page 1 at 720.
		drag(pages, 500, 2000);
		assertEquals(1, pages.getCurScreen());
		assertEquals(720, pages.getScrollX());
		// 100 pixels, slow and under half a page, so it snaps back to page 1 and the listener
		// hears nothing.
		drag(pages, 100, 2000);
		assertEquals(1, pages.getCurScreen());
		assertEquals(720, pages.getScrollX());
		// The same 100 pixels in 40 ms is 2500 px/s, a fling, which moves one page on to 2 at
		// 1440.
		drag(pages, 100, 40);
		assertEquals(2, pages.getCurScreen());
		assertEquals(1440, pages.getScrollX());
		// Only page changes are reported, so the list is [1, 2] and not [1, 1, 2].
		assertEquals(List.of(1, 2), told);
	}

	/** Drags a finger leftwards at an even speed (the pages follow up to the last move), lifts it and lets the snap run out. */
	private static void drag(ScrollLayout pages, int pixels, long millis) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event i of 0 to 4 comes at t plus a quarter of millis per step and at x 700 minus a
			// quarter of pixels per step, so the finger ends at 700 minus pixels.
			MotionEvent e = MotionEvent.obtain(t, t + millis * i / 4, action, 700 - pixels * i / 4, 500, 0);
			pages.dispatchTouchEvent(e);
			e.recycle();
		}
		// Five seconds of main-looper time lets the snap animation finish before its end position
		// is applied.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		pages.computeScroll(); // what the next draw would do
	}

	/** Bob's VM port and password come encrypted from the server; the app reads them in clear. */
	@Test
	public void x86StartDecryptsWhatTheServerEncrypted() throws Exception {
		Driver driver = new Driver();
		try {
			// A fresh login for this user lands on the set-password screen, and by then
			// MyApplication.vappList holds the user's apps to pick from.
			driver.login(driver.start(), "Bob", "bob456");
			driver.next(SetPasswordActivity.class);
			for (COVirtualAppEntry app : MyApplication.vappList) {
				if (app.getApp_uuid().equals("x-chat")) {
					MyApplication.current_vapp = app;
				}
			}
			// The stub server's VM record holds the clear values to compare with; encrypt() being
			// true shows the reply really went out encrypted.
			ByodServer.Vm vm = driver.server.vmOf("Bob");
			assertTrue(vm.encrypt());
			assertTrue(OperationUtil.getAppParam(driver.app));
			assertEquals(vm.port(), MyApplication.current_vapp.getVapp_server().getVapp_port());
			assertEquals(vm.password(), MyApplication.current_vapp.getVapp_server().getVapp_passwd());
		} finally {
			driver.stop();
		}
	}
}
