/*
 * Drives a launched UploadActivity through the instrumentation. Each test snapshots the
 * preferences, then rewrites them so that only enable_comment=false and a stored FriendFeed
 * session remain. It stores a test image and starts the activity with that image's URI as
 * EXTRA_STREAM. The tests then check the done notification, the expandable log view, the accounts
 * menu and the comment dialog. tearDown restores the snapshot and removes the image.
 */
package com.evvivia.picup;

import android.app.Instrumentation.ActivityMonitor;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.test.ActivityInstrumentationTestCase2;
import android.test.TouchUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvivia.picup.friendfeed.FriendFeedClient;
import com.evvivia.picup.friendfeed.FriendFeedUserSession;
import com.evvivia.picup.testutils.TestUtils;

import java.util.Collections;
import java.util.Map;

public class UploadActivityInstrumentationTest extends ActivityInstrumentationTestCase2<UploadActivity> {

    private String testImageUrl;
    private Map<String, ?> oldPrefs;

    public UploadActivityInstrumentationTest() {
        super(UploadActivity.class.getPackage().getName(), UploadActivity.class);
    }

    @Override
    protected void setUp() throws Exception {
        // Snapshot taken before any change, so tearDown can put every original preference back.
        oldPrefs = TestUtils.getPreferences(getInstrumentation()).getAll();
        TestUtils.disableAllAccounts(getInstrumentation());
        // Replaces the whole preference set, so only enable_comment=false survives before the
        // FriendFeed session is saved.
        TestUtils.replaceAllPreferences(getInstrumentation(), Collections.singletonMap("enable_comment", (Object) Boolean.FALSE));
        FriendFeedClient.saveFriendFeedUserSession(TestUtils.getPreferences(getInstrumentation()), new FriendFeedUserSession("test", "test"));

        testImageUrl = TestUtils.storeTestImage(getInstrumentation().getTargetContext());

        Bundle extras = new Bundle();
        extras.putParcelable(Intent.EXTRA_STREAM, Uri.parse(testImageUrl));
        // Touch mode is turned off before launch so the activity starts in non-touch mode.
        getInstrumentation().setInTouchMode(false);
        setActivity(launchActivity(UploadActivity.class.getPackage().getName(), UploadActivity.class, extras));
    }

    @Override
    protected void tearDown() throws Exception {
        // restore original account settings
        TestUtils.replaceAllPreferences(getInstrumentation(), oldPrefs);
        // The count is asserted only after super.tearDown, so the activity is still shut down when
        // exactly one image was not deleted.
        int deletedImages = TestUtils.deleteTestImage(getInstrumentation().getTargetContext(), testImageUrl);
        super.tearDown();
        assertEquals(1, deletedImages);
    }

    public void testStartCameraWhenTapped() throws Exception {
        TextView doneNotification = (TextView) getActivity().findViewById(R.id.upload_done_notification);

        // wait for the done notification to become visible
        int retries = 0;
        // Polls at most 40 times at 200 ms, about 8 seconds, for the upload run to end and show
        // the notification.
        while (doneNotification.getVisibility() != View.VISIBLE && retries++ < 40) {
            Thread.sleep(200L);
        }
        assertEquals(View.VISIBLE, doneNotification.getVisibility());

        // state our expectations
        ActivityMonitor monitor = new ActivityMonitor(new IntentFilter(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), null, true);

        // prepare to handle the start intent
        getInstrumentation().addMonitor(monitor);

        // do it
        TouchUtils.clickView(this, doneNotification);

        // wait for the monitor to process the intent
        getInstrumentation().waitForMonitorWithTimeout(monitor, 4000);

        // Removed before the assertion so a failed check leaves no monitor behind for later tests.
        getInstrumentation().removeMonitor(monitor);
        // assert outcome
        assertEquals(1, monitor.getHits());
    }
    
    public void testClickOnLogViewToExpandIt() throws Exception {
        SizeChangedReportingTextView uploadProgress = (SizeChangedReportingTextView) getActivity().findViewById(R.id.upload_progress);
        // The log view starts collapsed at three lines; one click must expand it to 13 to 200
        // lines.
        assertEquals(3, uploadProgress.lines);

        // click on the log view
        TouchUtils.clickView(this, uploadProgress);

        assertEquals(200, uploadProgress.maxLines);
        assertEquals(13, uploadProgress.minLines);
    }
    
    public void testScrollToBottomWhenExpandingLogView() throws Exception {
        final SizeChangedReportingTextView uploadProgress = (SizeChangedReportingTextView) getActivity().findViewById(R.id.upload_progress);
        // Text is appended on the UI thread because views may only be changed there.
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                for (int i = 0; i < 100; i++) {
                    uploadProgress.append("testtest\n");
                }
            }
        });
        // Waits until the appended text is processed so the click acts on the full content height.
        getInstrumentation().waitForIdleSync();

        // click on the log view
        TouchUtils.clickView(this, uploadProgress);
        ScrollView scrollArea = (ScrollView) getActivity().findViewById(R.id.upload_progress_scrollarea);
        // Scrolled fully to the bottom means the offset equals the content height minus the
        // visible height.
        assertEquals(uploadProgress.getHeight() - scrollArea.getHeight(), scrollArea.getScrollY());
    }

    /**
     * Selects the accounts menu item synchronously and expects exactly one blocked start of
     * AccountsActivity.
     */
    public void testSelectAccountsMenuOption() throws Exception {
        // state our expectations
        ActivityMonitor monitor = new ActivityMonitor(AccountsActivity.class.getName(), null, true);

        // prepare to handle the start intent
        getInstrumentation().addMonitor(monitor);

        // do it
        getInstrumentation().invokeMenuActionSync(getActivity(), R.id.accounts_on_upload, 0);

        // wait for the monitor to process the intent
        getInstrumentation().waitForMonitorWithTimeout(monitor, 4000);

        getInstrumentation().removeMonitor(monitor);
        // assert outcome
        assertEquals(1, monitor.getHits());
    }

    public void testPictureCommentDialogNotShown() throws Exception {
        // With enable_comment false in setUp, the activity must never create the comment dialog.
        assertNull(((UploadActivity) getActivity()).askPictureCommentDialog);
    }
}
