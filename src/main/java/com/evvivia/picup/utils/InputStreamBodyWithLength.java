package com.evvivia.picup.utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * An input stream body that reports the stream length (using the available() value) to the
 * multipart builder.
 */
public class InputStreamBodyWithLength extends InputStreamBody {

    public InputStreamBodyWithLength(InputStream in, String filename) {
        super(in, filename);
    }

    public InputStreamBodyWithLength(InputStream in, String mimeType, String fileName) {
        super(in, mimeType, fileName);
    }

    /**
     * Reports available() as the length; for a ByteArrayInputStream that is the number of unread
     * bytes, so the stream must not have been read yet.
     */
    @Override
    public long getContentLength() {
        long length;
        try {
            length = super.getInputStream().available();
        } catch (IOException e) {
            // If the stream cannot report it, the length of the base class is used.
            LogUtils.logError("Failed to get request body file length", e);
            length = super.getContentLength();
        }
        return length;
    }

}
