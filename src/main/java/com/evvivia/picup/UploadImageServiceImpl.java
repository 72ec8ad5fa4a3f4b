/*
 * Uploads one image to every account that the preferences mark as enabled, then reports one
 * combined result code. upload builds the uploader list and blocks the calling thread until
 * setPictureComment supplies the comment. It then passes the bytes and comment to each uploader in
 * turn while logging progress. Each uploader gets its own inner finished handler; the handlers
 * count successes, failures and cancellations in shared fields. Once that total reaches the list
 * size, they pass getUploadResultCode to the stored UploadDoneCallback. setPictureComment may be
 * called before or after upload starts, but upload only gets past the wait once it has been called
 * or the thread is interrupted.
 */
package com.evvivia.picup;

import android.content.SharedPreferences;

import com.evvivia.picup.facebook.FacebookClient;
import com.evvivia.picup.facebook.FacebookImageUploader;
import com.evvivia.picup.flickr.FlickrClient;
import com.evvivia.picup.flickr.FlickrImageUploader;
import com.evvivia.picup.friendfeed.FriendFeedClient;
import com.evvivia.picup.friendfeed.FriendFeedImageUploader;
import com.evvivia.picup.twitpic.TwitpicClient;
import com.evvivia.picup.twitpic.TwitpicImageUploader;
import com.evvivia.picup.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class UploadImageServiceImpl implements UploadImageService {

    /**
     * Filled by addEnabledUploaders; its size is both the divisor for progress steps and the
     * number of finished reports needed before the done callback fires.
     */
    List<ImageUploader> uploaders = new ArrayList<ImageUploader>();
    UploadStatusLogger uploadStatusLogger;

    private final SharedPreferences preferences;
    /**
     * Count of one, so the first setPictureComment opens it and it stays open for the life of this
     * object; later calls only replace the comment.
     */
    private CountDownLatch pictureCommentLatch = new CountDownLatch(1);
    private String pictureComment;

    UploadDoneCallback uploadDoneCallback;
    /**
     * Incremented by the inner finished handlers; their sum is compared against uploaders.size()
     * to decide when the run is over.
     */
    int succeededUploaders;
    int failedUploaders;
    int cancelledUploaders;

    public UploadImageServiceImpl(SharedPreferences preferences, UploadStatusLogger uploadStatusLogger) {
        this.preferences = preferences;
        this.uploadStatusLogger = uploadStatusLogger;
    }

    /**
     * Stores the callback first because the finished handlers read it, possibly before this method
     * returns.
     */
    @Override
    public void upload(final byte[] imageData, final UploadDoneCallback uploadDoneCallback) {
        this.uploadDoneCallback = uploadDoneCallback;

        addEnabledUploaders();

        // With no enabled account the comment is never awaited and the callback gets NO_ACCOUNTS
        // at once, on the calling thread.
        if (uploaders.size() > 0) {
            LogUtils.logDebug("Waiting for picture comment");
            try {
                // Blocks until setPictureComment is called; if it never is, this thread waits
                // indefinitely.
                pictureCommentLatch.await();
            } catch (InterruptedException e) {
                // An interrupt does not abort: the upload still starts, with whatever comment is
                // set at that moment, possibly null.
                LogUtils.logWarn("Current thread interrupted", e);
            }
            LogUtils.logDebug("Waiting for picture comment done");

            startUpload(imageData);
        } else {
            uploadStatusLogger.logStatus(R.string.upload_no_accounts_enabled);
            uploadDoneCallback.uploadDone(UploadActivity.UPLOAD_RESULT_NO_ACCOUNTS);
        }
    }

    private void startUpload(byte[] imageData) {
        // Integer division, and the list is non-empty here. For 3 uploaders the step is 33, so
        // progress reads 33, 66, 99; for 4 it reads 25, 50, 75, 100.
        int progressIncrementForUploader = 100 / uploaders.size();
        for (int i = 0; i < uploaders.size(); i++) {
            ImageUploader uploader = uploaders.get(i);
            // Progress is logged when each upload call returns; completion is reported separately
            // through that uploader's finished handler.
            uploader.upload(imageData, pictureComment);
            uploadStatusLogger.logProgress((i + 1) * progressIncrementForUploader);
        }
    }

    @Override
    public void cancelUpload() {
        // Each uploader reports the cancellation through its own finished handler, and that
        // handler's counter counts toward completion.
        for (ImageUploader uploader : uploaders) {
            uploader.cancel();
        }
    }

    @Override
    public void setPictureComment(String pictureComment) {
        // The comment is written before countDown, so the thread returning from await sees it;
        // CountDownLatch guarantees that ordering.
        this.pictureComment = pictureComment;
        pictureCommentLatch.countDown();
    }

    /**
     * Appends to the existing list in a fixed order, Facebook, FriendFeed, Twitpic, Flickr, which
     * is also the upload and progress order.
     */
    private void addEnabledUploaders() {
        if (FacebookClient.createFacebookUserSession(preferences).isEnabled()) {
            uploaders.add(createFacebookUploader());
        }
        if (FriendFeedClient.createFriendFeedUserSession(preferences).isEnabled()) {
            uploaders.add(createFriendFeedUploader());
        }
        if (TwitpicClient.isTwitpicEnabled(preferences)) {
            uploaders.add(createTwitpicUploader());
        }
        if (FlickrClient.isEnabled(preferences)) {
            uploaders.add(createFlickrUploader());
        }
    }

    /**
     * Protected factories let a subclass substitute uploaders. Each real uploader gets the shared
     * status logger and its own finished handler, which ties it back to the shared counters.
     */
    protected FacebookImageUploader createFacebookUploader() {
        FacebookImageUploader facebookUploader = new FacebookImageUploader(preferences,
                FacebookClient.createFacebookCredentials(preferences),
                FacebookClient.createFacebookUserSession(preferences),
                new FacebookUploadDone());
        facebookUploader.setStatusLogger(uploadStatusLogger);
        return facebookUploader;
    }

    protected FriendFeedImageUploader createFriendFeedUploader() {
        FriendFeedImageUploader friendFeedUploader = new FriendFeedImageUploader(FriendFeedClient.createFriendFeedUserSession(preferences),
                new FriendFeedUploadDone());
        friendFeedUploader.setStatusLogger(uploadStatusLogger);
        return friendFeedUploader;
    }

    protected TwitpicImageUploader createTwitpicUploader() {
        TwitpicImageUploader twitpicImageUploader = new TwitpicImageUploader(TwitpicClient.createTwitpicCredentials(preferences), new TwitpicUploadDone());
        twitpicImageUploader.setStatusLogger(uploadStatusLogger);
        return twitpicImageUploader;
    }

    protected FlickrImageUploader createFlickrUploader() {
        FlickrImageUploader flickrImageUploader = new FlickrImageUploader(preferences, new FlickrUploadDone());
        flickrImageUploader.setStatusLogger(uploadStatusLogger);
        return flickrImageUploader;
    }

    /**
     * True once every uploader in the list has reported one outcome of any kind.
     */
    boolean areUploadersFinished() {
        int finishedUploaders = succeededUploaders + failedUploaders + cancelledUploaders;
        return finishedUploaders >= uploaders.size();
    }

    // OK: all succeeded, ERROR: failed or unfinished, CANCEL: cancelled
    int getUploadResultCode() {
        int finishedUploaders = succeededUploaders + failedUploaders + cancelledUploaders;
        if (finishedUploaders >= uploaders.size()) {
            // Cancellation wins over failure: 1 cancelled plus 1 failed gives CANCEL.
            if (cancelledUploaders > 0) {
                return UploadActivity.UPLOAD_RESULT_CANCEL;
            } else if (failedUploaders == 0 && cancelledUploaders == 0) {
                return UploadActivity.UPLOAD_RESULT_OK;
            }
        }
        // Also returned when not every uploader has finished. With 2 of 3 succeeded, the result is
        // ERROR.
        return UploadActivity.UPLOAD_RESULT_ERROR;
    }

    /**
     * Every handler below follows the same steps: count the outcome, log a service-specific
     * message, and fire the done callback if that report completed the run.
     */
    class FacebookUploadDone implements ImageUploader.ImageUploaderFinished {

        @Override
        public void failed() {
            failedUploaders++;
            uploadStatusLogger.logStatus(R.string.upload_facebook_failed);
            // With Facebook and Twitpic enabled, a Facebook success gives 1 of 2 and nothing
            // fires. A later Twitpic failure gives 2 of 2, so the callback receives ERROR.
            if (areUploadersFinished()) {
                uploadDoneCallback.uploadDone(getUploadResultCode());
            }
        }

        @Override
        public void cancelled() {
            cancelledUploaders++;
            uploadStatusLogger.logStatus(R.string.upload_facebook_cancelled);
            if (areUploadersFinished()) {
                uploadDoneCallback.uploadDone(getUploadResultCode());
            }
        }

        @Override
        public void success() {
            succeededUploaders++;
            uploadStatusLogger.logStatus(R.string.upload_facebook_done);
            if (areUploadersFinished()) {
                uploadDoneCallback.uploadDone(getUploadResultCode());
            }
        }
    }

    /**
     * Twitpic's handler; it updates the same shared counters as the others.
     */
    class TwitpicUploadDone implements ImageUploader.ImageUploaderFinished {

        @Override
        public void failed() {
            failedUploaders++;
            uploadStatusLogger.logStatus(R.string.upload_twitpic_failed);
            if (areUploadersFinished()) {
                uploadDoneCallback.uploadDone(getUploadResultCode());
            }
        }

        @Override
        public void cancelled() {
            cancelledUploaders++;
            uploadStatusLogger.logStatus(R.string.upload_twitpic_cancelled);
            if (areUploadersFinished()) {
                uploadDoneCallback.uploadDone(getUploadResultCode());
            }
        }

        @Override
        public void success() {
            succeededUploaders++;
            uploadStatusLogger.logStatus(R.string.upload_twitpic_done);
            if (areUploadersFinished()) {
                uploadDoneCallback.uploadDone(getUploadResultCode());
            }
        }
    }

    /**
     * Flickr's handler; it updates the same shared counters as the others.
     */
    class FlickrUploadDone implements ImageUploader.ImageUploaderFinished {

        @Override
        public void failed() {
            failedUploaders++;
            uploadStatusLogger.logStatus(R.string.upload_flickr_failed);
            if (areUploadersFinished()) {
                uploadDoneCallback.uploadDone(getUploadResultCode());
            }
        }

        @Override
        public void cancelled() {
            cancelledUploaders++;
            uploadStatusLogger.logStatus(R.string.upload_flickr_cancelled);
            if (areUploadersFinished()) {
                uploadDoneCallback.uploadDone(getUploadResultCode());
            }
        }

        @Override
        public void success() {
            succeededUploaders++;
            uploadStatusLogger.logStatus(R.string.upload_flickr_done);
            if (areUploadersFinished()) {
                uploadDoneCallback.uploadDone(getUploadResultCode());
            }
        }
    }

    /**
     * FriendFeed's handler; it updates the same shared counters as the others.
     */
    class FriendFeedUploadDone implements ImageUploader.ImageUploaderFinished {

        @Override
        public void failed() {
            failedUploaders++;
            uploadStatusLogger.logStatus(R.string.upload_friendfeed_failed);
            if (areUploadersFinished()) {
                uploadDoneCallback.uploadDone(getUploadResultCode());
            }
        }

        @Override
        public void cancelled() {
            cancelledUploaders++;
            uploadStatusLogger.logStatus(R.string.upload_friendfeed_cancelled);
            if (areUploadersFinished()) {
                uploadDoneCallback.uploadDone(getUploadResultCode());
            }
        }

        @Override
        public void success() {
            succeededUploaders++;
            uploadStatusLogger.logStatus(R.string.upload_friendfeed_done);
            if (areUploadersFinished()) {
                uploadDoneCallback.uploadDone(getUploadResultCode());
            }
        }
    }
}
