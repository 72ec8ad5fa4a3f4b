/*
 * Checks that Credentials splits a newline-separated string into username and password, fills a
 * missing part or null input with empty strings, and writes the same format back.
 */
package com.evvivia.picup;

import android.test.AndroidTestCase;

public class CredentialsTest extends AndroidTestCase {
	public void testCreatingCredentials() throws Exception {
		Credentials credentials = new Credentials("foo\nbar");
		assertEquals("foo", credentials.getUsername());
		assertEquals("bar", credentials.getPassword());
	}
	
	public void testCreatingCredentialsWithoutPassword() throws Exception {
		Credentials credentials = new Credentials("foo");
		assertEquals("foo", credentials.getUsername());
		assertEquals("", credentials.getPassword());
	}

	public void testCreatingCredentialsWithoutUsername() throws Exception {
		// A leading newline means an empty username, not a missing password.
		Credentials credentials = new Credentials("\nfoo");
		assertEquals("", credentials.getUsername());
		assertEquals("foo", credentials.getPassword());
	}
	
	public void testCreatingCredentialsWithoutAnything() throws Exception {
		// Null input, as for an unset preference, yields two empty strings.
		Credentials credentials = new Credentials(null);
		assertEquals("", credentials.getUsername());
		assertEquals("", credentials.getPassword());
	}

	public void testGetPersistedFormat() throws Exception {
		assertEquals("foo\nbar", new Credentials("foo", "bar").getPersistedFormat());
	}
}
