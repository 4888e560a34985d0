/*
 * Builds one test environment per instance. It starts the ByodServer from stubs/data/byod.json,
 * points the app at it, and has Start make the task list follow the resumed activity. Tests call
 * start to launch the login screen, login to fill in and submit its form, and next or
 * nextController to take each activity the app starts and bring it up. waitUntil runs the main
 * looper while background work finishes. stop must be called after each test to release the
 * server.
 */
package com.android.byodclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.android.locus.LocusPassWordView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.ByodServer;
import stubs.Start;

/**
 * Drives the app from its start against the BYOD stand-in, as a user and the device would: the
 * device's task list follows the resumed activity, started activities are brought up in turn.
 */
public class Driver {

	/**
	 * Tests read the server's data and change its replies through this field.
	 */
	public final ByodServer server;
	public final Application app;

	public Driver() throws Exception {
		// Started before Start.pointAt, which is handed this server.
		server = ByodServer.start(new File("stubs/data/byod.json"));
		app = RuntimeEnvironment.getApplication();
		Start.pointAt(server);
		Start.trackTasks();
	}

	public void stop() {
		server.stop();
	}

	/** Runs what the main thread has until the condition holds. */
	public void waitUntil(BooleanSupplier condition) {
		// Sets a 20-second deadline. Each pass idles the main looper, checks the condition and
		// then sleeps 10 ms, so that work on other threads can post its results back.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails with "timed out" once the deadline passes without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the next activity that the app starts and brings it up. */
	public <T extends Activity> T next(Class<T> expected) {
		return nextController(expected).get();
	}

	/** As next, keeping the controller to pause, resume or destroy the activity. */
	public <T extends Activity> ActivityController<T> nextController(Class<T> expected) {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each started activity is taken
		// only once; the array carries the intent out of the lambda.
		waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertNotNull(started[0].getComponent());
		// The failure message names the class that was actually started.
		assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(expected.getName()));
		// setup takes the activity through create, start and resume with the started intent, so it
		// gets the extras the app passed.
		return Robolectric.buildActivity(expected, started[0]).setup();
	}

	public LoginActivity start() throws Exception {
		return (LoginActivity) Start.launch();
	}

	/** Draws the pattern ("0,1,2,5") on the laid-out view: down on the first point, through the others, up. */
	public static void draw(LocusPassWordView view, String pattern) {
		// Idles first so that the view has been laid out and has a width.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.getWidth() > 0);
		// The cell is a third of the shorter side, and the 3 x 3 grid is centred. For example, a
		// 300 x 600 view gives a cell of 100, which puts point 5 at x = 0 + 100 * 2.5 = 250 and y
		// = 150 + 100 * 1.5 = 300.
		float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
		float x = 0, y = 0;
		String[] points = pattern.split(",");
		for (int i = 0; i < points.length; i++) {
			int n = Integer.parseInt(points[i]);
			// Points are numbered 0 to 8 row by row: n % 3 is the column and n / 3 is the row.
			x = (view.getWidth() - 3 * cell) / 2 + cell * (n % 3 + 0.5f);
			y = (view.getHeight() - 3 * cell) / 2 + cell * (n / 3 + 0.5f);
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// Lifting at the last point's position ends the pattern.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Fills the login form and presses the login button. */
	public void login(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		((EditText) login.findViewById(R.id.et_serverAddress)).setText(server.loginServer());
		// The address field takes loginServer from the running server, so the login request
		// reaches it.
		login.findViewById(R.id.btn_login).performClick();
	}
}
