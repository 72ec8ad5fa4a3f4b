/*
 * Unit-tests UploadActivity in isolation under ActivityUnitTestCase. A test image is stored and
 * its URI is put into an ACTION_MAIN intent as EXTRA_STREAM. The test checks that the activity
 * takes that URI as its image source.
 */
package com.evvivia.picup;

import android.content.Intent;
import android.net.Uri;
import android.test.ActivityUnitTestCase;

import com.evvivia.picup.facebook.FacebookLoginService;
import com.evvivia.picup.testutils.TestUtils;

import java.util.Collections;
import java.util.Map;

public class UploadActivityTest extends ActivityUnitTestCase<UploadActivity> {

    private Intent intent;
    private String testImageUrl;
    private Map<String, ?> oldPrefs;

    public UploadActivityTest() {
        super(UploadActivity.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        intent = new Intent(Intent.ACTION_MAIN);
        testImageUrl = TestUtils.storeTestImage(getInstrumentation().getTargetContext());
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(testImageUrl));
        oldPrefs = TestUtils.getPreferences(getInstrumentation()).getAll();
    }

    @Override
    protected void tearDown() throws Exception {
        // restore original account settings
        TestUtils.replaceAllPreferences(getInstrumentation(), oldPrefs);
        int deletedImages = TestUtils.deleteTestImage(getInstrumentation().getTargetContext(), testImageUrl);
        super.tearDown();
        assertEquals(1, deletedImages);
    }

    public void testImageUriParsedFromIntent() throws Exception {
        TestUtils.disableAllAccounts(getInstrumentation());
        // All accounts are disabled and comments turned off, so the activity's worker thread ends
        // at once, without waiting for a comment.
        TestUtils.replaceAllPreferences(getInstrumentation(), Collections.singletonMap("enable_comment", (Object) Boolean.FALSE));
        // A stub application whose getFacebookLoginService returns null stands in for the real one
        // before startActivity runs.
        setApplication(new PicupApplication() {
            public FacebookLoginService getFacebookLoginService() {
                return null;
            }
        });
        startActivity(intent, null, null);
        // Joins the worker thread before reading uriImage, so parsing has finished when the
        // assertion runs.
        getActivity().imageResizeUploadThread.join();
        assertEquals(testImageUrl, getActivity().uriImage.uri.toString());
    }
}
