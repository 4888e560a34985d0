/*
 * Runs a remote display session end to end, with the spice library shadowed. The test user logs in
 * with the VM ready at once and taps the first x86 app in the grid, which opens SpiceActivity.
 * open waits until the black dialog covering the screen has been shown and dismissed. Tests then
 * drive touches, keys, the left bar, server closes and requests injected through the shadow. They
 * check the frame bitmap, the keys and pointers the shadow records, dialogs, started intents and
 * the statistics that reach the server. The frame bitmap is read from a static field, so it can be
 * inspected after the activity finishes.
 */
package com.android.byodclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShadowLibSpice;

@RunWith(RobolectricTestRunner.class)
public class SpiceSessionTest {
	Driver driver;

	@Before
	public void setUp() throws Exception {
		driver = new Driver();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** From the start: alice logs in and skips the gesture, her VM is ready at once, she taps her first x86 app. */
	ByodResourceActivity tapX86App() throws Exception {
		// A delay of zero makes the VM ready as soon as it is requested.
		driver.server.setVmReadyAfter("alice", 0);
		driver.login(driver.start(), "alice", "alice123");
		driver.next(SetPasswordActivity.class).findViewById(R.id.noSetPasswd).performClick();
		ByodResourceActivity grid = driver.next(ByodResourceActivity.class);
		int pos = 18; // after her 18 Windows apps
		// Waits until the app at that position is loaded and enabled, because a tap before then
		// would hit a missing or disabled cell.
		driver.waitUntil(() -> MyApplication.vappList.size() > pos && MyApplication.vappList.get(pos).isEnable());
		GridView page = (GridView) ((ViewGroup) grid.findViewById(R.id.scr)).getChildAt(0);
		// getView builds a fresh view for the position instead of using a laid-out child, so the
		// tap works even before the cell is drawn.
		page.performItemClick(page.getAdapter().getView(pos, null, page), pos, pos);
		return grid;
	}

	SpiceActivity open() throws Exception {
		tapX86App();
		SpiceActivity spice = driver.next(SpiceActivity.class);
		Predicate<Dialog> black = d -> d instanceof RJBlackDialog;
		// shown(black) is non-null once the dialog has been displayed, and not showing means that
		// it was dismissed afterwards.
		driver.waitUntil(() -> shown(black) != null && !shown(black).isShowing()); // dropped at the first frame
		return spice;
	}

	static Bitmap screen() {
		// Null before any frame arrives, as the wrong-password test checks.
		return ReflectionHelpers.getStaticField(SpiceActivity.class, "mScreenBmp");
	}

	static int[] pixels() {
		Bitmap b = screen();
		// Copies every pixel row by row with a stride equal to the width, so a 720 by 1280 frame
		// gives 921600 ints.
		int[] p = new int[b.getWidth() * b.getHeight()];
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return p;
	}

	/** The last dialog shown that matches. */
	static Dialog shown(Predicate<Dialog> match) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Keeps overwriting, so the latest match in show order is returned, or null when none
			// matches.
			found = match.test(d) ? d : found;
		}
		return found;
	}

	void waitForStatistics() {
		// Exactly one statistics report is expected for each closed session.
		driver.waitUntil(() -> driver.server.statistics().size() == 1);
	}

	@Test
	public void tappingAnX86AppShowsTheFirstFrameAndDropsTheBlackDialog() throws Exception {
		SpiceActivity spice = open();
		assertEquals(720, screen().getWidth());
		assertEquals(1280, screen().getHeight());
		// The frame is 720 wide by 1280 high, and its centre pixel must equal the one the shadow
		// drew there.
		assertEquals(ShadowLibSpice.pixel(360, 640), screen().getPixel(360, 640));
		assertFalse(spice.isFinishing());
	}

	@Test
	public void aTouchAndAKeyChangeTheFrame() throws Exception {
		SpiceActivity spice = open();
		View touch = spice.findViewById(R.id.multiTouchView);
		int[] before = pixels();
		// A down and then an up at the same point 20 ms later form a tap.
		touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 60, 0));
		touch.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 40, 60, 0));
		// Comparing copies of the pixels taken before and after shows that the input changed the
		// frame.
		driver.waitUntil(() -> !Arrays.equals(before, pixels()));
		int[] touched = pixels();
		spice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		spice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		driver.waitUntil(() -> !Arrays.equals(touched, pixels()));
	}

	/** A touch that the system cancels releases the pointer that its press held down. */
	@Test
	public void aCancelledTouchReleasesTheRemotePointer() throws Exception {
		View touch = open().findViewById(R.id.multiTouchView);
		touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 60, 0));
		// The press holds one pointer down in the shadow.
		assertEquals(1, ShadowLibSpice.pressed().size());
		touch.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, 40, 60, 0));
		// The cancel must release it, as an up would.
		assertTrue(ShadowLibSpice.pressed().isEmpty());
	}

	static void swipe(SpiceLeftBar bar, float from, float to) {
		View inner = bar.getChildAt(0);
		// The same inner view gets the down, a move at the midpoint and an up 40 ms after the
		// down.
		bar.onTouch(inner, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
		bar.onTouch(inner, MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
		bar.onTouch(inner, MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, to, 100, 0));
	}

	/** A swipe from the edge shows the bar; it stays expanded, until a press beyond it, only after more than 120 px. */
	@Test
	public void leftBarExpandsOnlyOnASwipeOfMoreThan120Pixels() throws Exception {
		SpiceLeftBar bar = open().findViewById(R.id.spiceLeftBar);
		// A 50 px swipe shows the bar, and a press far outside at x 1000 does not hide it.
		swipe(bar, 150, 200);
		assertTrue(bar.isShow());
		bar.onTouch(bar.getChildAt(0), MotionEvent.obtain(0, 60, MotionEvent.ACTION_DOWN, 1000, 100, 0));
		assertTrue(bar.isShow());
		// A 190 px swipe passes 120 px, and after it the same outside press hides the bar.
		swipe(bar, 10, 200);
		bar.onTouch(bar.getChildAt(0), MotionEvent.obtain(0, 60, MotionEvent.ACTION_DOWN, 1000, 100, 0));
		assertFalse(bar.isShow());
	}

	@Test
	public void leftBarBackAndMenuReachTheSessionAndExitClosesWithStatistics() throws Exception {
		SpiceActivity spice = open();
		View bar = spice.findViewById(R.id.spiceLeftBar);
		// Views in the bar are found by ids 0, 1 and 2; the first two send keys to the session and
		// the third exits.
		bar.findViewById(0).performClick();
		bar.findViewById(1).performClick();
		driver.waitUntil(() -> ShadowLibSpice.keys().size() == 2);
		assertEquals(Arrays.asList(1, 349), ShadowLibSpice.keys());
		bar.findViewById(2).performClick();
		assertTrue(spice.isFinishing());
		waitForStatistics();
	}

	@Test
	public void aServerCloseSendsTheStatisticsAndClosesTheScreen() throws Exception {
		SpiceActivity spice = open();
		// A stall of 30 before the close appears in the statistics as one mid-quality block with a
		// maximum block time of 30.
		ShadowLibSpice.stall(30);
		ShadowLibSpice.close();
		waitForStatistics();
		Map<String, String> stat = driver.server.statistics().get(0);
		assertEquals("1", stat.get("mid_quality_block_cnt"));
		assertEquals("30", stat.get("mid_quality_max_block_time"));
		assertFalse(stat.get("app_start_time").isEmpty());
		// The MDialog shown for the close has been dismissed by the time the statistics arrive.
		assertFalse(shown(d -> d instanceof MDialog).isShowing());
		assertTrue(spice.isFinishing());
	}

	@Test
	public void aWrongPasswordClosesTheScreen() throws Exception {
		tapX86App();
		// Waits until the server has handed out a VM, then changes that VM's password so that the
		// session connects with the old one.
		driver.waitUntil(() -> driver.server.lastVm("alice") != null);
		driver.server.setVmPassword("vm1", "changed");
		SpiceActivity spice = driver.next(SpiceActivity.class);
		driver.waitUntil(spice::isFinishing);
		// No frame was ever received, so the static bitmap stays null.
		assertEquals(null, screen());
	}

	@Test
	public void withAutoOnASuggestedQualityAsksAndChangesTheLevel() throws Exception {
		String up = open().getString(R.string.qualityChangeUp);
		// Auto quality is on by default here.
		assertTrue(MyApplication.isAuto);
		ShadowLibSpice.suggestQuality(2);
		// Matches the alert that asks to raise quality by its message text.
		Predicate<Dialog> asking = d -> d instanceof AlertDialog && up.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
		driver.waitUntil(() -> shown(asking) != null);
		((AlertDialog) shown(asking)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the alert hands level 2 to the library.
		driver.waitUntil(() -> ShadowLibSpice.quality() == 2);
	}

	@Test
	public void smsAndPhoneRequestsOpenTheirScreens() throws Exception {
		open();
		ShadowLibSpice.contact(1, "10086");
		Intent[] started = new Intent[1];
		// The assignment inside the lambda keeps the intent that getNextStartedActivity removes
		// from the queue; the array makes it writable from the lambda.
		driver.waitUntil(() -> (started[0] = shadowOf(driver.app).getNextStartedActivity()) != null);
		// Contact type 1 opens an SMS composer and type 2 a dialer, each with the number in the
		// URI.
		assertEquals(Intent.ACTION_SENDTO, started[0].getAction());
		assertEquals("smsto:10086", started[0].getDataString());
		ShadowLibSpice.contact(2, "10010");
		driver.waitUntil(() -> (started[0] = shadowOf(driver.app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_DIAL, started[0].getAction());
		assertEquals("tel:10010", started[0].getDataString());
	}

	@Test
	public void aDreSizeFromTheSessionIsUsedAtTheNextLogin() throws Exception {
		open();
		ShadowLibSpice.reportDreDbSize(321);
		// The size is stored under dre_db_size in the login preferences.
		driver.waitUntil(() -> driver.app.getSharedPreferences(LoginActivity.PREFERENCEFLAG, 0).getInt("dre_db_size", 0) == 321);
		driver.start();
		// A new start reads the stored size back and passes it to the library.
		assertEquals(321, ShadowLibSpice.dreDbSize());
	}

	@Test
	public void aLocaleChangeSendsTheSessionBackToTheGrid() throws Exception {
		SpiceActivity spice = open();
		driver.app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		// Waits for the static flag that the broadcast sets.
		driver.waitUntil(() -> SpiceActivity.isLocaleChanged);
		// the device relaunches the screen in the new locale; finished in onCreate, it is not started
		SpiceActivity relaunched = Robolectric.buildActivity(SpiceActivity.class, spice.getIntent()).create().get();
		driver.next(ByodResourceActivity.class);
		assertTrue(relaunched.isFinishing());
	}
}
