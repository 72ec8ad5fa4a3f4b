/*
 * Checks isEnabled and isExpired of FacebookUserSession using expiry times ten seconds before or
 * after now, and 0.
 */
package com.evvivia.picup.facebook;

import android.test.AndroidTestCase;

public class FacebookUserSessionTest extends AndroidTestCase {

    public void testIsEnabled() throws Exception {
        FacebookUserSession userSession = new FacebookUserSession("key", "secret", System.currentTimeMillis() + 10000);
        assertTrue(userSession.isEnabled());
    }

    public void testIsNotEnabledWhenKeyIsNull() throws Exception {
        FacebookUserSession userSession = new FacebookUserSession(null, "secret", System.currentTimeMillis() + 10000);
        assertFalse(userSession.isEnabled());
    }

    public void testIsNotEnabledWhenSecretIsNull() throws Exception {
        FacebookUserSession userSession = new FacebookUserSession("key", null, System.currentTimeMillis() + 10000);
        assertFalse(userSession.isEnabled());
    }

    /**
     * isEnabled ignores expiry: a past time is still non-negative, so an expired session counts as
     * enabled.
     */
    public void testIsEnabledWhenExpired() throws Exception {
        FacebookUserSession userSession = new FacebookUserSession("key", "secret", System.currentTimeMillis() - 10000);
        assertTrue(userSession.isEnabled());
    }

    /**
     * Null key and secret do not affect isExpired, which looks only at the expiry time.
     */
    public void testIsNotExpired() throws Exception {
        FacebookUserSession userSession = new FacebookUserSession(null, null, System.currentTimeMillis() + 10000);
        assertFalse(userSession.isExpired());
    }

    public void testIsNeverExpired() throws Exception {
        // An expiry of 0 means the session never expires, even though 0 is far in the past.
        FacebookUserSession userSession = new FacebookUserSession(null, null, 0);
        assertFalse(userSession.isExpired());
    }

    public void testIsExpired() throws Exception {
        FacebookUserSession userSession = new FacebookUserSession(null, null, System.currentTimeMillis() - 10000);
        assertTrue(userSession.isExpired());
    }
}
