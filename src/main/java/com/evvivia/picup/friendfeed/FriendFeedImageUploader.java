/*
 * Wraps FriendFeedClient behind the ImageUploader contract. upload sends the image with the
 * session's nickname and remote key, then reports through the callback: success() when the client
 * returns, failed() on authentication or I/O errors, cancelled() on a RequestCancelledException.
 * cancel forwards to the client's cancelRequest, which can abort an upload running on another
 * thread.
 */
package com.evvivia.picup.friendfeed;

import com.evvivia.picup.ImageUploader;
import com.evvivia.picup.R;
import com.evvivia.picup.RequestCancelledException;
import com.evvivia.picup.utils.LogUtils;

import java.io.IOException;

import org.apache.http.auth.AuthenticationException;

public class FriendFeedImageUploader extends ImageUploader {
    private final FriendFeedUserSession userSession;
    /**
     * Package-private and non-final, so code in the same package, such as the tests, can swap in a
     * stub client.
     */
    FriendFeedClient friendFeedClient;
    
    public FriendFeedImageUploader(FriendFeedUserSession userSession, ImageUploaderFinished callback) {
        super(callback);
        this.userSession = userSession;
        this.friendFeedClient = new FriendFeedClient();
    }

    @Override
    public void upload(byte[] image, String title) {
        try {
            logStatus(R.string.uploading_friendfeed);
            // A null title is replaced with a fixed caption before it goes into the multipart
            // body.
            if (title == null) {
                title = "Picture from PicUP";
            }
            friendFeedClient.uploadImage(image, title, userSession.getNickname(), userSession.getRemoteKey());
            callback.success();
        } catch (AuthenticationException e) {
            LogUtils.logError("Login to friendfeed failed", e);
            callback.failed();
        } catch (IOException e) {
            LogUtils.logError("Upload to friendfeed failed", e);
            callback.failed();
        } catch (RequestCancelledException e) {
            LogUtils.logError("Upload to friendfeed cancelled", e);
            callback.cancelled();
        }
    }

    @Override
    public void cancel() {
        friendFeedClient.cancelRequest();
    }

}
