package com.evvivia.picup.flickr;

/**
 * Interface for notifications that a Flickr login call has finished.
 */
public interface FlickrLoginServiceCallback {
    /**
     * Called when login fails, for one when Flickr does not accept the code.
     */
    void loginFailed();

    /**
     * Called when login is successful.
     */
    void loginSuccessful();

    /**
     * Called when login has been cancelled by the user.
     */
    void loginCancelled();
}
