/*
 * Tests the gesture password flows from launch. They cover setting the gesture twice on first
 * login, skipping it, saving only a confirmed one, logging in with a stored gesture, the lock-out
 * after five wrong drawings, the server rejecting the stored password, and changing the gesture in
 * settings. Each test either logs in fresh through firstLogin or seeds the preferences through
 * startWithGesture, so that the launch goes to InputPasswordActivity. Patterns are drawn with
 * Driver.draw. Results are read from toasts, the preferences and the activity the app starts next.
 */
package com.android.byodclient;

import static com.android.byodclient.Driver.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.android.locus.LocusPassWordView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {
	Driver driver;
	/**
	 * Holds the login preferences, where the app keeps the user, the password, Gesturepassword and
	 * isSetPwd; tests seed and read them here.
	 */
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		driver = new Driver();
		prefs = driver.app.getSharedPreferences(LoginActivity.PREFERENCEFLAG, 0);
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	static LocusPassWordView locus(Activity activity) {
		return (LocusPassWordView) activity.findViewById(R.id.mLocusPassWordView);
	}

	static void click(Activity activity, int list, int position) {
		AdapterView<?> view = (AdapterView<?>) activity.findViewById(list);
		// Clicks the adapter's view for that position, using the position as the id too.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	/** What an earlier run left behind: alice's login and her gesture. */
	InputPasswordActivity startWithGesture(String pattern) throws Exception {
		// A stored gesture with isSetPwd 1 sends the launch to InputPasswordActivity, which the
		// next line takes.
		prefs.edit().putString("loginUser", "alice").putString("loginPwd", "alice123")
				.putString("Gesturepassword", pattern).putInt("isSetPwd", 1).commit();
		driver.start();
		return driver.next(InputPasswordActivity.class);
	}

	SetPasswordActivity firstLogin() throws Exception {
		// With no saved user, a successful login leads to SetPasswordActivity.
		driver.login(driver.start(), "alice", "alice123");
		return driver.next(SetPasswordActivity.class);
	}

	@Test
	public void firstLoginSetsTheGestureDrawnTwice() throws Exception {
		SetPasswordActivity set = firstLogin();
		draw(locus(set), "0,1,2,5");
		assertEquals(set.getString(R.string.passwordAgain), ShadowToast.getTextOfLatestToast());
		// A second drawing that differs gives passwordNotEqual and starts over, so the third
		// drawing is a new first one.
		draw(locus(set), "0,4,8");
		assertEquals(set.getString(R.string.passwordNotEqual), ShadowToast.getTextOfLatestToast());
		draw(locus(set), "6,3,0,1");
		assertEquals(set.getString(R.string.passwordAgain), ShadowToast.getTextOfLatestToast());
		draw(locus(set), "6,3,0,1");
		// The matching pair opens the grid, and the pattern is stored with isSetPwd 1.
		driver.next(ByodResourceActivity.class);
		assertEquals("6,3,0,1", prefs.getString("Gesturepassword", ""));
		assertEquals(1, prefs.getInt("isSetPwd", 0));
	}

	@Test
	public void skipLeavesTheNextStartOnThePasswordForm() throws Exception {
		firstLogin().findViewById(R.id.noSetPasswd).performClick();
		driver.next(ByodResourceActivity.class);
		LoginActivity login = driver.start();
		// After a skip, the next launch stays on the login form: nothing else is started and the
		// gesture button is hidden.
		assertNull(shadowOf(driver.app).getNextStartedActivity());
		assertEquals(View.GONE, login.findViewById(R.id.btn_ges_pwd).getVisibility());
	}

	/** Save keeps no pattern that the second drawing did not confirm. */
	@Test
	public void savedGestureIsNotAskedForAgainAtPasswordLogin() throws Exception {
		SetPasswordActivity set = firstLogin();
		draw(locus(set), "0,1,2");
		draw(locus(set), "2,5,8");
		// Two different drawings are pending, so saving must store neither of them.
		set.findViewById(R.id.savePasswd).performClick();
		assertFalse(set.isFinishing());
		assertEquals("", prefs.getString("Gesturepassword", ""));
		draw(locus(set), "2,5,8");
		draw(locus(set), "2,5,8");
		driver.next(ByodResourceActivity.class);
		assertEquals("2,5,8", prefs.getString("Gesturepassword", ""));
		driver.start();
		// With a gesture saved, btn_goLogin leads to the login form, and a password login there
		// goes straight to the grid without asking for the gesture again.
		driver.next(InputPasswordActivity.class).findViewById(R.id.btn_goLogin).performClick();
		driver.login(driver.next(LoginActivity.class), "alice", "alice123");
		driver.next(ByodResourceActivity.class);
	}

	@Test
	public void storedGestureLogsInFromTheStartOrFromTheLoginForm() throws Exception {
		startWithGesture("0,1,2,5").findViewById(R.id.btn_goLogin).performClick();
		LoginActivity login = driver.next(LoginActivity.class);
		// Opened from the input screen, the login form starts nothing by itself.
		assertNull(shadowOf(driver.app).getNextStartedActivity());
		login.findViewById(R.id.btn_ges_pwd).performClick();
		draw(locus(driver.next(InputPasswordActivity.class)), "0,1,2,5");
		driver.next(ByodResourceActivity.class);
		// The gesture login sent the stored credentials, so the server records alice as logged in.
		assertTrue(driver.server.isLoggedIn("alice"));
	}

	@Test
	public void fiveWrongPatternsLockOutAndTheNextStartStaysOnThePasswordForm() throws Exception {
		InputPasswordActivity input = startWithGesture("0,1,2,5");
		// The first four wrong drawings show the tries left: 4, 3, 2, 1.
		for (int left = 4; left > 0; left--) {
			draw(locus(input), "0,1,2");
			assertEquals(input.getString(R.string.LSLocusPasswordErrorMask, left), ShadowToast.getTextOfLatestToast());
		}
		// The fifth wrong drawing shows the login error with 5. After that even the right pattern
		// shows nothing new, so the toast count stays at 5.
		draw(locus(input), "0,1,2");
		assertEquals(input.getString(R.string.LSLocusLoginErrorMask, 5), ShadowToast.getTextOfLatestToast());
		draw(locus(input), "0,1,2,5");
		assertEquals(5, ShadowToast.shownToastCount());
		// On the next start the input screen passes straight on to the login form. The stored
		// gesture has been cleared to "" and the gesture button is hidden.
		driver.start();
		driver.next(InputPasswordActivity.class);
		LoginActivity login = driver.next(LoginActivity.class);
		assertNull(shadowOf(driver.app).getNextStartedActivity());
		assertEquals("", prefs.getString("Gesturepassword", null));
		assertEquals(View.GONE, login.findViewById(R.id.btn_ges_pwd).getVisibility());
	}

	@Test
	public void wrongPasswordAnswerReturnsToThePasswordForm() throws Exception {
		// The server now rejects alice123, the password stored alongside the gesture.
		driver.server.setPassword("alice", "changed");
		InputPasswordActivity input = startWithGesture("0,1,2,5");
		draw(locus(input), "0,1,2,5");
		// The correct gesture sends the stored password. Its rejection returns to the login form
		// with the userLoginPwdError toast and starts nothing further.
		driver.next(LoginActivity.class);
		assertEquals(input.getString(R.string.userLoginPwdError), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(driver.app).getNextStartedActivity());
	}

	@Test
	public void gestureChangedInSettingsIsTheOneThatLogsIn() throws Exception {
		draw(locus(startWithGesture("0,1,2,5")), "0,1,2,5");
		// Position 1 of the grid's menu opens SettingsHomeActivity, whose first item opens
		// ChangeGesturePwdActivity.
		click(driver.next(ByodResourceActivity.class), R.id.gridview, 1);
		click(driver.next(SettingsHomeActivity.class), R.id.listview_settings, 0);
		ChangeGesturePwdActivity change = driver.next(ChangeGesturePwdActivity.class);
		draw(locus(change), "2,4,6");
		draw(locus(change), "2,4,6");
		// Drawing the new pattern twice finishes the change screen.
		assertTrue(change.isFinishing());
		driver.start();
		InputPasswordActivity input = driver.next(InputPasswordActivity.class);
		// The old pattern now counts as a wrong try, which leaves 4; the new pattern logs in.
		draw(locus(input), "0,1,2,5");
		assertEquals(input.getString(R.string.LSLocusPasswordErrorMask, 4), ShadowToast.getTextOfLatestToast());
		draw(locus(input), "2,4,6");
		driver.next(ByodResourceActivity.class);
	}
}
