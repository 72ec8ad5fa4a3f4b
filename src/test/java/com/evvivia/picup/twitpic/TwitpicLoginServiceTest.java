/*
 * Exercises the login service end to end with stub clients, checking for each outcome that the
 * matching callback fires within a time limit and, for success and failure, what logged-in flag
 * ends up stored. setUp snapshots all default preferences and tearDown restores them, since login
 * writes to them. Each test starts the service, registers a callback that unregisters itself,
 * calls login, then blocks on a latch the callback counts down.
 */
package com.evvivia.picup.twitpic;

import android.content.Intent;
import android.test.ServiceTestCase;

import com.evvivia.picup.Credentials;
import com.evvivia.picup.RequestCancelledException;
import com.evvivia.picup.testutils.TestUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.auth.AuthenticationException;

public class TwitpicLoginServiceTest extends ServiceTestCase<TwitpicLoginService> {

    public TwitpicLoginServiceTest() {
        super(TwitpicLoginService.class);
    }

    /**
     * Throws IOException, which the service treats as a failed login.
     */
    final class TwitpicClientFailure extends TwitpicClient {

        @Override
        public void login(String username, String password) throws RequestCancelledException,
                AuthenticationException, IOException {
            // for this failure, we will throw a simple exception
            throw new IOException("expected exception for failing client");
        }
    }

    /**
     * Returns normally, which the service treats as a successful login.
     */
    final class TwitpicClientSuccess extends TwitpicClient {
        @Override
        public void login(String username, String password) throws RequestCancelledException,
                AuthenticationException, IOException {
        }
    }

    private Map<String, ?> oldPrefs;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // store preferences that we might be changing
        oldPrefs = TestUtils.getPreferences(getSystemContext()).getAll();
    }

    @Override
    protected void tearDown() throws Exception {
        // put back the preferences to the previous values
        TestUtils.replaceAllPreferences(getSystemContext(), oldPrefs);
        super.tearDown();
    }

    /**
     * Test for successful twitpic login.
     * 
     * @throws Exception
     */
    public void testLoginToTwitpicSuccess() throws Exception {
        startService(new Intent(Intent.ACTION_MAIN));

        // One-element array used as a flag the anonymous callback can set, since captured locals
        // must be final.
        final boolean[] successCalled = new boolean[1];
        final CountDownLatch latch = new CountDownLatch(1);

        getService().registerCallback(new TwitpicLoginServiceCallback() {

            @Override
            public void loginFailed() {
                getService().unregisterCallback(this);
                // fail() here throws on the service's login thread, not the test thread, so a
                // wrong outcome shows up as the latch never reaching zero and the await assertion
                // below failing.
                fail();
            }

            @Override
            public void loginSuccessful() {
                getService().unregisterCallback(this);
                successCalled[0] = true;
                latch.countDown();
            }

            @Override
            public void loginCancelled() {
                getService().unregisterCallback(this);
                fail();
            }
        });

        getService().login(new TwitpicClientSuccess(),
                new Credentials("username", "password"));

        // wait for the latch to be countdown, which means the
        // successful call was called
        boolean awaitSuccessful = latch.await(5, TimeUnit.SECONDS);
        // await returns false if five seconds pass without countDown, which fails this assertion.
        assertTrue(awaitSuccessful);
        assertTrue(successCalled[0]);
        // Checks that the service stored true, reading the preferences afresh from the system
        // context.
        assertTrue(TwitpicClient.isTwitpicEnabled(TestUtils.getPreferences(getSystemContext())));
    }

    /**
     * Test for failed twitpic login.
     * 
     * @throws Exception
     */
    public void testLoginToTwitpicFailed() throws Exception {
        // Stores false before the run so the flag starts from a known state.
        TwitpicClient.setTwitpicLoggedInStatus(TestUtils.getPreferences(getSystemContext()), false);
        startService(new Intent(Intent.ACTION_MAIN));

        final boolean[] failedCalled = new boolean[1];
        final CountDownLatch latch = new CountDownLatch(1);

        getService().registerCallback(new TwitpicLoginServiceCallback() {

            @Override
            public void loginFailed() {
                getService().unregisterCallback(this);
                failedCalled[0] = true;
                latch.countDown();
            }

            @Override
            public void loginSuccessful() {
                getService().unregisterCallback(this);
                fail();
            }

            @Override
            public void loginCancelled() {
                getService().unregisterCallback(this);
                fail();
            }
        });

        getService().login(new TwitpicClientFailure(),
                new Credentials("username", "password"));

        // wait for the latch to be countdown, which means the
        // failed call was called
        boolean awaitFailure = latch.await(5, TimeUnit.SECONDS);
        assertTrue(awaitFailure);
        assertTrue(failedCalled[0]);
        assertFalse(TwitpicClient.isTwitpicEnabled(TestUtils.getPreferences(getSystemContext())));
    }

    /**
     * Test for cancelated twitpic login.
     * 
     * @throws Exception
     */
    public void testLoginToTwitpicCancelled() throws Exception {
        startService(new Intent(Intent.ACTION_MAIN));

        final boolean[] cancelCalled = new boolean[1];
        final CountDownLatch latch = new CountDownLatch(1);

        getService().registerCallback(new TwitpicLoginServiceCallback() {

            @Override
            public void loginFailed() {
                getService().unregisterCallback(this);
                fail();
            }

            @Override
            public void loginSuccessful() {
                getService().unregisterCallback(this);
                fail();
            }

            @Override
            public void loginCancelled() {
                getService().unregisterCallback(this);
                cancelCalled[0] = true;
                latch.countDown();
            }
        });

        // A real client whose request is cancelled before login starts; the test expects its login
        // to throw RequestCancelledException so the service takes the cancel path.
        final TwitpicClient twitpicClient = new TwitpicClient();
        twitpicClient.cancelRequest();

        // Username and password are both the current time in milliseconds as text.
        getService().login(twitpicClient,
                new Credentials(String.valueOf(System.currentTimeMillis()), String
                        .valueOf(System.currentTimeMillis())));

        // wait for the latch to be countdown, which means the
        // cancel call was called
        boolean awaitSuccessful = latch.await(15, TimeUnit.SECONDS);
        // The wait above allows 15 seconds, three times the limit of the other tests.
        assertTrue(awaitSuccessful);
        assertTrue(cancelCalled[0]);
    }

}
