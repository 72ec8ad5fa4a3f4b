/*
 * Tests the upload service through UploadImageServiceImplMock. It checks which uploaders are
 * created and started from the saved account sessions, that cancelling reaches every started
 * uploader, how the succeeded, failed and cancelled counters map to finish state and result codes,
 * and which progress values are reported. Each test writes sessions into shared preferences. setUp
 * snapshots the preferences and disables all accounts, and tearDown restores the snapshot so no
 * test leaks state into the next.
 */
package com.evvivia.picup;

import android.content.SharedPreferences;
import android.test.AndroidTestCase;

import com.evvivia.picup.facebook.FacebookClient;
import com.evvivia.picup.facebook.FacebookImageUploader;
import com.evvivia.picup.facebook.FacebookLoginService;
import com.evvivia.picup.facebook.FacebookLoginServiceCallback;
import com.evvivia.picup.facebook.FacebookUserSession;
import com.evvivia.picup.friendfeed.FriendFeedClient;
import com.evvivia.picup.friendfeed.FriendFeedImageUploader;
import com.evvivia.picup.friendfeed.FriendFeedUserSession;
import com.evvivia.picup.testutils.TestUtils;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UploadImageServiceImplTest extends AndroidTestCase {

	boolean facebookLoginServiceLoginCalled;
	private SharedPreferences prefs;
	private Map<String, ?> oldPrefs;
	private UploadImageServiceImplMock service;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		prefs = TestUtils.getPreferences(getContext());
		// The snapshot is taken before any test changes the preferences, so tearDown can put them
		// back.
		oldPrefs = prefs.getAll();
		// A no-op logger, because most tests inspect the mock's flags rather than logged output.
		service = new UploadImageServiceImplMock(prefs, new UploadStatusLogger(){
			@Override public void logStatus(int msgId) { }
			@Override public void logProgress(int percentage) { }
		});
		TestUtils.disableAllAccounts(getContext());
	}
	
	@Override
	protected void tearDown() throws Exception {
		TestUtils.replaceAllPreferences(getContext(), oldPrefs);
		super.tearDown();
	}
	
	private UploadImageServiceImplMock getService() {
		return service;
	}
	
	public void testAddOnlyEnabledImageUploader() throws Exception {
		// given
		FacebookClient.saveFacebookUserSession(prefs, "session", "secret", System.currentTimeMillis() + 60 * 1000);
		// The FriendFeed session is deleted so only the Facebook account, whose session expiry
		// lies one minute ahead, is set up.
		FriendFeedClient.deleteFriendFeedUserSession(prefs);
		
		// when
		getService().setPictureComment(null);
		getService().upload(null, null);
		
		// then
		assertEquals(1, getService().uploaders.size());
		// The created uploader is expected to be a direct subclass of FacebookImageUploader, so
		// its superclass is compared rather than its own class.
		assertEquals(FacebookImageUploader.class, getService().uploaders.get(0).getClass().getSuperclass());
	}
	
	public void test2ImageUploadersStarted() throws Exception {
		// given
		FacebookClient.saveFacebookUserSession(prefs, "session", "secret", System.currentTimeMillis() + 60 * 1000);
		FriendFeedClient.saveFriendFeedUserSession(prefs, new FriendFeedUserSession("nick", "remote"));
		
		// when
		getService().setPictureComment(null);
		getService().upload(null, null);
		
		// then
		assertTrue(getService().facebookUploadCalled);
		assertTrue(getService().friendFeedUploadCalled);
	}
	
	/**
	 * A Facebook session saved with a null session key is expected to be skipped, while the
	 * FriendFeed uploader still starts.
	 */
	public void testStartOnlyActiveImageUploader() throws Exception {
		// given
		FacebookClient.saveFacebookUserSession(prefs, null, "secret", System.currentTimeMillis() + 60 * 1000);
		FriendFeedClient.saveFriendFeedUserSession(prefs, new FriendFeedUserSession("nick", "remote"));
		
		// when
		getService().setPictureComment(null);
		getService().upload(null, null);
		
		// then
		assertFalse(getService().facebookUploadCalled);
		assertTrue(getService().friendFeedUploadCalled);
	}

	public void testStopUploadWhenCancelled() throws Exception {
		// given
		FacebookClient.saveFacebookUserSession(prefs, "session", "secret", System.currentTimeMillis() + 10 * 1000);
		FriendFeedClient.saveFriendFeedUserSession(prefs, new FriendFeedUserSession("nick", "remote"));
		getService().setPictureComment(null);
		getService().upload(null, null);
		
		// when
		getService().cancelUpload();
		
		// then
		assertTrue(getService().facebookCancelCalled);
		assertTrue(getService().friendFeedCancelCalled);
	}
	
	/**
	 * These tests set the counters directly; an upload is finished once succeeded plus failed
	 * equals the uploader count (2 + 0), and 0 + 1 of 2 is not.
	 */
	public void testAreUploadersFinishedIfAllAreSuccesful() {
		// given
		getService().uploaders.add(new FriendFeedImageUploader(null, null));
		getService().uploaders.add(new FriendFeedImageUploader(null, null));
		getService().succeededUploaders = 2;
		
		// then
		assertTrue(getService().areUploadersFinished());
	}
	
	/**
	 * One failure out of two uploaders: 0 + 1 is less than 2, so the upload must not count as
	 * finished.
	 */
	public void testAreUploadersFinishedIfNotFinished() {
		// given
		getService().uploaders.add(new FriendFeedImageUploader(null, null));
		getService().uploaders.add(new FriendFeedImageUploader(null, null));
		getService().succeededUploaders = 0;
		getService().failedUploaders = 1;
		
		// then
		assertFalse(getService().areUploadersFinished());
	}
	
	/**
	 * Result code 200 is expected when every uploader succeeded.
	 */
	public void testGetUploadResultCodeIfAllSuccesful() {
		// given
		getService().uploaders.add(new FriendFeedImageUploader(null, null));
		getService().uploaders.add(new FriendFeedImageUploader(null, null));
		getService().succeededUploaders = 2;
		
		// then
		assertEquals(200, getService().getUploadResultCode());
	}
	
	/**
	 * One success and one failure are expected to yield 201.
	 */
	public void testGetUploadResultCodeIfSomeSuccesful() {
		// given
		getService().uploaders.add(new FriendFeedImageUploader(null, null));
		getService().uploaders.add(new FriendFeedImageUploader(null, null));
		getService().succeededUploaders = 1;
		getService().failedUploaders = 1;
		
		// then
		assertEquals(201, getService().getUploadResultCode());
	}
	
	/**
	 * A failure yields 201 even before every uploader has reported.
	 */
	public void testGetUploadResultCodeIfNotFinished() {
		// given
		getService().uploaders.add(new FriendFeedImageUploader(null, null));
		getService().uploaders.add(new FriendFeedImageUploader(null, null));
		getService().succeededUploaders = 0;
		getService().failedUploaders = 1;
		
		assertEquals(201, getService().getUploadResultCode());
	}
	
	/**
	 * A cancellation alongside a success yields 202, distinct from the failure code.
	 */
	public void testGetUploadResultCodeIfOneSuccessOneCancelled() {
		// given
		getService().uploaders.add(new FriendFeedImageUploader(null, null));
		getService().uploaders.add(new FriendFeedImageUploader(null, null));
		getService().succeededUploaders = 1;
		getService().cancelledUploaders = 1;
		
		assertEquals(202, getService().getUploadResultCode());
	}
	
	/**
	 * With no enabled accounts, the result is expected to arrive through the callback as 203.
	 */
	public void testUploadWhenNoAccountsEnabled() throws Exception {
		// given
		TestUtils.disableAllAccounts(getContext());
		// The array lets the anonymous callback hand the code back to the test thread, and the
		// latch signals that it was delivered.
		final int[] result = new int[1];
		final CountDownLatch latch = new CountDownLatch(1);
		UploadDoneCallback uploadDoneCallback = new UploadDoneCallback(){
			@Override
			public void uploadDone(int resultCode) {
				result[0] = resultCode;
				latch.countDown();
			}};
		
		// when
		getService().setPictureComment(null);
		getService().upload(null, uploadDoneCallback);
		// Waits at most five seconds; if the callback never runs, result[0] stays 0 and the
		// assertion fails instead of the test hanging.
		latch.await(5, TimeUnit.SECONDS);
		
		// then
		assertEquals(203, result[0]);
	}
	
	/**
	 * Two enabled accounts are expected to produce two progress reports, 50 then 100, which the
	 * logger appends to buf in order.
	 */
	public void testLogProgressWhileUploading() throws Exception {
		// given
		FriendFeedClient.saveFriendFeedUserSession(prefs, new FriendFeedUserSession("test", "test"));
		FacebookClient.saveFacebookUserSession(prefs, "test", "test", System.currentTimeMillis()+ 10000);
		final StringBuffer buf = new StringBuffer();
		UploadStatusLogger logger = new UploadStatusLogger() {
			@Override
			public void logStatus(int msgId) {
			}
			@Override
			public void logProgress(int percentage) {
				buf.append("progress=" + percentage + ";");
			}
		};
		
		// A separate service is built so that this test's recording logger is used instead of the
		// no-op one from setUp.
		UploadImageServiceImplMock service = new UploadImageServiceImplMock(prefs, logger);
		
		// when
		service.setPictureComment(null);
		service.upload(null, null);
		
		// then
		assertEquals("progress=50;progress=100;", buf.toString());
	}
	
	/**
	 * Stands in for the Facebook login flow: login records the call in the outer test's flag and
	 * at once reports success with a session expiring ten seconds ahead. registerCallback must be
	 * called first, or login throws NullPointerException on the null callback.
	 */
	class FacebookLoginServiceMock extends FacebookLoginService {
		FacebookLoginServiceCallback callback;
		@Override
		public void registerCallback(FacebookLoginServiceCallback callback) {
			this.callback = callback;
		}
		@Override
		public void login(FacebookClient facebook, Credentials credentials) {
			facebookLoginServiceLoginCalled = true;
			callback.loginSuccessful(new FacebookUserSession("testsessionKey", "testSecret", System.currentTimeMillis() + 10000));
		}
	}
	
	/**
	 * Collects status message ids as digits concatenated with no separator, so ids 12 and 3 read
	 * as 123; progress reports are ignored.
	 */
	class DebugUploadStatusLogger implements UploadStatusLogger {

		StringBuilder output = new StringBuilder();
		
		@Override
		public void logStatus(int msgId) {
			output.append(msgId);
		}
		
		public String getOutput() {
			return output.toString();
		}
		
		@Override
		public void logProgress(int percentage) {
		}
		
	}
	
}
