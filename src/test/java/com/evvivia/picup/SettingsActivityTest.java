/*
 * Launches SettingsActivity under instrumentation and checks only that getActivity returns a
 * non-null activity.
 */
package com.evvivia.picup;

import android.test.ActivityInstrumentationTestCase2;

public class SettingsActivityTest extends ActivityInstrumentationTestCase2<SettingsActivity> {

	public SettingsActivityTest() {
		super(SettingsActivity.class.getPackage().getName(), SettingsActivity.class);
	}

	public void testPrecondition() throws Exception {
		assertNotNull(this.getActivity());
	}
}
