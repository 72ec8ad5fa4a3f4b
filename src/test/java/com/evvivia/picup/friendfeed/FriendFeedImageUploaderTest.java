/*
 * Checks how FriendFeedImageUploader maps client outcomes onto its callback. Each test replaces
 * the package-private friendFeedClient field with an anonymous subclass. Depending on the test,
 * the stub returns normally, throws IOException, or just records that cancelRequest was called.
 * Single-element boolean arrays carry flags out of the anonymous classes, because local variables
 * captured by them must be final.
 */
package com.evvivia.picup.friendfeed;

import com.evvivia.picup.ImageUploader;
import com.evvivia.picup.RequestCancelledException;

import java.io.IOException;

import junit.framework.TestCase;

import org.apache.http.auth.AuthenticationException;

public class FriendFeedImageUploaderTest extends TestCase {
    public void testUploadSuccess() {
        final boolean[] uploadSuccess = new boolean[1];
        final boolean[] uploadCalled = new boolean[1];
        // A session with null nickname and remote key is enough, because the stub never reads
        // them.
        FriendFeedImageUploader uploader = new FriendFeedImageUploader(new FriendFeedUserSession(null, null),
                new ImageUploader.ImageUploaderFinished() {
                    public void failed() {
                        fail();
                    }
                    
                    public void success() {
                        uploadSuccess[0] = true;
                    }

                    @Override
                    public void cancelled() {
                        fail();
                    }
                });
        // Overriding uploadImage means no HTTP request is built or sent. Returning normally must
        // lead to success().
        uploader.friendFeedClient = new FriendFeedClient() {
            @Override
            public void uploadImage(byte[] image, String title, String nickname, String remoteKey)
                    throws IOException, AuthenticationException, RequestCancelledException {
                uploadCalled[0] = true;
            }
        };

        // A null image and title are acceptable: the uploader substitutes its default title, and
        // the stub ignores every argument.
        uploader.upload(null, null);
        assertTrue(uploadCalled[0]);
        assertTrue(uploadSuccess[0]);
    }
    
    public void testUploadFailed() throws Exception {
        final boolean[] uploadFailed = new boolean[1];
        final boolean[] uploadCalled = new boolean[1];
        FriendFeedImageUploader uploader = new FriendFeedImageUploader(new FriendFeedUserSession(null, null),
                new ImageUploader.ImageUploaderFinished() {
                    public void failed() {
                        uploadFailed[0] = true;
                    }
                    
                    public void success() {
                        fail();
                    }

                    @Override
                    public void cancelled() {
                        fail();
                    }
                });
        uploader.friendFeedClient = new FriendFeedClient() {
            @Override
            public void uploadImage(byte[] image, String title, String nickname, String remoteKey)
                    throws IOException, AuthenticationException, RequestCancelledException {
                uploadCalled[0] = true;
                // This IOException must reach failed(); the callback's success() and cancelled()
                // call fail() to catch any other mapping.
                throw new IOException("failing upload request for test");
            }
        };

        uploader.upload(null, null);
        assertTrue(uploadCalled[0]);
        assertTrue(uploadFailed[0]);
    }

    public void testCancel() throws Exception {
        // A null session and callback are fine here because cancel() touches neither and only
        // forwards to the client.
        FriendFeedImageUploader uploader = new FriendFeedImageUploader(null, null);
        final boolean[] cancelCalled = new boolean[1];
        uploader.friendFeedClient = new FriendFeedClient() {
            @Override
            public void cancelRequest() {
                cancelCalled[0] = true;
            }
        };

        uploader.cancel();
        assertTrue(cancelCalled[0]);
    }
}
