/*
 * Follows remote app sessions end to end. A user logs in through Driver and taps an app on the
 * resource grid, and SessionActivity is built from the intent that tap started.
 * GlobalApp.sessionMap and ShadowLibFreeRDP show what the RDP library was asked to do. away()
 * sends the session screen to the back and forward() brings it back with a new intent, as a user
 * moves between the grid, the task list and the session. Library calls run on another thread, so
 * results are polled with driver.waitUntil rather than read once.
 */
package lanrira.android.afreerdp.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.byodclient.ByodAppListActivity;
import com.android.byodclient.ByodResourceActivity;
import com.android.byodclient.Driver;
import com.android.byodclient.LoginActivity;
import com.android.byodclient.MyApplication;
import com.android.byodclient.R;
import com.android.byodclient.util.COAppTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lanrira.android.afreerdp.application.GlobalApp;
import lanrira.android.afreerdp.application.SessionState;
import lanrira.android.afreerdp.domain.ManualBookmark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ShadowLibFreeRDP;

@RunWith(RobolectricTestRunner.class)
public class RdpSessionTest {
	Driver driver;
	ByodResourceActivity grid;

	@Before
	public void setUp() throws Exception {
		driver = new Driver();
		GlobalApp.sessionMap.clear();
		ShadowLibFreeRDP.changedPasswords.clear();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** The user logs in (gesture skipped before) and comes to the grid. */
	void grid(String user, String password) throws Exception {
		// These are written before start(), so the login screen already sees them.
		driver.app.getSharedPreferences(LoginActivity.PREFERENCEFLAG, 0).edit().putString("loginUser", user).putInt("isSetPwd", 2).commit();
		driver.login(driver.start(), user, password);
		grid = driver.next(ByodResourceActivity.class);
	}

	/** Taps the app on the grid's first page; the intent it starts the session screen with. */
	Intent tap(String name) {
		// An app's index in MyApplication.vappList is its cell position on the first page; a name
		// not in the list runs the index off the end and throws.
		int slot = 0;
		while (!MyApplication.vappList.get(slot).getApp_name().equals(name)) {
			slot++;
		}
		GridView page = (GridView) ((ViewGroup) grid.findViewById(R.id.scr)).getChildAt(0);
		int s = slot;
		// The page builds its cells on layout, so this waits until the wanted one exists.
		driver.waitUntil(() -> page.getChildCount() > s);
		page.performItemClick(page.getChildAt(slot), slot, slot);
		return started(SessionActivity.class);
	}

	Intent started(Class<?> activity) {
		Intent[] intent = new Intent[1];
		// Intents come off the start queue one at a time; the class check makes an unexpected
		// screen fail here.
		driver.waitUntil(() -> (intent[0] = shadowOf(driver.app).getNextStartedActivity()) != null);
		assertEquals(activity.getName(), intent[0].getComponent().getClassName());
		return intent[0];
	}

	SessionState session() {
		// Exactly one session must be open, so an extra or a missing one fails at once.
		assertEquals(1, GlobalApp.sessionMap.size());
		return GlobalApp.sessionMap.values().iterator().next();
	}

	/**
	 * One title per remote window the session holds as a COAppTask.
	 */
	List<String> titles(SessionState session) {
		List<String> titles = new ArrayList<>();
		for (Object task : session.getAppTaskList().toArray()) { // the native thread adds to the list
			titles.add(((COAppTask) task).getTitle());
		}
		return titles;
	}

	/** What the view draws: bitmaps and where. */
	List<Object> drawn(View view) {
		List<Object> drawn = new ArrayList<>();
		// Only the four-argument drawBitmap is recorded; any other drawing passes through unseen.
		view.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				drawn.add(bitmap);
				drawn.add(dst);
			}
		});
		return drawn;
	}

	/** Presses the left bar's button (0 keyboard ... 4 task list ... 6 close, 7 main). */
	void leftBar(SessionActivity activity, int button) {
		View bar = activity.findViewById(R.id.leftBarLinearLayout);
		// The bar's buttons appear only once the session screen has set it up, so the button id is
		// waited for.
		driver.waitUntil(() -> bar.findViewById(button) != null);
		bar.findViewById(button).performClick();
	}

	/** Opens the screen named by leftBar's button (4 task list, 7 main); the session screen goes to the back. */
	Intent away(ActivityController<SessionActivity> screen, int button, Class<?> activity) {
		leftBar(screen.get(), button);
		Intent intent = started(activity);
		// Pausing and stopping the controller is what puts the session screen behind the screen
		// just started.
		screen.pause().stop();
		return intent;
	}

	/** The session screen comes forward again with the intent, as FLAG_ACTIVITY_REORDER_TO_FRONT brings it. */
	void forward(ActivityController<SessionActivity> screen, Intent intent) {
		// newIntent hands the tap's intent to the same activity before it restarts and resumes, so
		// one SessionActivity serves the next app.
		screen.newIntent(intent).restart().resume();
	}

	/** A touch at (x, y) of the view, dispatched from the window's root as the device does. */
	void touch(View view, int action, float x, float y) {
		int[] at = new int[2];
		// Coordinates are shifted by the view's place in the window, because the event enters at
		// the root.
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
	}

	@Test
	public void windowsAppOpensANewSessionShowingTheFrameAndItsWindow() throws Exception {
		grid("alice", "alice123");
		SessionActivity activity = Robolectric.buildActivity(SessionActivity.class, tap("Word")).setup().get();
		SessionState session = session();
		int inst = session.getInstance();
		// the window, in the middle, is drawn over the desktop
		driver.waitUntil(() -> titles(session).equals(Arrays.asList("WINWORD.EXE")) && session.getDrawBitmap() != null
				&& session.getDrawBitmap().getPixel(400, 235) != session.getDrawBitmap().getPixel(12, 5));
		Bitmap bitmap = session.getDrawBitmap();
		assertEquals(ShadowLibFreeRDP.pixel(inst, 400, 235), bitmap.getPixel(400, 235));
		assertEquals(ShadowLibFreeRDP.pixel(inst, 12, 5), bitmap.getPixel(12, 5));
		View view = activity.findViewById(R.id.sessionView);
		// The view draws one bitmap, the whole session bitmap scaled to the view's bounds.
		assertEquals(Arrays.asList(bitmap, new Rect(0, 0, view.getWidth(), view.getHeight())), drawn(view));
	}

	@Test
	public void tappingAgainResumesTheSessionOnCode5AndOpensAnotherOnCode6() throws Exception {
		grid("alice", "alice123");
		ActivityController<SessionActivity> screen = Robolectric.buildActivity(SessionActivity.class, tap("Word")).setup();
		SessionState first = session();
		driver.waitUntil(() -> titles(first).size() == 1);
		away(screen, 7, ByodResourceActivity.class);
		// Going to the main grid suspends the session's remote side.
		assertTrue(ShadowLibFreeRDP.isSuspended(first.getInstance()));
		forward(screen, tap("Word"));
		// With the session still running on the server, the app-start reply is code 5 and the
		// session is reused: a second title, the same map entry, no longer suspended.
		assertEquals(5, driver.server.lastAppStart().code());
		driver.waitUntil(() -> titles(first).size() == 2);
		assertEquals(first, session());
		assertFalse(ShadowLibFreeRDP.isSuspended(first.getInstance()));
		away(screen, 7, ByodResourceActivity.class);
		// Once the server reports no running session on win1, the next start reply is code 6 and a
		// second session opens beside the first.
		driver.server.setSessionRunning("alice", "win1", false);
		forward(screen, tap("Word"));
		assertEquals(6, driver.server.lastAppStart().code());
		driver.waitUntil(() -> GlobalApp.sessionMap.size() == 2);
		SessionState second = GlobalApp.sessionMap.values().stream().filter(other -> other != first).findFirst().get();
		driver.waitUntil(() -> titles(second).equals(Arrays.asList("WINWORD.EXE")));
		// The first session keeps both of its windows.
		assertEquals(2, titles(first).size());
	}

	@Test
	public void aWrongServerPasswordEndsInTheLoginErrorDialog() throws Exception {
		ShadowLibFreeRDP.changedPasswords.put("127.0.0.1:3389", "changed");
		grid("alice", "alice123");
		SessionActivity activity = Robolectric.buildActivity(SessionActivity.class, tap("Word")).setup().get();
		driver.waitUntil(() -> GlobalApp.sessionMap.isEmpty()); // told of the login error and the failure
		shadowOf(Looper.getMainLooper()).idle(); // the first dialog stays
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The message matches the wrong-password string from the app's resources.
		assertEquals(activity.getString(R.string.list_placeholder_wrong_password), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the dialog ends the session screen.
		driver.waitUntil(() -> activity.isFinishing());
	}

	@Test
	public void aTouchAKeyAndAScrollReachTheRemote() throws Exception {
		grid("alice", "alice123");
		SessionActivity activity = Robolectric.buildActivity(SessionActivity.class, tap("Word")).setup().get();
		SessionState session = session();
		driver.waitUntil(() -> titles(session).size() == 1);
		View view = activity.findViewById(R.id.sessionView);
		float x = view.getWidth() / 2, y = view.getHeight() / 2; // in the window, its text field
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		View scroller = activity.findViewById(R.id.verticalScrollView);
		float sx = scroller.getWidth() / 2, sy = scroller.getHeight() / 2; // its middle: drag to scroll
		touch(scroller, MotionEvent.ACTION_DOWN, sx, sy);
		touch(scroller, MotionEvent.ACTION_MOVE, sx, sy + 30);
		touch(scroller, MotionEvent.ACTION_UP, sx, sy + 30);
		// The cast binds to x only, then integer multiply and divide truncate; with a view 800
		// wide, x at 400 and a bitmap 1600 wide, rx is 400·1600/800 = 800.
		int rx = (int) x * session.getDrawBitmap().getWidth() / view.getWidth(), ry = (int) y * session.getDrawBitmap().getHeight() / view.getHeight();
		// Enter goes as virtual key 13 down and up, a plain letter goes as text, and dragging the
		// scroller down by 30 reads as one wheel-up.
		List<String> expected = Arrays.asList("press left " + rx + "," + ry, "release left " + rx + "," + ry, "key 13 down", "key 13 up", "text a", "wheel up");
		// The soft keyboard must be showing as well when the input list matches.
		driver.waitUntil(() -> ShadowLibFreeRDP.input(session.getInstance()).equals(expected)
				&& shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
	}

	static void send(View view, int action, float x, float y, long time) {
		// Events go straight to the view with a down time of 0, not through the window's root.
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	/** A tap on the left bar's hint is one click; a drag opens the bar only when it runs more than 120 px from where it began. */
	@Test
	public void leftBarHintTapIsOneClickAndADragOpensItByItsLength() {
		LeftBarLinearLayout bar = new LeftBarLinearLayout(driver.app);
		int[] clicks = {0};
		bar.setLeftBarListener(new LeftBarLinearLayout.LeftBarListener() {
			public void onLeftBarClick(int buttonId) {
			}

			public void onHintButtonClick() {
				clicks[0]++;
			}
		});
		bar.setParams(new RelativeLayout.LayoutParams(100, 100));
		// Child 1 is the hint button; a move of one pixel within 40 ms still counts as a single
		// click.
		View hint = bar.getChildAt(1);
		send(hint, MotionEvent.ACTION_DOWN, 5, 5, 0);
		send(hint, MotionEvent.ACTION_MOVE, 6, 5, 20);
		send(hint, MotionEvent.ACTION_UP, 6, 5, 40);
		assertEquals(1, clicks[0]);
		// This drag runs from x 150 to 200, only 50 px, under 120, so the bar stays shut.
		send(bar, MotionEvent.ACTION_DOWN, 150, 300, 100);
		send(bar, MotionEvent.ACTION_MOVE, 175, 300, 120);
		send(bar, MotionEvent.ACTION_UP, 200, 300, 140);
		assertFalse(bar.isShow());
		// From x 10 to 200 is 190 px, past 120, so the bar opens.
		send(bar, MotionEvent.ACTION_DOWN, 10, 300, 200);
		send(bar, MotionEvent.ACTION_MOVE, 100, 300, 220);
		send(bar, MotionEvent.ACTION_UP, 200, 300, 240);
		assertTrue(bar.isShow());
	}

	/** Made in code, the scroller and the floating toolbar take their normal images: a drag on the scroller's middle scrolls, a tap on the toolbar clicks. */
	@Test
	public void scrollerAndToolbarMadeInCodeWork() {
		List<String> told = new ArrayList<>();
		VirtualVerticalScroller scroller = new VirtualVerticalScroller(driver.app);
		scroller.setListener(new VirtualVerticalScroller.VirtualScrollerListener() {
			public void onScrollerVertical(boolean up) {
			}

			public void onScrollerVerticalPage(boolean up) {
			}

			public void onVirtualScroll(boolean down) {
				told.add("scroll " + down);
			}
		});
		// The middle comes from the drawable's intrinsic size, since nothing lays the scroller
		// out.
		float x = scroller.getDrawable().getIntrinsicWidth() / 2f, y = scroller.getDrawable().getIntrinsicHeight() / 2f;
		send(scroller, MotionEvent.ACTION_DOWN, x, y, 0);
		// Moving down 30 pixels gives onVirtualScroll(true), the one listener method that records.
		send(scroller, MotionEvent.ACTION_MOVE, x, y + 30, 20);
		send(scroller, MotionEvent.ACTION_UP, x, y + 30, 40);
		CustomToolbarView toolbar = new CustomToolbarView(driver.app);
		toolbar.setListener(() -> told.add("toolbar"));
		// A 50 ms tap on the toolbar fires its listener once, after the scroll.
		send(toolbar, MotionEvent.ACTION_DOWN, 5, 5, 100);
		send(toolbar, MotionEvent.ACTION_UP, 5, 5, 150);
		assertEquals(Arrays.asList("scroll true", "toolbar"), told);
	}

	@Test
	public void theTaskListShowsTheWindowsSwitchesToOneAndClosesOne() throws Exception {
		grid("alice", "alice123");
		ActivityController<SessionActivity> screen = Robolectric.buildActivity(SessionActivity.class, tap("Word")).setup();
		SessionState session = session();
		// Both apps in this test share one session, so its instance number is kept for the stub
		// checks.
		int inst = session.getInstance();
		driver.waitUntil(() -> titles(session).size() == 1);
		away(screen, 7, ByodResourceActivity.class);
		// Excel opens on the running session and adds a second title.
		forward(screen, tap("Excel"));
		driver.waitUntil(() -> titles(session).size() == 2);
		// Task-list button 4 starts the app list, and the list activity is built from that intent.
		ByodAppListActivity list = Robolectric.buildActivity(ByodAppListActivity.class, away(screen, 4, ByodAppListActivity.class)).setup().get();
		ListView rows = list.findViewById(R.id.lv_appList);
		driver.waitUntil(() -> rows.getChildCount() == 2);
		// Rows follow the order the windows were opened, Word first.
		assertEquals("WINWORD.EXE", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// Picking a row starts the session screen again, which comes forward with that intent.
		forward(screen, started(SessionActivity.class));
		// Switching moves Word after Excel in the stub's window list, and the task list finishes.
		driver.waitUntil(() -> ShadowLibFreeRDP.windows(inst).equals(Arrays.asList("EXCEL.EXE", "WINWORD.EXE")));
		assertTrue(list.isFinishing());
		ListView rows2 = Robolectric.buildActivity(ByodAppListActivity.class, away(screen, 4, ByodAppListActivity.class)).setup().get()
				.findViewById(R.id.lv_appList);
		driver.waitUntil(() -> rows2.getChildCount() == 2);
		assertEquals("EXCEL.EXE", ((TextView) rows2.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
		// Row 1's delete button closes Excel: the adapter drops it, and the stub and the session
		// keep only Word.
		rows2.getChildAt(1).findViewById(R.id.ib_delete).performClick();
		driver.waitUntil(() -> rows2.getAdapter().getCount() == 1 && titles(session).equals(Arrays.asList("WINWORD.EXE")));
		assertEquals(Arrays.asList("WINWORD.EXE"), ShadowLibFreeRDP.windows(inst));
	}

	@Test
	public void closeDisconnectsAndEndsTheScreen() throws Exception {
		grid("alice", "alice123");
		SessionActivity activity = Robolectric.buildActivity(SessionActivity.class, tap("Word")).setup().get();
		SessionState session = session();
		driver.waitUntil(() -> titles(session).size() == 1);
		// Button 6 closes: the screen finishes and the session leaves the map, with no dialog left
		// showing.
		leftBar(activity, 6);
		driver.waitUntil(() -> activity.isFinishing() && GlobalApp.sessionMap.isEmpty());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void previousSessionsReconnectOnEnteringTheGridSuspendedAndTheirAppResumesThem() throws Exception {
		grid("Bob", "bob456");
		// This user already has a session on the server, so entering the grid reconnects it,
		// suspended, without a tap.
		driver.waitUntil(() -> GlobalApp.sessionMap.size() == 1 && ShadowLibFreeRDP.isSuspended(session().getInstance()));
		SessionState previous = session();
		assertEquals(SessionState.SESSION_STATE_CONNECTING, previous.getSessionState());
		View page = grid.findViewById(R.id.scrlayout);
		assertTrue(page.getHeight() > 0);
		// It reconnects at the height of the grid's page, which must already be laid out.
		assertEquals(page.getHeight(), previous.getDrawBitmap().getHeight());
		// The earlier session is on port 3390 and has no windows until an app starts.
		assertEquals(3390, ((ManualBookmark) previous.getBookmark()).getPort());
		assertTrue(ShadowLibFreeRDP.windows(previous.getInstance()).isEmpty());
		Robolectric.buildActivity(SessionActivity.class, tap("ERP")).setup();
		// ERP runs on that session, so the start reply is code 5 and the same session shows its
		// window and is resumed.
		assertEquals(5, driver.server.lastAppStart().code());
		driver.waitUntil(() -> titles(previous).equals(Arrays.asList("erpclient.exe")));
		assertEquals(previous, session());
		assertFalse(ShadowLibFreeRDP.isSuspended(previous.getInstance()));
	}
}
