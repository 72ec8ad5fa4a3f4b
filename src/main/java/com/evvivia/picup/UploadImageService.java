/*
 * Contract for uploading image bytes, cancelling, and supplying the picture comment.
 */
package com.evvivia.picup;

public interface UploadImageService {

    void upload(byte[] imageData, UploadDoneCallback uploadDoneCallback);

    void cancelUpload();

    void setPictureComment(String pictureComment);
}
