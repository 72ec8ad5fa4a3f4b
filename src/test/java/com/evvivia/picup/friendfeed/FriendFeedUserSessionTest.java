/*
 * Checks that isEnabled is true only with both nickname and remote key present, covering a missing
 * nickname, a missing key, and both missing.
 */
package com.evvivia.picup.friendfeed;

import android.test.AndroidTestCase;

public class FriendFeedUserSessionTest extends AndroidTestCase {

	public void testIsEnabled() {
		FriendFeedUserSession userSession = new FriendFeedUserSession("test", "test");
		assertTrue(userSession.isEnabled());
	}

	public void testIsNotEnabled() throws Exception {
		FriendFeedUserSession userSession = new FriendFeedUserSession(null, "test");
		assertFalse(userSession.isEnabled());
		
		userSession = new FriendFeedUserSession("test", null);
		assertFalse(userSession.isEnabled());
		
		userSession = new FriendFeedUserSession(null, null);
		assertFalse(userSession.isEnabled());
	}
	
}
