/*
 * Drives BookMarkGridActivity for a user already logged in through Driver. store() puts bookmarks
 * in the gateway per server and user, open() starts the grid, and cells(), menu(), save() and
 * back() work its cells, context menu, editor and back key as a user would. connects() follows a
 * started connection: it builds SessionActivity from the intent and waits in GlobalApp.sessionMap
 * for the session on the bookmark's port. Static state is cleared before each test and the driver
 * is stopped after it.
 */
package lanrira.android.afreerdp.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.byodclient.ByodResourceActivity;
import com.android.byodclient.Driver;
import com.android.byodclient.LoginActivity;
import com.android.byodclient.MyApplication;
import com.android.byodclient.R;

import lanrira.android.afreerdp.application.GlobalApp;
import lanrira.android.afreerdp.application.GlobalSettings;
import lanrira.android.afreerdp.application.SessionState;
import lanrira.android.afreerdp.domain.ConnectionReference;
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
public class BookmarkGridTest {
	Driver driver;

	@Before
	public void setUp() throws Exception {
		driver = new Driver();
		// The session map and the stub's password table are static and outlive a test, so both are
		// emptied before login.
		GlobalApp.sessionMap.clear();
		ShadowLibFreeRDP.changedPasswords.clear();
		// The stored login user and an isSetPwd of 2 make the login skip the gesture step and go
		// straight to the resource screen.
		driver.app.getSharedPreferences(LoginActivity.PREFERENCEFLAG, 0).edit().putString("loginUser", "alice").putInt("isSetPwd", 2).commit();
		driver.login(driver.start(), "alice", "alice123");
		driver.next(ByodResourceActivity.class);
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** A bookmark to an app server of byod.json (win1 or win2), stored for the user on the server. */
	static ManualBookmark store(String label, int port, String server, String user) {
		ManualBookmark b = new ManualBookmark();
		b.setLabel(label);
		b.setHostname("127.0.0.1");
		b.setPort(port);
		// The port fixes the account: 3389 gives the user and password suffix 1, 3390 gives suffix
		// 2, which the edit test reads back.
		b.setUsername("rdpuser" + (port - 3388));
		b.setPassword("Rdp#Pass" + (port - 3388));
		// The insert keys the bookmark by gateway server and user, so findByGatewayUser later
		// returns it only for that pair.
		GlobalApp.getManualBookmarkGateway().insert(b, server, user);
		return b;
	}

	/** The grid's cells once laid out: "label host" each, "+" for the add cell. */
	String cells(GridView grid, int count) {
		// Cells exist only once the grid has laid them out, so this waits for the expected count
		// first.
		driver.waitUntil(() -> grid.getChildCount() == count);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < count; i++) {
			View cell = grid.getChildAt(i);
			s.append("AddConnection".equals(cell.getTag()) ? "+" : ((TextView) cell.findViewById(R.id.bookmark_grid_item_textview1)).getText()
					+ " " + ((TextView) cell.findViewById(R.id.bookmark_grid_item_textview2)).getText() + ", ");
		}
		return s.toString();
	}

	/** The grid, started over the app's grid (so not its task's root). */
	static ActivityController<BookMarkGridActivity> open() {
		ActivityController<BookMarkGridActivity> controller = Robolectric.buildActivity(BookMarkGridActivity.class);
		// setup() runs the create-to-resume callbacks, so the task-root flag has to be set before
		// it.
		shadowOf(controller.get()).setIsTaskRoot(false);
		return controller.setup();
	}

	/** Long-presses the cell and picks the context menu's item. */
	static void menu(BookMarkGridActivity activity, View cell, int item) {
		activity.openContextMenu(cell);
		// The context menu shows as an alert dialog whose list holds the MenuItems.
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		int i = 0;
		// The loop has no bound: an item id that is not on the menu runs past the adapter's end
		// and throws.
		while (((MenuItem) items.getAdapter().getItem(i)).getItemId() != item) {
			i++;
		}
		items.performItemClick(null, i, i);
	}

	/** Sets the editor's fields (label, host, port, user, password; null keeps one) and saves; what they held before. */
	static String save(BookmarkActivity editor, String... values) {
		// The form is the first child of the first child of the content root; its EditTexts come
		// first, in the order of values, and the save button sits right after them.
		ViewGroup form = (ViewGroup) ((ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		StringBuilder before = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			EditText field = (EditText) form.getChildAt(i);
			// The old values are joined by spaces before any is replaced, so the caller sees what
			// the editor opened with.
			before.append(i > 0 ? " " : "").append(field.getText());
			if (values[i] != null) {
				field.setText(values[i]);
			}
		}
		form.getChildAt(values.length).performClick();
		// A save that goes through closes the editor.
		assertTrue(editor.isFinishing());
		return before.toString();
	}

	/** Brings up the session screen the intent starts and waits until the RDP stand-in has logged in to the bookmark's host. */
	void connects(Intent intent, ManualBookmark bookmark) {
		assertEquals(SessionActivity.class.getName(), intent.getComponent().getClassName());
		// The intent names the bookmark by its manual-bookmark reference, the same form the grid
		// uses when it connects to the last bookmark left.
		assertEquals(ConnectionReference.getManualBookmarkReference(bookmark.getId()), intent.getStringExtra("conRef"));
		Robolectric.buildActivity(SessionActivity.class, intent).setup();
		SessionState[] found = new SessionState[1];
		// The bookmarks in each test have distinct ports, so the port picks out the session this
		// intent made; the one-element array carries the match out of the lambda.
		driver.waitUntil(() -> (found[0] = GlobalApp.sessionMap.values().stream().filter(s -> ((ManualBookmark) s.getBookmark()).getPort() == bookmark.getPort()).findFirst().orElse(null)) != null);
		SessionState session = found[0];
		// Connecting state together with a draw bitmap is the point at which the bookmark's host
		// counts as logged in to.
		driver.waitUntil(() -> session.getSessionState() == SessionState.SESSION_STATE_CONNECTING && session.getDrawBitmap() != null);
		assertEquals("127.0.0.1", ((ManualBookmark) session.getBookmark()).getHostname());
	}

	Intent started() {
		Intent[] intent = new Intent[1];
		// getNextStartedActivity takes each intent off the queue, so every call returns a later
		// start.
		driver.waitUntil(() -> (intent[0] = shadowOf(driver.app).getNextStartedActivity()) != null);
		return intent[0];
	}

	/** The add cell opens the editor; the bookmark saved is the user's only one, so the grid connects to it at once. */
	@Test
	public void theFirstBookmarkAddedIsStoredForTheUserAndConnectsAtOnce() throws Exception {
		// This bookmark belongs to another user on the same server, so the grid must not show it.
		store("Bob's", 3389, MyApplication.getInstance().getByodServer(), "Bob");
		ActivityController<BookMarkGridActivity> controller = open();
		GridView grid = controller.get().findViewById(R.id.bookmark_grid_gridview);
		assertEquals("+", cells(grid, 1));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		save(driver.next(BookmarkActivity.class), "Office", "127.0.0.1", "3390", "rdpuser2", "Rdp#Pass2");
		// Pausing and resuming reloads the list; with exactly one bookmark the grid finishes
		// itself and starts that connection.
		controller.pause().resume();
		assertTrue(controller.get().isFinishing());
		ManualBookmark stored = (ManualBookmark) GlobalApp.getManualBookmarkGateway().findByGatewayUser(MyApplication.getInstance().getByodServer(), "alice").get(0);
		assertEquals("Office 3390 rdpuser2", stored.getLabel() + " " + stored.getPort() + " " + stored.getUsername());
		// The app's flag key is set to the remote-desktop value before the session starts.
		assertEquals(MyApplication.REMOTEDESKTOP, MyApplication.getInstance().getFlagKey());
		connects(started(), stored);
	}

	/** Cells show the user's bookmarks on the server by label and host; new, edit, tap, the menu's connect and delete act on them; the last one left connects at once. */
	@Test
	public void theGridListsAddsEditsConnectsAndDeletesTheUsersBookmarks() throws Exception {
		String server = MyApplication.getInstance().getByodServer();
		// Of four bookmarks only the two stored for this user on this server count; the others
		// differ in user or in server.
		ManualBookmark office = store("Office", 3389, server, "alice"), plant = store("Plant", 3390, server, "alice");
		store("Bob's", 3389, server, "Bob");
		store("Elsewhere", 3389, "10.9.9.9", "alice");
		ActivityController<BookMarkGridActivity> controller = open();
		BookMarkGridActivity activity = controller.get();
		GridView grid = activity.findViewById(R.id.bookmark_grid_gridview);
		assertEquals("Office 127.0.0.1, Plant 127.0.0.1, +", cells(grid, 3));
		shadowOf(activity).clickMenuItem(R.id.newBookmark);
		// A bookmark added from the options menu goes in after the stored ones.
		save(driver.next(BookmarkActivity.class), "Lab", "10.0.0.7", "3389", "lab", "pw");
		menu(activity, grid.getChildAt(0), R.id.bookmark_edit);
		// Editing changes only the label; the host, port and account read back are the suffix-1
		// values store() gave it.
		assertEquals("Office 127.0.0.1 3389 rdpuser1 Rdp#Pass1", save(driver.next(BookmarkActivity.class), "HQ", null, null, null, null));
		controller.pause().resume();
		// The renamed bookmark keeps its place and its id, so a tap on cell 0 still connects to
		// office.
		assertEquals("HQ 127.0.0.1, Plant 127.0.0.1, Lab 10.0.0.7, +", cells(grid, 4));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		connects(started(), office);
		menu(activity, grid.getChildAt(1), R.id.bookmark_connect);
		connects(started(), plant);
		// Deleting the third cell removes the added bookmark and leaves two cells plus the add
		// cell.
		menu(activity, grid.getChildAt(2), R.id.bookmark_delete);
		assertEquals("HQ 127.0.0.1, Plant 127.0.0.1, +", cells(grid, 3));
		// Deleting the first leaves a single bookmark, so the grid removes HQ from the gateway,
		// finishes, and connects to the one left.
		menu(activity, grid.getChildAt(0), R.id.bookmark_delete);
		assertNull(GlobalApp.getManualBookmarkGateway().findById(office.getId()));
		assertTrue(activity.isFinishing());
		assertEquals(ConnectionReference.getManualBookmarkReference(plant.getId()), started().getStringExtra("conRef"));
	}

	/** Back asks; "no" stays, "yes" with "don't ask again" checked leaves, and the next grid leaves without asking. */
	@Test
	public void backAsksBeforeLeavingUntilToldNotTo() throws Exception {
		BookMarkGridActivity activity = open().get();
		back(activity);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog's click handlers run on the main looper, which is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		back(activity);
		// With the dialog's check box ticked, "yes" also turns off asking on exit for later grids.
		ask = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) shadowOf(ask).getView()).setChecked(true);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertFalse(GlobalSettings.getAskOnExit());
		// Clearing the shadow's dialog record lets the null check below prove the next grid asked
		// nothing.
		ShadowAlertDialog.reset();
		BookMarkGridActivity next = open().get();
		back(next);
		assertTrue(next.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Both halves of the key press go through dispatchKeyEvent, as a hardware back key sends them.
	 */
	static void back(BookMarkGridActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
