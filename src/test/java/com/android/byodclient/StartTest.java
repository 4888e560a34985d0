package com.android.byodclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Start;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsTheLoginForm() throws Exception {
		Activity activity = Start.launch();
		assertTrue(activity instanceof LoginActivity);
		for (int id : new int[] { R.id.et_username, R.id.et_password, R.id.et_serverAddress, R.id.btn_login }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
	}
}
