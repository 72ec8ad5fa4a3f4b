/*
 * Subclass of UploadImageServiceImpl whose Facebook and FriendFeed factories return uploaders that
 * only record upload and cancel calls in flags. These uploaders never report back through a
 * finished handler. Twitpic and Flickr still come from the real factories.
 */
package com.evvivia.picup;

import android.content.SharedPreferences;

import com.evvivia.picup.facebook.FacebookImageUploader;
import com.evvivia.picup.friendfeed.FriendFeedImageUploader;

public class UploadImageServiceImplMock extends UploadImageServiceImpl {

    boolean facebookCancelCalled;
    boolean friendFeedCancelCalled;
    boolean facebookUploadCalled;
    boolean friendFeedUploadCalled;

    public UploadImageServiceImplMock(SharedPreferences preferences, UploadStatusLogger uploadStatusLogger) {
        super(preferences, uploadStatusLogger);
    }

    @Override
    protected FacebookImageUploader createFacebookUploader() {
        // The null constructor arguments are never used, because upload and cancel are overridden
        // and only set flags.
        return new FacebookImageUploader(null, null, null, null) {

            public void upload(byte[] imageData, String pictureComment) {
                facebookUploadCalled = true;
            }

            public void cancel() {
                facebookCancelCalled = true;
            }
        };
    }

    @Override
    protected FriendFeedImageUploader createFriendFeedUploader() {
        // Like the Facebook stub, this uploader only flips a flag and never reaches a finished
        // handler.
        return new FriendFeedImageUploader(null, null) {

            public void upload(byte[] imageData, String pictureComment) {
                friendFeedUploadCalled = true;
            }

            public void cancel() {
                friendFeedCancelCalled = true;
            }
        };
    }
}
