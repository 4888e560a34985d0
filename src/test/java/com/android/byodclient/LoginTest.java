package com.android.byodclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals(driver.server.loginServer(), ((EditText) login.findViewById(R.id.et_serverAddress)).getText().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.et_password).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
	}

	@Test
	public void firstLoginGoesToSetGesture() throws Exception {
		LoginActivity login = driver.start();
		driver.login(login, "alice", "alice123");
		SetPasswordActivity set = driver.next(SetPasswordActivity.class);
		assertTrue(login.isFinishing());
	}
}
