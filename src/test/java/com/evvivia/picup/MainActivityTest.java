/*
 * Activity tests for MainActivity's tap behaviour. Each test runs against a preferences snapshot
 * that tearDown restores. One test saves a Facebook session so that hasActiveAccounts is true and
 * checks that a tap fires the still-image camera intent. The other disables all accounts and
 * checks that a tap opens AccountsActivity. Both use blocking ActivityMonitors, so the target is
 * intercepted rather than actually started.
 */
package com.evvivia.picup;

import android.app.Instrumentation.ActivityMonitor;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.test.ActivityInstrumentationTestCase2;
import android.test.TouchUtils;
import android.widget.RelativeLayout;

import com.evvivia.picup.facebook.FacebookClient;
import com.evvivia.picup.testutils.TestUtils;

import java.util.Map;

public class MainActivityTest extends ActivityInstrumentationTestCase2<MainActivity> {
    private Map<String, ?> oldPrefs;

    public MainActivityTest() {
        super(MainActivity.class.getPackage().getName(), MainActivity.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        oldPrefs = TestUtils.getPreferences(getInstrumentation()).getAll();
    }
    
    
    @Override
    protected void tearDown() throws Exception {
        TestUtils.replaceAllPreferences(getInstrumentation(), oldPrefs);
        super.tearDown();
    }

    public void testPreconditions() throws Exception {
        assertNotNull(getActivity());
        assertNotNull(getActivity().findViewById(R.id.take_picture));
        assertNotNull(getActivity().findViewById(R.id.logo));
    }

    public void testStartCameraWhenTapped() throws Exception {
        // Expiry is the current time plus 10000 ms, so the session is not expired when the tap is
        // handled.
        FacebookClient.saveFacebookUserSession(TestUtils.getPreferences(getActivity()), "mainactivitysession", "mainactivitysecret", System.currentTimeMillis()+10000);
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.main_layout);

        // The final true makes the monitor block the launch, so no real camera app starts.
        ActivityMonitor cameraApp = new ActivityMonitor(new IntentFilter(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), null, true);
        getInstrumentation().addMonitor(cameraApp);
        TouchUtils.clickView(this, layout);

        // Waits at most 1000 ms; if no match arrives, getHits stays 0 and the assert fails.
        getInstrumentation().waitForMonitorWithTimeout(cameraApp, 1000);
        getInstrumentation().removeMonitor(cameraApp);

        assertEquals(1, cameraApp.getHits());
    }

    public void testGoToAccountListWhenNoAccountsEnabledAndTapped() throws Exception {
        TestUtils.disableAllAccounts(getInstrumentation());

        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.main_layout);
        ActivityMonitor accountsMonitor = new ActivityMonitor(AccountsActivity.class.getName(), null, true);
        getInstrumentation().addMonitor(accountsMonitor);
        TouchUtils.clickView(this, layout);

        // Gives the tap 1 s before the hit count is read.
        Thread.sleep(1000);
        getInstrumentation().removeMonitor(accountsMonitor);
        assertEquals(1, accountsMonitor.getHits());
    }
}
