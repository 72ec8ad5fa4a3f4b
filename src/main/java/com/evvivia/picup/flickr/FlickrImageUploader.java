/*
 * Uploads one image to Flickr with the token read from preferences at upload time. It reports
 * success, cancelled or failed to the inherited callback.
 */
package com.evvivia.picup.flickr;

import android.content.SharedPreferences;

import com.evvivia.picup.ImageUploader;
import com.evvivia.picup.R;
import com.evvivia.picup.RequestCancelledException;
import com.evvivia.picup.utils.LogUtils;

/**
 * Uploads the image to Flickr with the token that the login stored.
 */
public class FlickrImageUploader extends ImageUploader {
    private final SharedPreferences preferences;
    /**
     * Package-private and non-final so that tests can replace it with a stub.
     */
    FlickrClient flickrClient;

    public FlickrImageUploader(SharedPreferences preferences, ImageUploaderFinished callback) {
        super(callback);
        this.preferences = preferences;
        this.flickrClient = new FlickrClient();
    }

    @Override
    public void upload(byte[] image, String description) {
        try {
            logStatus(R.string.uploading_flickr);
            // The token is looked up on every upload, so a token saved by a later login is used
            // without building a new uploader.
            flickrClient.uploadImage(image, description, FlickrClient.getToken(preferences));
            callback.success();
        } catch (RequestCancelledException e) {
            LogUtils.logError("Upload to Flickr cancelled", e);
            callback.cancelled();
        } catch (Exception e) {
            LogUtils.logError("Upload to Flickr failed", e);
            callback.failed();
        }
    }

    @Override
    public void cancel() {
        // After this call, every later upload through this client also ends as cancelled.
        flickrClient.cancelRequest();
    }
}
