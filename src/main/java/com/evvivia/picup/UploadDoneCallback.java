package com.evvivia.picup;

/**
 * Receives a single result code for each upload run: 200, 201, 202 or 203.
 */
public interface UploadDoneCallback {

    void uploadDone(int resultCode);
}
