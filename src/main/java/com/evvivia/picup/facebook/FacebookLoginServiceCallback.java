package com.evvivia.picup.facebook;

/**
 * A callback for a login into Facebook.
 */
public interface FacebookLoginServiceCallback {

    /**
     * Called when the login failed.
     */
    public void loginFailed();

    /**
     * Called when the login was successful.
     * @param userSession the user session
     */
    public void loginSuccessful(FacebookUserSession userSession);

    /**
     * Called when the login was cancelled.
     */
    void loginCancelled();
}
