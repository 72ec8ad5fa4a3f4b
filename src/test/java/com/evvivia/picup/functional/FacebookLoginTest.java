/*
 * Functional tests that log into Facebook over the network with fixed credentials. A good login
 * must give a non-expired session with a secret and a session key, and a bad password must make
 * fetching the session fail.
 */
package com.evvivia.picup.functional;

import android.test.AndroidTestCase;

import com.evvivia.picup.Credentials;
import com.evvivia.picup.facebook.FacebookClient;
import com.evvivia.picup.facebook.FacebookUserSession;

import java.io.IOException;

public class FacebookLoginTest extends AndroidTestCase {

	private static final String USERNAME = "tester@mail.example";
	private static final String PASSWORD = "PASSWORD_PLACEHOLDER";
	
	private FacebookClient client;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		client = new FacebookClient();
	}

	public void testLoginToFacebook() throws Exception {
		FacebookUserSession session = client.login(new Credentials(USERNAME, PASSWORD));
		assertNotNull(session.getSecret());
		assertNotNull(session.getSessionKey());
		assertFalse(session.isExpired());
	}

	public void testLoginToFacebookWithBadCredentials() throws Exception {
		// Uses the lower-level steps: the login submission for the token is not expected to throw,
		// and only getSession on that token must raise IOException.
		String token = client.createToken();
		client.loginRequest(token, USERNAME, "bad password");
		try {
			client.getSession(token);
			fail();
		} catch (IOException e) {
			// expected
		}
	}
}
