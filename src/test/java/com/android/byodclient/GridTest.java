/*
 * Tests the app grid that follows login, ByodResourceActivity. It covers paging the server's 25
 * apps twenty to a page with dots, loading and caching icons, unread badges, the keep-alive loop
 * and its failures, the grid made again after the system destroys it, x86 apps waiting for their
 * VM, and logout. login seeds a saved user so that the login form goes straight to the grid, and
 * keeps the grid so tearDown can call userExit on it. The helpers find an app's view from its
 * position in MyApplication.vappList inside R.id.scr.
 */
package com.android.byodclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.byodclient.entry.COVirtualAppEntry;
import com.android.byodclient.util.BitmapUtil;
import com.readystatesoftware.viewbadger.BadgeView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GridTest {
	Driver driver;
	/**
	 * Set by login, so tearDown exits it only in tests that reached the grid.
	 */
	ByodResourceActivity grid;

	@Before
	public void setUp() throws Exception {
		driver = new Driver();
	}

	@After
	public void tearDown() {
		if (grid != null) {
			grid.userExit(); // its timers would outlive the test
		}
		driver.stop();
	}

	/** alice logs in again (gesture skipped before): straight to the grid, kept with its controller. */
	ActivityController<ByodResourceActivity> login() throws Exception {
		driver.app.getSharedPreferences(LoginActivity.PREFERENCEFLAG, 0).edit().putString("loginUser", "alice").putInt("isSetPwd", 2).commit();
		driver.login(driver.start(), "alice", "alice123");
		ActivityController<ByodResourceActivity> controller = driver.nextController(ByodResourceActivity.class);
		grid = controller.get();
		return controller;
	}

	ByodResourceActivity grid() throws Exception {
		return login().get();
	}

	/** The cell of the app at this place in the list: page index / 20, slot index % 20. */
	ViewGroup cell(int index) {
		// For example, index 23 is on page 23 / 20 = 1, slot 23 % 20 = 3.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) grid.findViewById(R.id.scr)).getChildAt(index / 20)).getChildAt(index % 20);
	}

	int index(String uuid) {
		for (int i = 0; i < MyApplication.vappList.size(); i++) {
			if (MyApplication.vappList.get(i).getApp_uuid().equals(uuid)) {
				return i;
			}
		}
		// An unknown uuid fails the test with that uuid as the message.
		throw new AssertionError(uuid);
	}

	String name(String uuid) {
		return ((TextView) cell(index(uuid)).findViewById(R.id.txt_userName)).getText().toString();
	}

	/** The badge's text, null when none shows. */
	String badge(String uuid) {
		BadgeView badge = (BadgeView) cell(index(uuid)).findViewWithTag("CircleView");
		// A badge that exists but isn't VISIBLE counts as none, the same as one never added.
		return badge == null || badge.getVisibility() != View.VISIBLE ? null : badge.getText().toString();
	}

	void tap(String uuid) {
		GridView page = (GridView) ((ViewGroup) grid.findViewById(R.id.scr)).getChildAt(index(uuid) / 20);
		int slot = index(uuid) % 20;
		// Clicks the cell on its own page, with the slot as both the position and the id.
		page.performItemClick(page.getChildAt(slot), slot, slot);
	}

	@Test
	public void appsFillPagesOfTwentyWithDotsNamesAndCachedIcons() throws Exception {
		grid();
		assertEquals(25, MyApplication.vappList.size());
		ViewGroup pages = grid.findViewById(R.id.scr);
		// 25 apps at twenty to a page give two pages, and the second holds 5.
		assertEquals(2, pages.getChildCount());
		assertEquals(20, ((ViewGroup) pages.getChildAt(0)).getChildCount());
		assertEquals(5, ((ViewGroup) pages.getChildAt(1)).getChildCount());
		ViewGroup dots = grid.findViewById(R.id.layout_scr_bottom);
		assertEquals(2, dots.getChildCount());
		// The first dot uses the selected drawable because page 0 is the one shown.
		assertEquals(R.drawable.bg_img_item_true, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg_img_item, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		for (int i = 0; i < 25; i++) {
			ImageView icon = cell(i).findViewById(R.id.iv_myView);
			driver.waitUntil(() -> icon.getDrawable() != null);
			COVirtualAppEntry app = MyApplication.vappList.get(i);
			// The name is compared with the server's only for apps of type 0.
			if (app.getApp_type() == 0) {
				assertEquals(driver.server.app(app.getApp_uuid()).name(), name(app.getApp_uuid()));
			}
			int colour = Color.parseColor(driver.server.app(app.getApp_uuid()).color());
			assertEquals(colour, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(48, 48));
			// The icon is cached in internal storage under its URL, with slashes and colons turned
			// into dashes. The cached copy has the same colour at (48,48).
			String file = app.getApp_icon_url().replace("/", "-").replace(":", "-");
			assertEquals(colour, BitmapUtil.loadImageFromInternalStorage(driver.app, file).getBitmap().getPixel(48, 48));
			// The shared loader also returns a drawable for the same URL.
			assertNotNull(MyApplication.loader.loadDrawable(app.getApp_icon_url(), null));
		}
	}

	@Test
	public void unreadCountsShowAsCappedBadgesClearedOnTap() throws Exception {
		grid();
		// Counts arrive after the grid shows, so the test waits for the first one.
		driver.waitUntil(() -> "3".equals(badge("w-mail")));
		// A count above 99 shows as "99+", and w-word shows no badge.
		assertEquals("99+", badge("w-oa"));
		assertEquals("5", badge("x-chat"));
		assertNull(badge("w-word"));
		tap("w-mail");
		assertNull(badge("w-mail"));
		// A tap hides the badge and stores 0 for the app under its uuid in icon_config.
		assertEquals(0, driver.app.getSharedPreferences("icon_config", 0).getInt("w-mail", -1));
		driver.waitUntil(() -> shadowOf(driver.app).peekNextStartedActivity() != null); // the app's start ends here
	}

	/** No timeout_count from the server: the default of 6 failures, not the first, sends the user back. */
	@Test
	public void keepAliveBringsCountsAndBackToLoginAfterItsFailures() throws Exception {
		// Keep-alives are sent every second. A timeout count of 0 from the server leaves the
		// client on its default.
		driver.server.setHelloInterval(1);
		driver.server.setTimeoutCount(0);
		grid();
		// The unread counts have already been fetched once, so a later change can only arrive with
		// a keep-alive.
		driver.waitUntil(() -> driver.server.requests().contains("get_app_message_num"));
		driver.server.setUnread("alice", "w-word", 7); // now only a keep-alive reply brings it
		driver.waitUntil(() -> "7".equals(badge("w-word")));
		driver.server.setKeepAliveFailing("alice", true);
		int before = keepAlives();
		driver.waitUntil(() -> keepAlives() >= before + 4); // three failures counted at least, five at most
		// After these failures the grid is still up and has started nothing. Only further failures
		// start LoginActivity and finish it.
		assertNull(shadowOf(driver.app).getNextStartedActivity());
		assertFalse(grid.isFinishing());
		driver.next(LoginActivity.class);
		assertTrue(grid.isFinishing());
	}

	/** The system destroys the grid: its keep-alive stops. After a restart, the grid made again takes the login from the preferences, the hardware id too. */
	@Test
	public void aDestroyedGridStopsItsKeepAliveAndOneMadeAfterARestartUsesTheSavedLogin() throws Exception {
		driver.server.setHelloInterval(1);
		ActivityController<ByodResourceActivity> first = login();
		driver.waitUntil(() -> keepAlives() >= 1);
		// Takes the first grid through pause, stop and destroy, as the system would.
		first.pause().stop().destroy();
		// The first 300 ms let a request already in flight land. The 2.5 s that follow cover two
		// or more one-second intervals, so an unchanged count shows that the loop has stopped.
		Thread.sleep(300);
		int before = keepAlives();
		Thread.sleep(2500);
		assertEquals(before, keepAlives());
		String hardware = driver.app.getSharedPreferences(LoginActivity.PREFERENCEFLAG, 0).getString("hardware", "");
		assertFalse(hardware.isEmpty());
		// Both are cleared so the new grid can only take the server and hardware from the
		// preferences.
		MyApplication.getInstance().setByodServer(null); // what the new process lacks
		MyApplication.getInstance().setHardware(null);
		// Built with no intent from the login form.
		grid = Robolectric.buildActivity(ByodResourceActivity.class).setup().get();
		driver.waitUntil(() -> keepAlives() > before);
		// The hardware id sent in the keep-alive is the one saved at login.
		assertEquals(hardware, new JSONObject(driver.server.lastRequest("keep_alive")).optString("hardware"));
	}

	int keepAlives() {
		// Counts every keep_alive request the server has logged.
		return (int) driver.server.requests().stream().filter("keep_alive"::equals).count();
	}

	@Test
	public void x86AppsStayGreyUntilTheVmIsReady() throws Exception {
		driver.server.setVmPollInterval(1);
		// alice's VM is held not ready until this is set to 0 later in the test.
		driver.server.setVmReadyAfter("alice", 1000);
		grid();
		driver.waitUntil(() -> "5".equals(badge("x-chat")));
		ImageView chat = cell(index("x-chat")).findViewById(R.id.iv_myView);
		assertEquals(grid.getString(R.string.loading), name("x-chat"));
		// A grey app's icon has a colour filter and its name reads as loading; a ready app such as
		// w-word has neither.
		assertNotNull(chat.getColorFilter());
		assertNull(((ImageView) cell(index("w-word")).findViewById(R.id.iv_myView)).getColorFilter());
		tap("x-chat"); // does nothing while grey
		// The badge is still there, whereas a tap on a ready app clears it.
		assertEquals("5", badge("x-chat"));
		driver.server.setVmReadyAfter("alice", 0);
		// Once the VM reports ready, the app's own name replaces the loading text and the filter
		// is removed.
		driver.waitUntil(() -> name("x-chat").equals("Chat"));
		assertNull(chat.getColorFilter());
		assertEquals("Contacts", name("x-contacts")); // on the second page
	}

	@Test
	public void logoutFromTheBackKeyOrTheMenuAsksThenLogsOutAndFinishes() throws Exception {
		grid();
		grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(grid.getString(R.string.UserVerifyLogout), shadowOf(ask).getMessage());
		// The negative button dismisses the question and keeps the grid.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(grid.isFinishing());
		GridView menu = grid.findViewById(R.id.gridview);
		// Menu item 2 asks the same question. Its positive button logs out at the server, finishes
		// the grid and sets isUserLogin to false.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.waitUntil(() -> grid.isFinishing());
		assertTrue(driver.server.isLoggedOut("alice"));
		assertFalse(driver.app.getSharedPreferences(LoginActivity.PREFERENCEFLAG, 0).getBoolean("isUserLogin", true));
	}
}
