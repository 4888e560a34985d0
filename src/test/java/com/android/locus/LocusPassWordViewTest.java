/*
 * Draws gesture patterns over LocusPassWordView with Driver.draw and checks what the complete
 * listener reports, then stores and verifies a pattern through resetPassWord and verifyPassword.
 * The 300 by 600 layout comes before any drawing.
 */
package com.android.locus;

import static com.android.byodclient.Driver.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocusPassWordViewTest {

	@Test
	public void drawnPatternIsStoredAndChecked() {
		LocusPassWordView view = new LocusPassWordView(RuntimeEnvironment.getApplication(), null);
		view.layout(0, 0, 300, 600);
		List<String> drawn = new ArrayList<String>();
		view.setOnCompleteListener(drawn::add);
		// Point 1 is passed twice; the second pass adds nothing, so both drawings report 2,1,0,3.
		draw(view, "2,1,0,1,3");
		draw(view, "2,1,0,3");
		assertEquals("[2,1,0,3, 2,1,0,3]", drawn.toString());
		// Drawing alone stores nothing.
		assertTrue(view.isPasswordEmpty());
		view.resetPassWord("2,1,0,3");
		// The pattern is kept as the same comma string under Gesturepassword in the
		// Android.ByodClient preferences.
		assertEquals("2,1,0,3", RuntimeEnvironment.getApplication().getSharedPreferences("Android.ByodClient", 0).getString("Gesturepassword", ""));
		assertTrue(view.verifyPassword("2,1,0,3"));
		// A prefix of the stored pattern does not verify.
		assertFalse(view.verifyPassword("2,1,0"));
		view.resetPassWord("");
		assertTrue(view.isPasswordEmpty());
	}
}
