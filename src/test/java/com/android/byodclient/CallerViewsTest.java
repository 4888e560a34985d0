/*
 * Tests the app's reusable views directly, outside the screens that normally host them: the paged
 * app component, the numbered circle badges and the launcher notifications. Each test gets a fresh
 * Driver, so the ByodServer runs for that test alone and is stopped in tearDown. The component
 * test first logs in so that MyApplication.vappList holds the server's apps. The badge and
 * notification tests only need an activity as a Context, so they stop at the login screen. What a
 * view draws is compared as text through the drawn helper.
 */
package com.android.byodclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.byodclient.entry.COVirtualAppEntry;
import com.android.byodclient.util.CircleViewFactory;
import com.android.byodclient.util.Constants;
import com.android.byodclient.util.ImageViewWithNumber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The views the app offers to callers, used as a caller in the running app would. */
@RunWith(RobolectricTestRunner.class)
public class CallerViewsTest {
	/**
	 * Made anew before each test; it holds the running server and the application the tests read.
	 */
	Driver driver;

	@Before
	public void setUp() throws Exception {
		driver = new Driver();
	}

	@After
	public void tearDown() {
		// Stops the server so the next test's Driver can start its own.
		driver.stop();
	}

	/**
	 * Sends a single-pointer event at (x, 500) with the current uptime as its event time. The y
	 * never changes, so a sequence of these calls moves only horizontally.
	 */
	static void touch(View view, int action, float x) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 500, 0));
	}

	/** Drawn into a bitmap: the bitmaps and the texts (with where they start) that the canvas recorded. */
	static String drawn(View view) {
		// The bitmap's description starts as "Bitmap (200 x 200)", and each bitmap drawn into it
		// adds a line, as the expected strings in the badge test show.
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		StringBuilder sb = new StringBuilder(shadowOf(bitmap).getDescription());
		// Each recorded text is added as a line "text <text> at (x,y)" with float coordinates, for
		// example "text 99 at (38.0,48.0)".
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			sb.append("\ntext ").append(shadow.getDrawnTextEvent(i).text).append(" at (").append(shadow.getDrawnTextEvent(i).x).append(',').append(shadow.getDrawnTextEvent(i).y).append(')');
		}
		return sb.toString();
	}

	@Test
	public void componentPagesShowEightAppsWithIconsAndReportTapsAndPageChanges() throws Exception {
		// A saved user with isSetPwd 2 makes a successful login open ByodResourceActivity
		// directly, which the next line expects.
		driver.app.getSharedPreferences(LoginActivity.PREFERENCEFLAG, 0).edit().putString("loginUser", "alice").putInt("isSetPwd", 2).commit();
		driver.login(driver.start(), "alice", "alice123");
		ByodResourceActivity grid = driver.next(ByodResourceActivity.class);
		// Built on the grid activity as its Context, apart from the grid's own pages; init takes
		// the list that the login filled.
		ComponentViewGroup pages = new ComponentViewGroup(grid, null);
		pages.init(MyApplication.vappList);
		pages.loadIcon();
		// With 25 apps at eight to a page, 25 / 8 rounded up gives 4 pages.
		assertEquals(4, pages.getChildCount()); // 25 apps
		pages.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		pages.layout(0, 0, 720, 1000);
		// Index 11 falls on page 11 / 8 = 1, slot 11 % 8 = 3, which is the fourth slot,
		// linearlayout_app4.
		COVirtualAppEntry app = MyApplication.vappList.get(11);
		LinearLayout slot = pages.getChildAt(1).findViewById(R.id.linearlayout_app4);
		assertEquals(app.getApp_name(), ((TextView) slot.getChildAt(1)).getText().toString());
		ImageView icon = (ImageView) slot.getChildAt(0);
		// Icons are set asynchronously, so the main looper is run until the drawable appears.
		driver.waitUntil(() -> icon.getDrawable() != null);
		// The colour comes from the server's record for this app, so a matching pixel at (48,48)
		// shows that the icon was loaded for this app.
		assertEquals(Color.parseColor(driver.server.app(app.getApp_uuid()).color()), ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(48, 48));
		COVirtualAppEntry[] tapped = new COVirtualAppEntry[1];
		// The one-element array lets the lambda hand back the entry of the slot that was clicked.
		pages.setListener(vapp -> tapped[0] = vapp);
		slot.performClick();
		assertSame(app, tapped[0]);
		int[] page = {-1};
		pages.setViewIndexChangeLinstener(index -> page[0] = index);
		// The swipe runs from x 600 to 200, a 400-pixel move left across the 720-wide view, with a
		// short first move before the long one. It must move the index from page 0 to page 1.
		touch(pages, MotionEvent.ACTION_DOWN, 600);
		touch(pages, MotionEvent.ACTION_MOVE, 590);
		touch(pages, MotionEvent.ACTION_MOVE, 200);
		touch(pages, MotionEvent.ACTION_UP, 200);
		assertEquals(1, page[0]);
		// userExit ends the grid's session; GridTest's tearDown does the same for every grid it
		// reaches.
		grid.userExit();
	}

	@Test
	public void numberBadgesDrawTheCircleWithTheNumberCappedAt99() throws Exception {
		LoginActivity caller = driver.start();
		String circle = "Bitmap (200 x 200)\nBitmap for resource:com.android.byodclient:drawable/circle";
		// The last argument, 120, comes out as the text 99. The circle resource is scaled to 40 x
		// 40 and drawn at (30,20).
		assertEquals(circle + " scaled to 40 x 40 at (30,20)\ntext 99 at (38.0,48.0)",
				drawn(CircleViewFactory.getCircleView(caller, 50, 40, Color.RED, 20, Color.WHITE, 24, 120)));
		// A scale of 1 leaves ImageViewWithNumber's sizes unscaled, which is why the expected
		// matrix scales by 1.0.
		Constants.setScreenScale(1f);
		ImageViewWithNumber icon = new ImageViewWithNumber(caller);
		icon.setShowLabel(true);
		icon.setLabelValue(120);
		// The 100-pixel width places the circle at x 50 in the expected translate.
		icon.layout(0, 0, 100, 100);
		// the legacy canvas measures a text as one pixel a character, with no height
		assertEquals(circle + " transformed by Matrix[pre=[], set={scale=1.0 1.0}, post=[translate 50.0 0.0]]\ntext 99 at (72.0,47.0)", drawn(icon));
		// With a value of 0, no circle and no text are drawn, so only the empty bitmap's
		// description is left.
		icon.setLabelValue(0);
		assertEquals("Bitmap (200 x 200)", drawn(icon));
	}

	@Test
	public void notificationsOpenTheLauncher() throws Exception {
		LoginActivity caller = driver.start();
		NotificationManager manager = caller.getSystemService(NotificationManager.class);
		CustomNotification notifications = new CustomNotification(caller);
		// Posts under getnId(), and its content intent must open LoginActivity.
		notifications.notification();
		Notification posted = shadowOf(manager).getNotification(notifications.getnId());
		assertEquals(LoginActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		// A second notification is posted, so the manager holds two. The loop checks only the one
		// that isn't the first.
		notifications.createNotification(caller);
		assertEquals(2, shadowOf(manager).size());
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			if (n != posted) {
				assertEquals(LoginActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
				assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
				// In the vibrate pattern, the first entry is the delay and the second is the time
				// on, so it vibrates for 1500 ms at once.
				assertArrayEquals(new long[] {0, 1500}, n.vibrate);
			}
		}
	}
}
