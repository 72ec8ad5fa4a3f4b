/*
 * Functional tests for TwitpicClient.login against the live service: a correct password must
 * complete without throwing, and a wrong one must raise AuthenticationException.
 */
package com.evvivia.picup.functional;

import android.test.AndroidTestCase;

import com.evvivia.picup.twitpic.TwitpicClient;

import org.apache.http.auth.AuthenticationException;

public class TwitpicLoginTest extends AndroidTestCase {

	private static final String USERNAME = "sampleuser";
	private static final String PASSWORD = "PASSWORD_PLACEHOLDER";
	
	private TwitpicClient client;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		client = new TwitpicClient();
	}

	public void testLoginToTwitpic() throws Exception {
		client.login(USERNAME, PASSWORD);
		// expecting no exceptions
	}

	public void testLoginToTwitpicWithBadCredentials() throws Exception {
		try {
			// Any other exception type, such as a network IOException, is not caught here and
			// fails the test as an error.
			client.login(USERNAME, "bad password");
			fail();
		} catch (AuthenticationException e) {
			// expected
		}
	}
}
