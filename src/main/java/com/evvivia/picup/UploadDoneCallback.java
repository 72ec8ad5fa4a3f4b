package com.evvivia.picup;

/**
 * Receives a single result code for each upload run, one of UploadActivity's UPLOAD_RESULT_ codes.
 */
public interface UploadDoneCallback {

    void uploadDone(int resultCode);
}
