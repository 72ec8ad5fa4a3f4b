/*
 * Uploads one image to Twitpic with the username and password held in the given Credentials,
 * sending the description as the message. It reports success, failed or cancelled to the inherited
 * callback.
 */
package com.evvivia.picup.twitpic;

import com.evvivia.picup.Credentials;
import com.evvivia.picup.ImageUploader;
import com.evvivia.picup.R;
import com.evvivia.picup.RequestCancelledException;
import com.evvivia.picup.utils.LogUtils;

import java.io.IOException;

/**
 * Uploads the image to Twitpic with the stored credentials.
 */
public class TwitpicImageUploader extends ImageUploader {
    private final Credentials credentials;
    /**
     * Package-private and non-final so that tests can replace it with a stub.
     */
    TwitpicClient twitpicClient;

    public TwitpicImageUploader(Credentials credentials, ImageUploaderFinished callback) {
        super(callback);
        this.credentials = credentials;
        this.twitpicClient = new TwitpicClient();
    }

    @Override
    public void upload(byte[] image, String description) {
        try {
            logStatus(R.string.uploading_twitpic);
            // The username and password go as form fields of the multipart request, not as an HTTP
            // auth header.
            twitpicClient.uploadImage(image, description, credentials.getUsername(),
                    credentials.getPassword());
            callback.success();
        } catch (IOException e) {
            LogUtils.logError("Upload to Twitpic failed", e);
            callback.failed();
        } catch (RequestCancelledException e) {
            LogUtils.logError("Upload to Twitpic cancelled", e);
            callback.cancelled();
        }
    }

    @Override
    public void cancel() {
        // Cancellation lasts for this client: later uploads throw RequestCancelledException and
        // report cancelled.
        twitpicClient.cancelRequest();
    }
}
