/*
 * Starts UploadActivity with a stored test image while every account is disabled, and expects the
 * no-accounts dialog to have been shown. setUp keeps the other preferences and only disables
 * accounts; tearDown restores the snapshot and deletes the image.
 */
package com.evvivia.picup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.test.ActivityInstrumentationTestCase2;

import com.evvivia.picup.testutils.TestUtils;

import java.util.Map;

public class UploadActivityNoAccountsTest extends ActivityInstrumentationTestCase2<UploadActivity> {

    private String testImageUrl;
    private Map<String, ?> oldPrefs;

    public UploadActivityNoAccountsTest() {
        super(UploadActivity.class.getPackage().getName(), UploadActivity.class);
    }

    @Override
    protected void setUp() throws Exception {
        oldPrefs = TestUtils.getPreferences(getInstrumentation()).getAll();
        TestUtils.disableAllAccounts(getInstrumentation());

        testImageUrl = TestUtils.storeTestImage(getInstrumentation().getTargetContext());

        Bundle extras = new Bundle();
        extras.putParcelable(Intent.EXTRA_STREAM, Uri.parse(testImageUrl));
        getInstrumentation().setInTouchMode(false);
        setActivity(launchActivity(UploadActivity.class.getPackage().getName(), UploadActivity.class, extras));
    }

    @Override
    protected void tearDown() throws Exception {
        // restore original account settings
        TestUtils.replaceAllPreferences(getInstrumentation(), oldPrefs);
        int deletedImages = TestUtils.deleteTestImage(getInstrumentation().getTargetContext(), testImageUrl);
        super.tearDown();
        assertEquals(1, deletedImages);
    }

    public void testShowAlertWhenNoAccountsEnabled() throws Exception {
        // Joins the resize-and-upload thread so the no-accounts result has arrived before the
        // dialog is checked.
        getActivity().imageResizeUploadThread.join();
        try {
            // id of the "no accounts enabled" dialog
            getActivity().dismissDialog(101);
        } catch (IllegalArgumentException e) {
            // dismissDialog throws IllegalArgumentException for an id that was never shown via
            // showDialog, so reaching this line means dialog 101 never appeared.
            fail("dialog was not shown");
        }
    }
}
