package com.evvivia.picup.facebook;

import java.io.Serializable;
import java.util.Date;

/**
 * A class to represent a user session in Facebook.
 */
public class FacebookUserSession implements Serializable {
    private static final long serialVersionUID = 1L;

    private String secret;
    private String sessionKey;
    private long expiresMillis;

    /**
     * Create a new user session.
     * @param sessionKey the session key
     * @param secret the secret
     * @param expiresMillis the time in millis when this session expires, 0 for never
     */
    public FacebookUserSession(String sessionKey, String secret, long expiresMillis) {
        this.secret = secret;
        this.sessionKey = sessionKey;
        this.expiresMillis = expiresMillis;
    }

    /**
     * Gets the secret.
     * @return the secret
     */
    public String getSecret() {
        return secret;
    }

    /**
     * Gets the session key.
     * @return the session key
     */
    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Gets the expiry date.
     * @return the time in millis that this session expires
     */
    public long getExpiresMillis() {
        return expiresMillis;
    }

    /**
     * Generates a string representation of this class, with the secret masked.
     * @return the string
     */
    @Override
    public String toString() {
        // Only the secret is masked; the session key is printed as is. An expiry of 0 prints as
        // the epoch.
        return "secret=" + (secret != null ? "***" : null) + "; sessionKey=" + sessionKey + "; expires=" + new Date(expiresMillis);
    }

    /**
     * Returns true if the session has expired or not.
     * @return true if the session has expired
     */
    public boolean isExpired() {
        // 0 means never expired
        return expiresMillis != 0 && expiresMillis < System.currentTimeMillis();
    }

    /**
     * Returns true if the session is enabled, i.e. if the secret and session key are not null
     * and the expiry time is not negative.
     * @return true if enabled, false otherwise
     */
    public boolean isEnabled() {
        // Expiry is not checked here, so an expired session still counts as enabled.
        return sessionKey != null && secret != null && expiresMillis >= 0;
    }
}
