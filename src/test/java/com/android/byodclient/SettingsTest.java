/*
 * Exercises the settings reached from the logged-in grid: the settings home with its rows and
 * badges, password change, themes, remote display quality, the about screen and per-app sound.
 * grid() seeds the shared preferences, waits for the start's version check and logs in. It keeps
 * the grid's ActivityController, so tests can pause and resume the grid around screens that change
 * it. Helpers find menu items and list rows by position and tap them through the parent
 * AdapterView, so item click listeners run as for a real tap. tearDown ends the grid's session
 * before stopping the driver.
 */
package com.android.byodclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import com.android.byodclient.entry.Theme;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ShadowLibSpice;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Driver driver;
	/**
	 * Set by grid(); it stays null when a test never logs in, which tearDown checks.
	 */
	ActivityController<ByodResourceActivity> grid;

	@Before
	public void setUp() throws Exception {
		driver = new Driver();
	}

	@After
	public void tearDown() {
		if (grid != null) {
			grid.get().userExit(); // its timers would outlive the test
		}
		driver.stop();
	}

	SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; tests read and write the same preference file that the app uses.
		return driver.app.getSharedPreferences(LoginActivity.PREFERENCEFLAG, 0);
	}

	/** alice logs in (gesture skipped before) once the start's version check is done; the grid keeps its controller to pause and resume it. */
	ByodResourceActivity grid(String password) throws Exception {
		// commit, not apply, so the values are stored before driver.start reads them.
		prefs().edit().putString("loginUser", "alice").putInt("isSetPwd", 2).commit();
		LoginActivity login = driver.start();
		// Waiting for the NewVersionFlag key keeps the login from overlapping the version check.
		driver.waitUntil(() -> prefs().contains("NewVersionFlag"));
		driver.login(login, "alice", password);
		// nextController rather than next, so tests can pause and resume the grid.
		grid = driver.nextController(ByodResourceActivity.class);
		return grid.get();
	}

	/** The grid's bottom menu: 0 theme, 1 settings, 2 logout. */
	View menu(int item) {
		// getChildAt returns null until the grid has laid out that child, which the theme test
		// polls for after resuming.
		return ((GridView) grid.get().findViewById(R.id.gridview)).getChildAt(item);
	}

	/** Taps an item of a list or grid. */
	static void tap(View item) {
		AdapterView<?> list = (AdapterView<?>) item.getParent();
		// indexOfChild gives the position among the visible children, which equals the adapter
		// position only while the list is not scrolled; the item id passed is 0.
		list.performItemClick(item, list.indexOfChild(item), 0);
	}

	SettingsHomeActivity settings() {
		tap(menu(1));
		return driver.next(SettingsHomeActivity.class);
	}

	View row(SettingsHomeActivity settings, int row) {
		return ((ListView) settings.findViewById(R.id.listview_settings)).getChildAt(row);
	}

	/** The text of the visible badge in the view, null when none shows. */
	static String badge(View view) {
		// A BadgeView answers for itself, giving its text when visible and null otherwise, without
		// looking at its children.
		if (view instanceof BadgeView) {
			return view.getVisibility() == View.VISIBLE ? ((BadgeView) view).getText().toString() : null;
		}
		// Depth-first search in child order, where the first visible badge found wins; a view that
		// is not a group ends the loop at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = badge(((ViewGroup) view).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	static int colour(View view) {
		// A background that is not a plain ColorDrawable throws ClassCastException and fails the
		// test.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void settingsShowTheUserTheServerFourRowsAndNewOnAboutForANewerVersion() throws Exception {
		grid("alice123");
		assertEquals("1", badge(menu(1)));
		SettingsHomeActivity settings = settings();
		assertEquals("alice", ((TextView) settings.findViewById(R.id.textview_settings_home_username)).getText().toString());
		assertEquals("127.0.0.1", ((TextView) settings.findViewById(R.id.tv_server)).getText().toString());
		int[] titles = {R.string.settingsLocusPwd, R.string.settingsChangeUserPwd, R.string.settingsQuality, R.string.settingsAbout};
		assertEquals(4, ((ListView) settings.findViewById(R.id.listview_settings)).getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(settings.getString(titles[i]), ((TextView) row(settings, i).findViewById(R.id.textview_settings_home_item)).getText().toString());
			// Only the About row (index 3) carries NEW; opening About clears it, which the check
			// on a freshly opened settings screen shows.
			assertEquals(i == 3 ? "NEW" : null, badge(row(settings, i)));
		}
		tap(row(settings, 3));
		driver.next(RemoteDeskAboutActivity.class);
		assertNull(badge(row(settings(), 3)));
	}

	@Test
	public void changedPasswordIsSavedAndNeededAtTheNextLoginAfterTheFieldChecks() throws Exception {
		grid("alice123");
		tap(row(settings(), 1));
		ChangePasswordActivity change = driver.next(ChangePasswordActivity.class);
		// Each case is old, new, confirm and the expected dialog message, and they run in order on
		// the same screen. They go from an empty old password through a blank new one, a new one
		// equal to the old, a mismatch and a wrong old password to a valid change, whose null
		// message means success.
		String[][] cases = {{"", "n", "n", change.getString(R.string.oldPwdNotEmpty)}, {"alice123", " ", " ", change.getString(R.string.newPwdNotEmpty)},
				{"alice123", "alice123", "alice123", change.getString(R.string.newAndOldPasswordSame)},
				{"alice123", "new1", "new2", change.getString(R.string.enterPwdDifferent)}, {"wrong", "new1", "new1", "The old password is wrong"},
				{"alice123", "alice456", "alice456", null}};
		for (String[] c : cases) {
			((EditText) change.findViewById(R.id.et_old_password)).setText(c[0]);
			((EditText) change.findViewById(R.id.et_new_password)).setText(c[1]);
			((EditText) change.findViewById(R.id.et_new_password_confirm)).setText(c[2]);
			change.findViewById(R.id.btn_do_change_password).performClick();
			if (c[3] != null) {
				driver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && c[3].equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
				// After every rejected case the server still holds the original password.
				assertEquals("alice123", driver.server.password("alice"));
			}
		}
		// Only the last, valid case finishes the screen, so the wait follows the loop.
		driver.waitUntil(change::isFinishing);
		assertEquals(change.getString(R.string.changePwdSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals("alice456", driver.server.password("alice"));
		// The new password is also stored locally under loginPwd.
		assertEquals("alice456", prefs().getString("loginPwd", null));
		// userExit ends the session so that grid() can log in again with the new password.
		grid.get().userExit();
		grid("alice456");
		assertTrue(driver.server.isLoggedIn("alice"));
	}

	@Test
	public void chosenThemeColoursTheGridAndTheTitles() throws Exception {
		ByodResourceActivity g = grid("alice123");
		View foot = g.findViewById(R.id.ll_gridview_root);
		// Alpha is masked off so only RGB is compared; theme 0 is in effect before any choice.
		assertEquals(g.getColor(R.color.theme_foot_back_0) & 0xFFFFFF, colour(foot) & 0xFFFFFF);
		tap(menu(0));
		// Pausing the grid before the theme screen and resuming it afterwards lets its resume
		// apply the chosen theme.
		grid.pause();
		ChangeThemeActivity theme = driver.next(ChangeThemeActivity.class);
		assertEquals(g.getColor(R.color.theme_title_color_0), colour(theme.findViewById(R.id.title)));
		ListView pictures = theme.findViewById(R.id.lv_pics);
		// The third picture selects theme 2, whose foot colour is the RGB value checked after the
		// resume.
		tap(pictures.getChildAt(2));
		assertTrue(theme.isFinishing());
		grid.resume();
		// Waits for the menu to be rebuilt after the resume.
		driver.waitUntil(() -> menu(1) != null);
		assertEquals(Color.rgb(80, 48, 24) & 0xFFFFFF, colour(foot) & 0xFFFFFF);
		ViewGroup page = g.findViewById(R.id.scr);
		TextView name = ((ViewGroup) page.getChildAt(0)).getChildAt(0).findViewById(R.id.txt_userName);
		assertEquals(g.getColor(R.color.theme_app_name_text_color_2), name.getCurrentTextColor());
		// getCreatedFromResId tells which drawable the settings icon was loaded from.
		assertEquals(R.drawable.theme_icon_2_settings, shadowOf(((ImageView) menu(1).findViewById(R.id.iv_View)).getDrawable()).getCreatedFromResId());
		assertEquals(g.getColor(R.color.theme_title_color_2), colour(settings().findViewById(R.id.title)));
	}

	/** On a turned screen the list shows only some themes; a tap on one applies it. */
	@Test
	public void aThemeTappedWhileOthersAreOffTheListApplies() throws Exception {
		// +land adds the landscape qualifier, so the list is laid out with fewer rows visible.
		RuntimeEnvironment.setQualifiers("+land");
		grid("alice123");
		tap(menu(0));
		grid.pause();
		ChangeThemeActivity theme = driver.next(ChangeThemeActivity.class);
		ListView pictures = theme.findViewById(R.id.lv_pics);
		assertTrue(pictures.getChildCount() < 3);
		// Position 1 is that of the second child, and the stored theme number must equal it.
		pictures.performItemClick(pictures.getChildAt(1), 1, 1);
		assertTrue(theme.isFinishing());
		assertEquals(1, Theme.getTheme(driver.app));
	}

	@Test
	public void qualityScreenStoresTheLevelAndHandsItToLibSpice() throws Exception {
		grid("alice123");
		SettingsHomeActivity settings = settings();
		tap(row(settings, 2));
		SpiceQuaityActivity quality = driver.next(SpiceQuaityActivity.class);
		// Middle is the choice checked before any change.
		assertTrue(((CompoundButton) quality.findViewById(R.id.cb_middle)).isChecked());
		quality.findViewById(R.id.cb_low).performClick();
		quality.findViewById(R.id.cb_auto).performClick();
		quality.findViewById(R.id.cb_motion_blur).performClick();
		// Low is level 0, which appears alike in the preferences, the application object and the
		// shadowed spice library.
		assertEquals(0, prefs().getInt("spiceQuality", -1));
		assertEquals(0, MyApplication.getInstance().getSpice_quaity_level());
		assertEquals(0, ShadowLibSpice.quality());
		assertFalse(prefs().getBoolean("isAuto", true));
		assertFalse(prefs().getBoolean("enableMotionBlur", true));
		// Reopening from the same settings row checks that the screen reads back the stored
		// choices.
		tap(row(settings, 2));
		quality = driver.next(SpiceQuaityActivity.class);
		assertTrue(((CompoundButton) quality.findViewById(R.id.cb_low)).isChecked());
		assertFalse(((CompoundButton) quality.findViewById(R.id.cb_auto)).isChecked());
		assertFalse(((CompoundButton) quality.findViewById(R.id.cb_motion_blur)).isChecked());
	}

	@Test
	public void aboutShowsTheVersionChecksAndKeepsTheAutoCheckChoice() throws Exception {
		grid("alice123");
		SettingsHomeActivity settings = settings();
		tap(row(settings, 3));
		RemoteDeskAboutActivity about = driver.next(RemoteDeskAboutActivity.class);
		assertTrue(((TextView) about.findViewById(R.id.textview_remote_about1)).getText().toString().startsWith("COffice V1.0.0 Build"));
		TextView version = about.findViewById(R.id.check_update_version);
		// The newer version that the server offered at login shows after the check, behind the
		// localized prefix.
		driver.waitUntil(() -> version.getText().toString().equals(about.getString(R.string.autoUpdate_newVersion) + " V1.1.0"));
		// Lowering the server version to the installed one makes the manual check report up to
		// date and clears NewVersionFlag.
		driver.server.setVersion("1.0.0");
		about.findViewById(R.id.check_update).performClick();
		driver.waitUntil(() -> !prefs().getBoolean("NewVersionFlag", true));
		AlertDialog newest = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(newest.isShowing());
		assertEquals(about.getString(R.string.autoUpdate_alreadyNewest), ((TextView) newest.findViewById(R.id.version_notify_tv)).getText().toString());
		// With no newer version the dialog hides its update choices.
		assertEquals(View.GONE, newest.findViewById(R.id.version_notify_ll).getVisibility());
		assertTrue(((CheckBox) about.findViewById(R.id.check_update_cb)).isChecked());
		// Clicking the row toggles the check box and stores false under isAutoCheckVersion.
		about.findViewById(R.id.check_update_auto).performClick();
		assertFalse(prefs().getBoolean("isAutoCheckVersion", true));
		tap(row(settings, 3));
		assertFalse(((CheckBox) driver.next(RemoteDeskAboutActivity.class).findViewById(R.id.check_update_cb)).isChecked());
	}

	@Test
	public void remoteAppSoundSettingIsStoredAndReadBack() throws Exception {
		ByodResourceActivity g = grid("alice123");
		Intent open = new Intent(g, VappSettingsActivity.class);
		// setup runs create, start, post-create, resume and visible, so the check box shows its
		// stored state.
		CheckBox sound = Robolectric.buildActivity(VappSettingsActivity.class, open).setup().get().findViewById(R.id.cb_sound_auto);
		assertTrue(sound.isChecked());
		sound.performClick();
		// The value is stored in VappSettings' own preference file, not in the login preferences.
		assertFalse(driver.app.getSharedPreferences(VappSettings.VAPPSETTINGS, 0).getBoolean("voiceToDevice", true));
		sound = Robolectric.buildActivity(VappSettingsActivity.class, open).setup().get().findViewById(R.id.cb_sound_auto);
		assertFalse(sound.isChecked());
		// The singleton also reflects the stored change.
		assertFalse(VappSettings.getInstance().isVoiceToDevice());
	}
}
