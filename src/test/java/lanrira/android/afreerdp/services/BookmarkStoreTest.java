/*
 * Checks the manual bookmark store through ManualBookmarkGateway under Robolectric. Three
 * bookmarks are inserted under different server and user pairs, and one of them is updated. A
 * second gateway, built on the same application, must then return only that bookmark for its
 * server and user, with every field intact. The bookmark's id is turned into a ConnectionReference
 * string and parsed back, and that id is used to find and delete it. The other user's bookmark on
 * the same server must outlive the delete.
 */
package lanrira.android.afreerdp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import lanrira.android.afreerdp.application.GlobalApp;
import lanrira.android.afreerdp.domain.BookmarkBase;
import lanrira.android.afreerdp.domain.ConnectionReference;
import lanrira.android.afreerdp.domain.ManualBookmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkStoreTest {

	/**
	 * Username and password are derived from the label, so one joined string can check every field
	 * of a bookmark read back. The port is always 3389.
	 */
	private static ManualBookmark bookmark(String label, String host) {
		ManualBookmark b = new ManualBookmark();
		b.setLabel(label);
		b.setHostname(host);
		b.setPort(3389);
		b.setUsername("u-" + label);
		b.setPassword("p-" + label);
		return b;
	}

	/** Each user on each BYOD server lists only their own bookmarks, in a store a new gateway still reads. */
	@Test
	public void bookmarksAreKeptPerServerAndUserAndFoundByTheirReference() {
		ManualBookmarkGateway gateway = GlobalApp.getManualBookmarkGateway();
		ManualBookmark mine = bookmark("office", "10.0.0.5");
		gateway.insert(mine, "byod1", "alice");
		gateway.insert(bookmark("other user", "10.0.0.6"), "byod1", "bob");
		gateway.insert(bookmark("other server", "10.0.0.7"), "byod2", "alice");
		mine.setHostname("10.0.0.9");
		assertTrue(gateway.update(mine));

		// A second gateway on the same application context. All checks below go through this
		// instance alone.
		gateway = new ManualBookmarkGateway(RuntimeEnvironment.getApplication());
		ArrayList<BookmarkBase> list = gateway.findByGatewayUser("byod1", "alice");
		assertEquals(1, list.size());
		ManualBookmark found = (ManualBookmark) list.get(0);
		// Compares against the id that insert left on mine, so a found bookmark with a different
		// id fails here.
		assertEquals(mine.getId(), found.getId());
		assertEquals("office 10.0.0.9 3389 u-office p-office", found.getLabel() + " " + found.getHostname() + " "
				+ found.getPort() + " " + found.getUsername() + " " + found.getPassword());

		String ref = ConnectionReference.getManualBookmarkReference(found.getId());
		assertTrue(ConnectionReference.isManualBookmarkReference(ref));
		// The reference must be recognised as a manual bookmark reference and as neither of the
		// other two kinds.
		assertFalse(ConnectionReference.isHostnameReference(ref) || ConnectionReference.isPlaceholderReference(ref));
		assertEquals("10.0.0.9", gateway.findById(ConnectionReference.getManualBookmarkId(ref)).getHostname());

		// The id comes from parsing the reference, so delete succeeding also confirms that the id
		// round-trips through the string.
		assertTrue(gateway.delete(ConnectionReference.getManualBookmarkId(ref)));
		assertTrue(gateway.findByGatewayUser("byod1", "alice").isEmpty());
		assertNull(gateway.findById(found.getId()));
		// bob's bookmark on byod1 must survive deleting alice's, so delete must remove only the
		// one id.
		assertEquals(1, gateway.findByGatewayUser("byod1", "bob").size());
	}
}
