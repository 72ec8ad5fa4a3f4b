package com.evvivia.picup.twitpic;

/**
 * Interface for notifications that a Twitpic login call has finished.
 */
public interface TwitpicLoginServiceCallback {

    /**
     * Called when login fails for reasons that are interesting to the user.
     */
    void loginFailed();

    /**
     * Called when login is successful.
     */
    void loginSuccessful();

    /**
     * Called when login has been canceled by the user.
     */
    void loginCancelled();
}
