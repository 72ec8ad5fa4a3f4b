package com.evvivia.picup.utils;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;

/**
 * A hostname verifier that, in addition to the standard checks, accepts a common name of the
 * form *.host for the bare host.
 */
public class HostnameVerifierWithDomainRootMatch extends AbstractVerifier {

    /**
     * Accepts host "domain.com" for a first CN of "*.domain.com", ignoring case; any other case
     * gets the non-strict standard check.
     */
    @Override
    public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {

        // The length check keeps a bare "*." from being compared with the host.
        if (cns.length < 1 || !cns[0].startsWith("*.") || cns[0].length() <= 2 ||
                !cns[0].substring(2).equalsIgnoreCase(host)) {
            super.verify(host, cns, subjectAlts, false);
        }

    }

}
