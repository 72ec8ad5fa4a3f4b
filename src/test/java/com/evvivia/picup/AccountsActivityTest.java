package com.evvivia.picup;

import android.content.Intent;
import android.test.ActivityUnitTestCase;

/**
 * Starts AccountsActivity in isolation. It gets no saved state and no last non-configuration
 * instance.
 */
public class AccountsActivityTest extends ActivityUnitTestCase<AccountsActivity> {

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
}
