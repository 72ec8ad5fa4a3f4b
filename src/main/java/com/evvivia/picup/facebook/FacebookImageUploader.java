/*
 * Uploads one image to Facebook through FacebookClient in the session given at construction. It
 * reports the outcome to the inherited callback as success, cancelled or failed.
 */
package com.evvivia.picup.facebook;

import android.content.SharedPreferences;

import com.evvivia.picup.Credentials;
import com.evvivia.picup.ImageUploader;
import com.evvivia.picup.R;
import com.evvivia.picup.RequestCancelledException;
import com.evvivia.picup.utils.LogUtils;

/**
 * Uploads the image to the user's Facebook photos in the stored session.
 */
public class FacebookImageUploader extends ImageUploader {
    /**
     * The session's key and secret sign the upload; it is passed on as given, with no expiry check
     * here.
     */
    private final FacebookUserSession userSession;
    /**
     * Package-private and non-final so that tests can replace it with a stub.
     */
    FacebookClient facebookClient;

    public FacebookImageUploader(SharedPreferences preferences, Credentials credentials,
            FacebookUserSession userSession, ImageUploaderFinished callback) {
        super(callback);
        this.userSession = userSession;
        this.facebookClient = new FacebookClient();
    }

    @Override
    public void upload(byte[] image, String description) {
        try {
            logStatus(R.string.uploading_facebook);
            facebookClient.uploadImage(image, description, userSession);
            callback.success();
        } catch (RequestCancelledException e) {
            LogUtils.logError("Upload to Facebook cancelled", e);
            callback.cancelled();
        } catch (Exception e) {
            LogUtils.logError("Upload to Facebook failed", e);
            callback.failed();
        }
    }

    @Override
    public void cancel() {
        // The client's cancelled flag stays set, so every later upload through this uploader also
        // ends as cancelled.
        facebookClient.cancelRequest();
    }
}
