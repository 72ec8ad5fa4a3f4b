/*
 * Launches UploadActivity on a stored test image with picture comments turned on and checks that
 * the comment dialog is showing. setUp saves the current preferences, replaces them and stores the
 * image. tearDown restores the preferences and deletes the image.
 */
package com.evvivia.picup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.test.ActivityInstrumentationTestCase2;

import com.evvivia.picup.friendfeed.FriendFeedClient;
import com.evvivia.picup.friendfeed.FriendFeedUserSession;
import com.evvivia.picup.testutils.TestUtils;

import java.util.Collections;
import java.util.Map;

public class UploadActivityCommentsEnabledTest extends
        ActivityInstrumentationTestCase2<UploadActivity> {

    private String testImageUrl;
    private Map<String, ?> oldPrefs;

    public UploadActivityCommentsEnabledTest() {
        super(UploadActivity.class.getPackage().getName(), UploadActivity.class);
    }

    @Override
    protected void setUp() throws Exception {
        // Saved before any change so tearDown can put every preference back.
        oldPrefs = TestUtils.getPreferences(getInstrumentation()).getAll();
        TestUtils.disableAllAccounts(getInstrumentation());
        // Replaces all preferences with just the comment flag set to true, so the result does not
        // depend on the device's own settings.
        TestUtils.replaceAllPreferences(getInstrumentation(),
                Collections.singletonMap(SettingsActivity.ENABLE_PICTURE_COMMENT, Boolean.TRUE));

        FriendFeedClient.saveFriendFeedUserSession(TestUtils.getPreferences(getInstrumentation()),
                new FriendFeedUserSession("test", "test"));

        testImageUrl = TestUtils.storeTestImage(getInstrumentation().getTargetContext());
        final Bundle extras = new Bundle();
        extras.putParcelable(Intent.EXTRA_STREAM, Uri.parse(testImageUrl));

        getInstrumentation().setInTouchMode(false);
        // The bundle becomes the launch intent's extras and supplies the EXTRA_STREAM that
        // onCreate requires.
        setActivity(launchActivity(UploadActivity.class.getPackage().getName(), UploadActivity.class, extras));
    }

    @Override
    protected void tearDown() throws Exception {
        TestUtils.replaceAllPreferences(getInstrumentation(), oldPrefs);
        int deletedImages = TestUtils.deleteTestImage(this.getInstrumentation().getTargetContext(), testImageUrl);
        super.tearDown();
        // Runs after super.tearDown so cleanup completes first. Exactly one test image must have
        // been deleted.
        assertEquals(1, deletedImages);
    }

    public void testPictureCommentDialogShown() throws Exception {
        assertNotNull(this.getActivity().askPictureCommentDialog);
        assertTrue(this.getActivity().askPictureCommentDialog.isShowing());
    }
}
