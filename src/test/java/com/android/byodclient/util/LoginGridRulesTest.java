/*
 * Checks COJsonParseUtil against replies built by reply(), which wraps a content object in a
 * header whose status_code decides whether the content is read at all. It also checks the login
 * request the parser builds from a terminal's screen. The parser keeps the last reply's code and
 * error text, so each getResponse_code or getErrorInfo check reads what the call just before it
 * left.
 */
package com.android.byodclient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.byodclient.R;
import com.android.byodclient.entry.COTerminalInfoEntry;
import com.android.byodclient.entry.COUserEntry;

import lanrira.android.afreerdp.application.GlobalApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the replies and requests that login, the grid, its badges, keep-alive and the VM poll rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginGridRulesTest {
	Application app = RuntimeEnvironment.getApplication();
	COJsonParseUtil json = new COJsonParseUtil(app);

	/**
	 * A header status of 0 lets the parser read the content; any other value is the
	 * request-failure case, as in reply(1, "{}") below.
	 */
	static String reply(int header, String content) {
		return "{\"header\":{\"code\":\"x\",\"status_code\":" + header + ",\"status_msg\":\"bad request\"},\"content\":" + content + "}";
	}

	/** Missing intervals and port take their defaults; the VM poll interval counts only for x86 users; failures carry the message. */
	@Test
	public void loginReplies() {
		// No hello_interval or http_access_port is given, so 300 and 80 come back; res_android_x86
		// is 0, so the interval of 5 that was sent is read as 0.
		COUserEntry user = json.parseLoginResponse(reply(0, "{\"status_code\":0,\"userkey\":\"k\",\"res_vapp\":1,"
				+ "\"res_android_x86\":0,\"refresh_android_vm_status_interval\":5}"));
		assertEquals(300, user.getHello_interval());
		assertEquals(80, user.getHttp_access_port());
		assertEquals(0, user.getRefresh_android_vm_status_interval());
		user = json.parseLoginResponse(reply(0, "{\"status_code\":0,\"userkey\":\"k\",\"res_vapp\":1,\"res_android_x86\":1,"
				+ "\"refresh_android_vm_status_interval\":5,\"hello_interval\":20,\"http_access_port\":8080,\"timeout_count\":4}"));
		assertEquals(5, user.getRefresh_android_vm_status_interval());
		assertEquals(20, user.getHello_interval());
		assertEquals(8080, user.getHttp_access_port());
		assertEquals(4, user.getTimeout_count());
		// A content status of 4 returns no user but keeps 4 and the content's own status_msg.
		assertNull(json.parseLoginResponse(reply(0, "{\"status_code\":4,\"status_msg\":\"Wrong password\"}")));
		assertEquals(4, json.getResponse_code());
		assertEquals("Wrong password", json.getErrorInfo());
		// A header status of 1 gives code -1 and the app's generic request-error string; the
		// header's own status_msg is not passed on.
		assertNull(json.parseLoginResponse(reply(1, "{}")));
		assertEquals(-1, json.getResponse_code());
		assertEquals(app.getString(R.string.httpRequestError), json.getErrorInfo());
	}

	/** Counts land in icon_config by app; a refusal (3: offline) is a parsed reply with its code; unreadable text fails. */
	@Test
	public void countAndStatusReplies() {
		GlobalApp.current_context = app;
		SharedPreferences counts = app.getSharedPreferences("icon_config", 0);
		// Two apps, one with 120 messages and one with none; the zero must be stored too, since -1
		// is the default that would show it missing.
		String notice = "\"message_notice\":[{\"app_uuid\":\"a\",\"message_num\":120},{\"app_uuid\":\"b\",\"message_num\":0}]";
		assertTrue(json.parseMessageNum(reply(0, "{\"status_code\":0," + notice + "}")));
		assertEquals(0, json.getResponse_code());
		assertEquals(120, counts.getInt("a", -1));
		assertEquals(0, counts.getInt("b", -1));
		// A keep-alive reply carries the same notice list and overwrites the stored count, here
		// 120 with 7.
		assertTrue(json.parseKeepAlive(reply(0, "{\"status_code\":0," + notice.replace("120", "7") + "}")));
		assertEquals(7, counts.getInt("a", -1));
		// A refused keep-alive still parses, so it returns true; only code 3 tells the refusal
		// apart.
		assertTrue(json.parseKeepAlive(reply(0, "{\"status_code\":3,\"status_msg\":\"offline\"}")));
		assertEquals(3, json.getResponse_code());
		assertEquals("offline", json.getErrorInfo());
		// Text that is not JSON is the case that returns false, and it leaves code -1.
		assertFalse(json.parseKeepAlive("keep-alive refused"));
		assertEquals(-1, json.getResponse_code());
		// The VM status is the content's status code when the header is 0, and -1 when the header
		// reports failure.
		assertEquals(8, json.parseCheckVmStatus(reply(0, "{\"status_code\":8,\"status_msg\":\"starting\"}")));
		assertEquals(0, json.parseCheckVmStatus(reply(0, "{\"status_code\":0}")));
		assertEquals(-1, json.parseCheckVmStatus(reply(1, "{\"status_code\":0}")));
	}

	/** Screens 1080 pixels wide or more are sent as 720x1280 with at most 320 dpi (above 240 rounded down to 240). */
	@Test
	public void loginRequestScalesLargeScreens() throws Exception {
		// Each row gives width, height and dpi, then the width, height and dpi expected. Traced:
		// 1080x1920 at 480 goes out as 720x1280 at 320; 1440x2560 at 300 as 720x1280 at 240;
		// 480x800 is under 1080 wide and goes out unchanged.
		int[][] screens = {{1080, 1920, 480, 720, 1280, 320}, {1440, 2560, 300, 720, 1280, 240}, {480, 800, 240, 480, 800, 240}};
		for (int[] s : screens) {
			COTerminalInfoEntry terminal = new COTerminalInfoEntry();
			terminal.setTerminal_screen_width(s[0]);
			terminal.setTerminal_screen_height(s[1]);
			terminal.setTerminal_screen_dpi(s[2]);
			// The request is a JSON envelope whose content object holds the terminal and login
			// fields; getString reads the screen values whether they were written as numbers or as
			// strings.
			JSONObject content = new JSONObject(json.ConstructUserLogin("alice", "pw", terminal, "1.0.0")).getJSONObject("content");
			assertEquals(s[3] + "x" + s[4] + "@" + s[5], content.getString("terminal_screen_width") + "x"
					+ content.getString("terminal_screen_height") + "@" + content.getString("terminal_screen_dpi"));
			// The password goes into the content exactly as given.
			assertEquals("pw", content.getString("passwd"));
		}
	}
}
