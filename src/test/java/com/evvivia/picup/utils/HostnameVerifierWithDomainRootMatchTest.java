/*
 * Checks the bare-domain rule: a wildcard common name matches the host it names without the
 * prefix, while other hosts fall through to the standard check and are rejected.
 */
package com.evvivia.picup.utils;

import android.test.AndroidTestCase;

import javax.net.ssl.SSLException;

public class HostnameVerifierWithDomainRootMatchTest extends AndroidTestCase {

    public void testVerify() {
        final HostnameVerifierWithDomainRootMatch verifier = new HostnameVerifierWithDomainRootMatch();
        try {
            // "*.domain.com" minus its first two characters equals "domain.com", so the standard
            // check is skipped and nothing is thrown.
            verifier.verify("domain.com", new String[] {"*.domain.com"}, null);
        } catch (SSLException e) {
            fail("Hostname verifier did not match *.domain.com wiht domain.com");
        }
    }

    public void testVerifyNotMatchingCnHostname() throws Exception {
        final HostnameVerifierWithDomainRootMatch verifier = new HostnameVerifierWithDomainRootMatch();
        try {
            verifier.verify("www.domain2.com", new String[] {"*.domain.com"}, null);
            fail();
        } catch (SSLException e) {
            // expected result
        }
    }
}
