/*
 * Creates the mock application, waits up to one second on its latch for the Facebook connection,
 * then checks that the service getter returns non-null.
 */
package com.evvivia.picup;

import android.test.ApplicationTestCase;

import java.util.concurrent.TimeUnit;

public class PicupApplicationTest extends ApplicationTestCase<PicupApplicationMock> {

    public PicupApplicationTest() {
        super(PicupApplicationMock.class);
    }

    public void testFacebookServiceStarted() throws Exception {
        createApplication();

        // await returns false on timeout, which fails the next assert.
        boolean awaitSuccess = getApplication().latch.await(1, TimeUnit.SECONDS);
        assertTrue(awaitSuccess);
        assertNotNull(getApplication().getFacebookLoginService());
        assertNotNull(getApplication().getFacebookLoginService());
    }
}
