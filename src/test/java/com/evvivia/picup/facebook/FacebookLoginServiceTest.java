/*
 * Tests FacebookLoginService using FacebookClient subclasses that succeed, fail, or are cancelled.
 * Each test starts the service and registers a callback that unregisters itself and counts down a
 * latch. It then calls login and waits on the latch, because results arrive on the login thread.
 * Finally it checks which callback fired and what the preferences hold. setUp snapshots every
 * preference and tearDown writes the snapshot back, so a stored session survives the tests.
 */
package com.evvivia.picup.facebook;

import android.content.Intent;
import android.test.ServiceTestCase;

import com.evvivia.picup.Credentials;
import com.evvivia.picup.testutils.TestUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class FacebookLoginServiceTest extends
        ServiceTestCase<FacebookLoginService> {
    /**
     * Snapshot of all preferences taken before each test.
     */
    private Map<String, ?> oldPrefs;

    public FacebookLoginServiceTest() {
        super(FacebookLoginService.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // store oldPrefs
        oldPrefs = TestUtils.getPreferences(getSystemContext()).getAll();
    }

    @Override
    protected void tearDown() throws Exception {
        // Restores the snapshot before the base teardown shuts the service down.
        TestUtils.replaceAllPreferences(getSystemContext(), oldPrefs);

        super.tearDown();
    }

    public void testLoginToFacebookSuccess() throws Exception {
        startService(new Intent(Intent.ACTION_MAIN));

        // A one-element array lets the anonymous callback set a flag the test method can read.
        final boolean [] successCalled = new boolean[1];
        final CountDownLatch latch = new CountDownLatch(1);

        getService().registerCallback(new FacebookLoginServiceCallback() {
            public void loginCancelled() {
                getService().unregisterCallback(this);
                fail();
            }

            public void loginFailed() {
                getService().unregisterCallback(this);
                fail();
            }

            public void loginSuccessful(FacebookUserSession userSession) {
                getService().unregisterCallback(this);
                successCalled[0] = true;
                latch.countDown();
            }});

        getService().login(new FacebookClientSuccess(), new Credentials("username", "password"));
        // await returns false if the 15 seconds pass without a countdown, which the next assertion
        // catches.
        boolean awaitSuccessful = latch.await(15, TimeUnit.SECONDS);

        assertTrue(awaitSuccessful);
        assertTrue(successCalled[0]);

        // Reads back what the service saved; the stub's expiry of 1234 is passed through
        // unchanged, hence the exact match below.
        FacebookUserSession userSession = FacebookClient.createFacebookUserSession(TestUtils.getPreferences(getSystemContext()));
        assertEquals("testsessionkey", userSession.getSessionKey());
        assertEquals("testsecret", userSession.getSecret());
        assertEquals(1234, userSession.getExpiresMillis());
    }

    public void testLoginToFacebookFailed() throws Exception {
        startService(new Intent(Intent.ACTION_MAIN));

        final boolean [] failedCalled = new boolean[1];
        final CountDownLatch latch = new CountDownLatch(1);

        getService().registerCallback(new FacebookLoginServiceCallback() {
            public void loginCancelled() {
                getService().unregisterCallback(this);
                fail();
            }

            public void loginFailed() {
                getService().unregisterCallback(this);
                failedCalled[0] = true;
                latch.countDown();
            }

            public void loginSuccessful(FacebookUserSession userSession) {
                getService().unregisterCallback(this);
                fail();
            }});

        // login failed
        getService().login(new FacebookClientFailure(), new Credentials(String.valueOf(System.currentTimeMillis()),
                String.valueOf(System.currentTimeMillis())));
        // The failing stub throws at once, so a shorter wait is used.
        boolean awaitSuccessful = latch.await(5, TimeUnit.SECONDS);

        assertTrue(awaitSuccessful);
        assertTrue(failedCalled[0]);

        // prefs unchanged
        Map<String, ?> prefs = TestUtils.getPreferences(getSystemContext()).getAll();
        // Only keys present before the test are compared; a key added by the login would not be
        // detected.
        for (String key : oldPrefs.keySet()) {
            assertTrue(prefs.containsKey(key));
            assertEquals(oldPrefs.get(key), prefs.get(key));
        }
    }

    public void testLoginToFacebookCancelled() throws Exception {
        startService(new Intent(Intent.ACTION_MAIN));

        final boolean [] cancelCalled = new boolean[1];
        final CountDownLatch latch = new CountDownLatch(1);

        getService().registerCallback(new FacebookLoginServiceCallback() {
            public void loginCancelled() {
                getService().unregisterCallback(this);
                cancelCalled[0] = true;
                latch.countDown();
            }

            public void loginFailed() {
                getService().unregisterCallback(this);
                fail();
            }

            public void loginSuccessful(FacebookUserSession userSession) {
                getService().unregisterCallback(this);
                fail();
            }});

        // Only createToken is replaced; the test expects a client cancelled beforehand to make
        // login raise RequestCancelledException.
        FacebookClient facebookClient = new FacebookClient() {
            @Override
            public String createToken() throws IOException,
                    NoSuchAlgorithmException, JSONException {
                return "testtoken";
            }
        };
        // Cancelled before login is called, so the cancellation is already in place when the login
        // thread runs.
        facebookClient.cancelRequest();

        // login cancelled
        getService().login(facebookClient, new Credentials(String.valueOf(System.currentTimeMillis()),
                String.valueOf(System.currentTimeMillis())));
        boolean awaitSuccessful = latch.await(15, TimeUnit.SECONDS);

        assertTrue(awaitSuccessful);
        assertTrue(cancelCalled[0]);

        // prefs unchanged
        Map<String, ?> prefs = TestUtils.getPreferences(getSystemContext()).getAll();
        for (String key : oldPrefs.keySet()) {
            assertTrue(prefs.containsKey(key));
            assertEquals(oldPrefs.get(key), prefs.get(key));
        }
    }

    /**
     * Supplies a fixed token, a no-op login request, and a fixed session with known key, secret
     * and expiry.
     */
    final class FacebookClientSuccess extends FacebookClient {
        @Override
        public String createToken() throws IOException,
                NoSuchAlgorithmException, JSONException {
            return "testtoken";
        }

        @Override
        public void loginRequest(String authToken, String userName,
                String password) throws ClientProtocolException, IOException {
        }

        @Override
        public FacebookUserSession getSession(String authToken)
                throws IOException, NoSuchAlgorithmException, JSONException {
            return new FacebookUserSession("testsessionkey", "testsecret", 1234);
        }
    }

    /**
     * Same as the success stub except getSession throws an IOException, which the service's
     * generic catch reports as loginFailed.
     */
    final class FacebookClientFailure extends FacebookClient {
        @Override
        public String createToken() throws IOException,
                NoSuchAlgorithmException, JSONException {
            return "testtoken";
        }

        @Override
        public void loginRequest(String authToken, String userName,
                String password) throws ClientProtocolException, IOException {
        }

        @Override
        public FacebookUserSession getSession(String authToken)
                throws IOException, NoSuchAlgorithmException, JSONException {
            throw new IOException("getting session failed");
        }
    }
}
