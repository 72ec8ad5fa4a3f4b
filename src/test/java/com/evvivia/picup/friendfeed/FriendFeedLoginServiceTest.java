/*
 * Exercises FriendFeedLoginService through the three outcomes of login: a stub client that returns
 * a session, a stub that throws IOException, and a real client cancelled before use. Each test
 * starts the service, registers a callback that calls fail on any unexpected outcome, starts
 * login, and then waits on a latch, because the result arrives on the service's worker thread.
 * Preferences are captured in setUp and written back in tearDown, so sessions saved by one test do
 * not carry over.
 */
package com.evvivia.picup.friendfeed;

import android.content.Intent;
import android.test.ServiceTestCase;

import com.evvivia.picup.Credentials;
import com.evvivia.picup.RequestCancelledException;
import com.evvivia.picup.testutils.TestUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FriendFeedLoginServiceTest extends ServiceTestCase<FriendFeedLoginService> {

	/**
	 * Stub that skips the network and always returns a session with both fields set.
	 */
	final class FriendFeedClientSuccess extends FriendFeedClient {
		
		@Override
		public FriendFeedUserSession loginRequest(String username, String password) throws RequestCancelledException,
				IOException {
			return new FriendFeedUserSession("test", "user");
		}
	}
	
	/**
	 * Stub that always throws IOException, driving the service into its generic failure path.
	 */
	final class FriendFeedClientFailure extends FriendFeedClient {
		
		@Override
		public FriendFeedUserSession loginRequest(String nickname, String remoteKey) throws RequestCancelledException,
				IOException {
			throw new IOException("expected exception for failing client");
		}
	}
	
	private Map<String, ?> oldPrefs;
	
	public FriendFeedLoginServiceTest() {
		super(FriendFeedLoginService.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		oldPrefs = TestUtils.getPreferences(getSystemContext()).getAll();
	}

	@Override
	protected void tearDown() throws Exception {
		TestUtils.replaceAllPreferences(getSystemContext(), oldPrefs);
		super.tearDown();
	}

	public void testLoginToFriendFeedSuccess() throws Exception {
		startService(new Intent(Intent.ACTION_MAIN));
		
		// A one-element array lets the anonymous callback set a flag the test reads, since
		// captured locals must be final.
		final boolean[] successCalled = new boolean[] { false };
		// A fail inside a callback throws on the worker thread, not the test thread, so an
		// unexpected outcome shows up as the latch never reaching zero and await returning false.
		final CountDownLatch latch = new CountDownLatch(1);
		getService().registerCallback(new FriendFeedLoginServiceCallback() {
			public void loginSuccessful(FriendFeedUserSession userSession) {
				// Removing itself is allowed mid-notification because the service keeps callbacks
				// in a copy-on-write list.
				getService().unregisterCallback(this);
				successCalled[0] = true;
				latch.countDown();
			}
			
			public void loginFailed() {
				getService().unregisterCallback(this);
				fail();
			}

			public void loginCancelled() {
				getService().unregisterCallback(this);
				fail();
			}
		});

		getService().login(new FriendFeedClientSuccess(), new Credentials("username", "password"));

		final boolean awaitSuccessful = latch.await(5, TimeUnit.SECONDS);
		assertTrue(awaitSuccessful);
		assertTrue(successCalled[0]);
		
		// The stub returned a non-null nickname and key, so the session rebuilt from preferences
		// is expected to be enabled.
		FriendFeedUserSession moodysSession = FriendFeedClient.createFriendFeedUserSession(TestUtils
				.getPreferences(getSystemContext()));
		assertTrue(moodysSession.isEnabled());
	}

	public void testLoginToFriendFeedFailed() throws Exception {
		// Clearing any stored session first means the later isEnabled check shows that the failed
		// login saved nothing.
		FriendFeedClient.deleteFriendFeedUserSession(TestUtils.getPreferences(getSystemContext()));
		
		startService(new Intent(Intent.ACTION_MAIN));

		final boolean[] failedCalled = new boolean[] { false };
		final CountDownLatch latch = new CountDownLatch(1);
		getService().registerCallback(new FriendFeedLoginServiceCallback() {
			public void loginSuccessful(FriendFeedUserSession userSession) {
				getService().unregisterCallback(this);
				fail();
			}
			
			public void loginFailed() {
				getService().unregisterCallback(this);
				failedCalled[0] = true;
				latch.countDown();
			}

			public void loginCancelled() {
				getService().unregisterCallback(this);
				fail();
			}
		});

		getService().login(new FriendFeedClientFailure(), new Credentials("username", "password"));

		final boolean awaitSuccessful = latch.await(5, TimeUnit.SECONDS);
		assertTrue(awaitSuccessful);
		assertTrue(failedCalled[0]);
		
		FriendFeedUserSession moodysSession = FriendFeedClient.createFriendFeedUserSession(TestUtils
				.getPreferences(getSystemContext()));
		// The stub throws before saveFriendFeedUserSession is reached, so no session is stored.
		assertFalse(moodysSession.isEnabled());
	}

	public void testLoginToFriendFeedCancelled() throws Exception {
		startService(new Intent(Intent.ACTION_MAIN));

		final boolean[] cancelCalled = new boolean[] { false };
		final CountDownLatch latch = new CountDownLatch(1);
		getService().registerCallback(new FriendFeedLoginServiceCallback() {
			public void loginSuccessful(FriendFeedUserSession userSession) {
				getService().unregisterCallback(this);
				fail();
			}
			
			public void loginFailed() {
				getService().unregisterCallback(this);
				fail();
			}

			public void loginCancelled() {
				getService().unregisterCallback(this);
				cancelCalled[0] = true;
				latch.countDown();
			}
		});
		
		FriendFeedClient friendFeedClient = new FriendFeedClient();
		// cancelRequest runs before login, so the request is expected to end in
		// RequestCancelledException and reach loginCancelled.
		friendFeedClient.cancelRequest();
		getService().login(friendFeedClient, new Credentials(String.valueOf(System.currentTimeMillis()), String.valueOf(System.currentTimeMillis())));

		final boolean awaitSuccessful = latch.await(15, TimeUnit.SECONDS);
		assertTrue(awaitSuccessful);
		assertTrue(cancelCalled[0]);
	}
}
