/*
 * Drives the client through login against a push server started for each test, then checks that
 * pushed messages become notifications and refresh the grid's badges. It also checks that the
 * notification service reconnects after being destroyed and started again. setUp points
 * ServiceManager at the fresh server's port before any login. tearDown stops the server before the
 * driver, so the client's connection ends with the test. startedService takes the service start
 * that the app queued and runs it as the host would, and a test calls it each time the app is
 * expected to ask for the service.
 */
package com.android.byodclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import cn.com.prirarix.android.push.client.ServiceManager;
import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	Driver driver;
	PushServer push;

	@Before
	public void setUp() throws Exception {
		driver = new Driver();
		push = PushServer.start();
		// Set before any login so that the client's push connection goes to this test's server.
		ServiceManager.xmppPort = push.port();
		// The tests of a class share one process: a receiver kept from an earlier test went with that test's application.
		ReflectionHelpers.setStaticField(LoginActivity.class, "notificationReceiverProtect", null);
	}

	@After
	public void tearDown() {
		push.stop();
		driver.stop();
	}

	/** Brings up the service that the app started, as the host would. */
	ServiceController<NotificationServicePush> startedService() {
		// getNextStartedService removes the intent from the queue, so a later call sees only a
		// later start; the assertion fails if the app queued some other service first.
		Intent intent = shadowOf(driver.app).getNextStartedService();
		assertEquals(NotificationServicePush.class.getName(), intent.getComponent().getClassName());
		// startCommand(0, 1) passes no flags and start id 1, as for a first start.
		return Robolectric.buildService(NotificationServicePush.class, intent).create().startCommand(0, 1);
	}

	/** The text of the badge shown on the app's cell of the grid, null if none. */
	static String badge(ByodResourceActivity grid, String appUuid) {
		// Cells come in pages of 20, so an app's index in vappList gives page i / 20 and cell i %
		// 20; for example, index 45 is cell 5 on page 2.
		for (int i = 0; i < MyApplication.vappList.size(); i++) {
			if (MyApplication.vappList.get(i).getApp_uuid().equals(appUuid)) {
				ViewGroup page = (ViewGroup) ((ViewGroup) grid.findViewById(R.id.scr)).getChildAt(i / 20);
				// A page or cell that is not built yet counts as no badge, so waitUntil callers
				// keep polling instead of failing on null.
				View badge = page == null || page.getChildAt(i % 20) == null ? null : page.getChildAt(i % 20).findViewWithTag("CircleView");
				// A badge that exists but is hidden reads as null, the same as a badge that was
				// never added.
				return badge != null && badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : null;
			}
		}
		// An app that is not in the list at all also gives null.
		return null;
	}

	@Test
	public void aMessageAfterLoginIsNotifiedAndRefreshesTheBadge() throws Exception {
		driver.login(driver.start(), "alice", "alice123");
		driver.next(SetPasswordActivity.class).findViewById(R.id.noSetPasswd).performClick();
		ByodResourceActivity grid = driver.next(ByodResourceActivity.class);
		startedService();
		// The badge must reach the server's starting count of 3 before an unread message is added,
		// so the later 4 proves that the push refreshed it.
		driver.waitUntil(() -> push.isLoggedIn("alice") && "3".equals(badge(grid, "w-mail")));
		driver.server.addUnread("alice", "w-mail", 1);
		driver.waitUntil(() -> "4".equals(badge(grid, "w-mail")));
		Notification n = shadowOf((NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(R.drawable.byod_icon_36, n.icon);
		assertEquals("Mail: 4 unread", shadowOf(n).getContentText());
		// Tapping the notification must reopen the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aServiceThatDiesIsRestartedUntilStopped() throws Exception {
		driver.login(driver.start(), "alice", "alice123");
		driver.next(SetPasswordActivity.class);
		ServiceController<NotificationServicePush> service = startedService();
		NotificationManager notifications = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
		driver.waitUntil(() -> push.isLoggedIn("alice"));
		// This first message proves that the service works before it is destroyed.
		push.send("alice", "before the restart");
		driver.waitUntil(() -> shadowOf(notifications).size() == 1);
		service.destroy();
		// Seeing the logout on the push server proves that destroy closed the connection before
		// the restart.
		driver.waitUntil(() -> !push.isLoggedIn("alice"));
		// The app must have queued another start after destroy; startedService fails if no intent
		// is queued.
		service = startedService();
		driver.waitUntil(() -> push.isLoggedIn("alice"));
		push.send("alice", "after the restart");
		driver.waitUntil(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> "after the restart".equals(shadowOf(n).getContentText())));
		assertEquals(2, shadowOf(notifications).size()); // the message before the restart stays shown
		ServiceManager.stopService(driver.app);
		service.destroy(); // the host stops the service that stopService names
		driver.waitUntil(() -> !push.isLoggedIn("alice"));
		// Null shows that stopService left no further start queued, so the service stays down.
		assertNull(shadowOf(driver.app).getNextStartedService());
	}
}
