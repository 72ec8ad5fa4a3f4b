/*
 * Tests AccountsActivity in isolation under ActivityUnitTestCase, starting it with a MAIN intent
 * in each test. They check that it starts, that its preference keys resolve, that logging out
 * clears the in-memory sessions, and that cancelling the progress dialog makes a later twitpic
 * login throw.
 */
package com.evvivia.picup;

import android.content.Intent;
import android.test.ActivityUnitTestCase;

import com.evvivia.picup.facebook.FacebookClient;
import com.evvivia.picup.friendfeed.FriendFeedClient;
import com.evvivia.picup.friendfeed.FriendFeedUserSession;
import com.evvivia.picup.testutils.TestUtils;

/**
 * Starts AccountsActivity in isolation. It gets no saved state and no last non-configuration
 * instance.
 */
public class AccountsActivityTest extends ActivityUnitTestCase<AccountsActivity> {

	/**
	 * Rebuilt in setUp before each test, so no test sees another test's intent.
	 */
	private Intent startIntent;

	public AccountsActivityTest() {
		super(AccountsActivity.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		startIntent = new Intent(Intent.ACTION_MAIN);
	}

	public void testPreconditions() throws Exception {

		startActivity(startIntent, null, null);

		assertNotNull(getActivity());

	}

	/**
	 * Checks that the keys resolve once onCreate has inflated R.xml.accounts.
	 */
	public void testPreferencesFound() throws Exception {

		startActivity(startIntent, null, null);

		assertNotNull(((AccountsActivity) getActivity()).findPreference("facebookpref"));
		assertNotNull(((AccountsActivity) getActivity()).findPreference("friendfeed"));

	}

	/**
	 * onResume shows the sessions held in memory, so a logout must clear them too.
	 */
	public void testLogout() throws Exception {
		// Both sessions are saved to preferences before the activity starts, so there are sessions
		// for the logout callbacks to clear.
		FacebookClient.saveFacebookUserSession(TestUtils.getPreferences(getInstrumentation()), "s", "s", 0);
		FriendFeedClient.saveFriendFeedUserSession(TestUtils.getPreferences(getInstrumentation()),
				new FriendFeedUserSession("n", "k"));
		AccountsActivity activity = startActivity(startIntent, null, null);
		activity.facebookLogin.loginCallback.doLogout();
		activity.friendFeedLogin.loginCallback.doLogout();
		assertFalse(activity.facebookUserSession.isEnabled());
		assertFalse(activity.friendFeedUserSession.isEnabled());
	}

	public void testCancelTwitpicLogin() throws Exception {
		final AccountsActivity activity = startActivity(startIntent, null, null);
		// The dialog is shown and cancelled on the main thread because Android dialogs must be
		// touched from the UI thread.
		getInstrumentation().runOnMainSync(new Runnable() {
			public void run() {
				activity.showProgress();
				activity.progressDialog.cancel();
			}
		});
		// The login must throw RequestCancelledException after the cancel; if it returns normally,
		// fail() ends the test as a failure.
		try {
			activity.twitpicClient.login("a", "b");
			fail();
		} catch (RequestCancelledException e) {
			// expected
		}
	}
}
