/*
 * Tests the login screen as it launches. It covers the form filled from the saved user and server,
 * a first login that saves the session and opens the gesture setup, the checks on empty fields,
 * the network dialog shown again on another screen, and the server's reply to a wrong password.
 * Alerts are read through shown. The empty-field and dialog tests set isAutoCheckVersion to false
 * in the preferences before launching.
 */
package com.android.byodclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	Driver driver;

	@Before
	public void setUp() throws Exception {
		driver = new Driver();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	@Test
	public void launcherShowsTheLoginFormWithTheSavedUserAndServer() throws Exception {
		driver.app.getSharedPreferences(LoginActivity.PREFERENCEFLAG, 0).edit().putString("loginUser", "alice").commit();
		LoginActivity login = driver.start();
		assertEquals("alice", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
		// The address field shows the running server's loginServer without one being saved.
		assertEquals(driver.server.loginServer(), ((EditText) login.findViewById(R.id.et_serverAddress)).getText().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.et_password).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
	}

	@Test
	public void firstLoginGoesToSetGesture() throws Exception {
		LoginActivity login = driver.start();
		driver.login(login, "alice", "alice123");
		SetPasswordActivity set = driver.next(SetPasswordActivity.class);
		// The login form finishes once the gesture setup starts.
		assertTrue(login.isFinishing());
		SharedPreferences prefs = driver.app.getSharedPreferences(LoginActivity.PREFERENCEFLAG, 0);
		assertEquals("alice", prefs.getString("loginUser", null));
		assertEquals("alice123", prefs.getString("loginPwd", null));
		// The address is stored in parts: the host in loginServer, the https port as a string in
		// loginPort and the http port as an int in httpPort.
		assertEquals("127.0.0.1", prefs.getString("loginServer", null));
		assertEquals(String.valueOf(driver.server.httpsPort()), prefs.getString("loginPort", null));
		assertEquals(driver.server.httpPort(), prefs.getInt("httpPort", 0));
		// hello_interval is stored from the login; it is 30 here because the test leaves the
		// server's interval unchanged.
		assertEquals(30, prefs.getInt("hello_interval", 0));
		assertTrue(prefs.getBoolean("isUserLogin", false));
	}

	/** The message of the alert last shown. */
	static CharSequence shown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert has been shown.
		return dialog == null ? null : shadowOf(dialog).getMessage();
	}

	/** Each empty field has its message; nothing is sent and the form stays. */
	@Test
	public void emptyFieldsShowTheirMessages() throws Exception {
		driver.app.getSharedPreferences(LoginActivity.PREFERENCEFLAG, 0).edit().putBoolean("isAutoCheckVersion", false).commit();
		LoginActivity login = driver.start();
		// A user of one space counts as empty. Each row leaves out one field, and its message is
		// at the same index in messages.
		String[][] forms = {{" ", "alice123", "127.0.0.1"}, {"alice", "", "127.0.0.1"}, {"alice", "alice123", ""}};
		int[] messages = {R.string.user_check, R.string.pwd_check, R.string.server_check};
		for (int i = 0; i < forms.length; i++) {
			((EditText) login.findViewById(R.id.et_username)).setText(forms[i][0]);
			((EditText) login.findViewById(R.id.et_password)).setText(forms[i][1]);
			((EditText) login.findViewById(R.id.et_serverAddress)).setText(forms[i][2]);
			login.findViewById(R.id.btn_login).performClick();
			// Runs the main looper once so the alert from the click is shown before it is read.
			driver.waitUntil(() -> true);
			assertEquals(login.getString(messages[i]), shown());
		}
		// None of the three attempts sent a request to the server.
		assertTrue(driver.server.requests().isEmpty());
		assertFalse(login.isFinishing());
	}

	/** The app list's network dialog, once closed, shows again on the screen that asks, with that call's text. */
	@Test
	public void networkDialogShowsOnTheAskingScreenWithItsText() throws Exception {
		driver.app.getSharedPreferences(LoginActivity.PREFERENCEFLAG, 0).edit().putBoolean("isAutoCheckVersion", false).commit();
		MyApplication.showDialog(driver.start(), "Network", "first");
		// The first dialog is closed with its negative button before the second screen asks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A different LoginActivity asks with new text, and the dialog shown is open and carries
		// "second".
		MyApplication.showDialog(Robolectric.buildActivity(LoginActivity.class).setup().get(), "Network", "second");
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		assertEquals("second", shadowOf(shown).getMessage().toString());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = driver.start();
		driver.login(login, "alice", "wrong");
		// The server's failure message becomes the alert's text, under the userLoginFailed title.
		driver.waitUntil(() -> "Wrong user name or password".equals(String.valueOf(shown())));
		assertEquals(login.getString(R.string.userLoginFailed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(driver.app).getNextStartedActivity());
		assertFalse(driver.server.isLoggedIn("alice"));
	}
}
