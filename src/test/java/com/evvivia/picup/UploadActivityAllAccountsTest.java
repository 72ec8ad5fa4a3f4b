/*
 * Stores sessions for Facebook, FriendFeed, Twitpic and Flickr in the target app's default
 * preferences, then launches UploadActivity with an image in EXTRA_STREAM, the way a share from
 * another app would. It waits for the activity's resize-and-upload thread and checks the finish
 * notification. It also checks that the upload directory gained exactly one file per service. The
 * sessions come from real login calls through each client class, so those services must answer
 * while the test runs.
 */
package com.evvivia.picup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.test.ActivityInstrumentationTestCase2;
import android.widget.TextView;

import com.evvivia.picup.facebook.FacebookClient;
import com.evvivia.picup.facebook.FacebookUserSession;
import com.evvivia.picup.flickr.FlickrClient;
import com.evvivia.picup.friendfeed.FriendFeedClient;
import com.evvivia.picup.testutils.TestUtils;
import com.evvivia.picup.twitpic.TwitpicClient;

import java.io.File;
import java.util.Collections;

/** Shares an image with all four accounts logged in; each service (its stand-in) receives it. */
public class UploadActivityAllAccountsTest extends ActivityInstrumentationTestCase2<UploadActivity> {

    public UploadActivityAllAccountsTest() {
        super("com.evvivia.picup", UploadActivity.class);
    }

    public void testUploadToAllAccounts() throws Exception {
        // Clearing every preference has to come first, because the sessions saved below would
        // otherwise be wiped; only enable_comment (false) survives the clear.
        TestUtils.replaceAllPreferences(getInstrumentation(), Collections.singletonMap("enable_comment", false));
        SharedPreferences prefs = TestUtils.getPreferences(getInstrumentation());
        // Credentials takes the e-mail and password in one string separated by a newline; the
        // Twitpic preference below uses the same layout.
        FacebookUserSession session = new FacebookClient().login(new Credentials("tester@mail.example\nPASSWORD_PLACEHOLDER"));
        FacebookClient.saveFacebookUserSession(prefs, session.getSessionKey(), session.getSecret(), 0);
        FriendFeedClient.saveFriendFeedUserSession(prefs, new FriendFeedClient().loginRequest("sampleuser", "PASSWORD_PLACEHOLDER"));
        TestUtils.writePreferenceString(getInstrumentation(), "twitpic", "sampleuser\nPASSWORD_PLACEHOLDER");
        TwitpicClient.setTwitpicLoggedInStatus(prefs, true);
        FlickrClient.saveToken(prefs, new FlickrClient().login("123-456-789"));
        FlickrClient.setLoggedInStatus(prefs, true);
        File uploads = new File("target/stubs/uploads");
        // File.list() gives null for a missing directory, so target/stubs/uploads must exist
        // before the test starts.
        int uploaded = uploads.list().length;

        Bundle extras = new Bundle();
        extras.putParcelable(Intent.EXTRA_STREAM, Uri.parse(TestUtils.storeTestImage(getInstrumentation().getTargetContext())));
        setActivity(launchActivity("com.evvivia.picup", UploadActivity.class, extras));
        // Joining the worker thread first means every upload has finished; waitForIdleSync then
        // lets the UI updates it posted run before the view is read.
        getActivity().imageResizeUploadThread.join();
        getInstrumentation().waitForIdleSync();

        TextView result = (TextView) getActivity().findViewById(R.id.upload_done_notification);
        assertEquals(getActivity().getText(R.string.upload_finished_ok), result.getText());
        // Four is one saved file per service, counted against the number taken before the launch.
        assertEquals(uploaded + 4, uploads.list().length);
    }
}
