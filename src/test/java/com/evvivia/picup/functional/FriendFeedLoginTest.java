/*
 * Functional tests that call FriendFeedClient.loginRequest against the live service. A valid login
 * is checked for its nickname and a non-empty remote key, and a wrong password for an IOException.
 */
package com.evvivia.picup.functional;

import android.test.AndroidTestCase;

import com.evvivia.picup.friendfeed.FriendFeedClient;
import com.evvivia.picup.friendfeed.FriendFeedUserSession;

import java.io.IOException;

public class FriendFeedLoginTest extends AndroidTestCase {

	private static final String USERNAME = "sampleuser";
	private static final String PASSWORD = "PASSWORD_PLACEHOLDER";
	
	private FriendFeedClient client;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		client = new FriendFeedClient();
	}

	public void testLoginToFriendFeed() throws Exception {
		FriendFeedUserSession userSession = client.loginRequest(USERNAME, PASSWORD);
		// The nickname comes from the key page, also for an email login; the remote key is not empty.
		assertEquals(USERNAME, userSession.getNickname());
		assertNotNull(userSession.getRemoteKey());
		assertTrue(userSession.getRemoteKey().length() > 0);
		assertEquals(USERNAME, client.loginRequest("sample@mail.example", PASSWORD).getNickname());
	}

	public void testLoginToFriendFeedWithBadCredentials() throws Exception {
		try {
			// A rejected login is expected to surface as IOException from loginRequest, not as a
			// null or disabled session.
			client.loginRequest(USERNAME, "bad password");
			fail();
		} catch (IOException e) {
			// expected
		}
	}
}
