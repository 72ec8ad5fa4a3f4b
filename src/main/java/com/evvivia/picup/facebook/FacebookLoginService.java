/*
 * Logs into Facebook on a new background thread for each login call, using the given
 * FacebookClient and credentials. On success it stores the session in the default shared
 * preferences and then notifies every registered callback. Clients bind to the service and reach
 * it directly through LocalBinder. Callbacks run on the login thread, and preferences is only set
 * in onCreate, so the service must be created before login is called. A RequestCancelledException
 * leads to loginCancelled, any other exception to loginFailed.
 */
package com.evvivia.picup.facebook;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.evvivia.picup.Credentials;
import com.evvivia.picup.RequestCancelledException;
import com.evvivia.picup.utils.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Service that logs into Facebook.
 */
public class FacebookLoginService extends Service {

    /**
     * Callbacks are called on the login thread, not the main thread.
     */
    protected CopyOnWriteArrayList<FacebookLoginServiceCallback> callbacks = new CopyOnWriteArrayList<FacebookLoginServiceCallback>();
    private final IBinder binder = new LocalBinder();
    /**
     * Returns the service object itself, so a bound client calls its methods directly.
     */
    public class LocalBinder extends Binder {
        FacebookLoginService getService() {
            return FacebookLoginService.this;
        }
    }
    /**
     * Written by the login thread and read by loginFinished on that same thread right after.
     */
    FacebookUserSession userSession;
    SharedPreferences preferences;

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Log into Facebook.
     * @param facebookClient the client to use
     * @param credentials the username/password to log into Facebook
     */
    public void login(final FacebookClient facebookClient, final Credentials credentials) {
        // Each call starts its own thread; nothing limits or orders concurrent logins.
        new Thread() {
            @Override
            public void run() {
                try {
                    // If login returns null, the next line throws and the generic catch below
                    // reports a failure.
                    userSession = facebookClient.login(credentials);
                    // The session is saved before any callback runs, so a callback can already
                    // read it from preferences.
                    FacebookClient.saveFacebookUserSession(preferences,
                            userSession.getSessionKey(), userSession.getSecret(),
                            userSession.getExpiresMillis());
                    if (LogUtils.isDebugLog()) {
                        LogUtils.logDebug("User session=" + userSession);
                    }

                    loginFinished(true);
                } catch (RequestCancelledException e) {
                    // Cancellation notifies callbacks directly rather than through loginFinished.
                    for (FacebookLoginServiceCallback callback : callbacks) {
                        callback.loginCancelled();
                    }
                } catch (Exception e) {
                    LogUtils.logError("Failed to log into Facebook", e);
                    // Preferences are untouched here because saving only happens after a
                    // successful login.
                    loginFinished(false);
                }
            }
        }.start();
    }

    void loginFinished(boolean successful) {
        if (successful) {
            for (FacebookLoginServiceCallback callback : callbacks) {
                callback.loginSuccessful(userSession);
            }
        } else {
            for (FacebookLoginServiceCallback callback : callbacks) {
                callback.loginFailed();
            }
        }
    }

    /**
     * Register a callback to receive the login result.
     * @param callback the callback to add
     */
    public void registerCallback(FacebookLoginServiceCallback callback) {
        // CopyOnWriteArrayList lets a callback unregister itself during notification, as the tests
        // do, without breaking the loop. Adding the same callback twice makes it fire twice.
        callbacks.add(callback);
    }

    /**
     * Unregisters a previously registered callback.
     * @param callback the callback to remove
     * @see #registerCallback(FacebookLoginServiceCallback)
     */
    public void unregisterCallback(FacebookLoginServiceCallback callback) {
        callbacks.remove(callback);
    }
}
