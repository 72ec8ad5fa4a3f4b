/*
 * Runs Twitpic logins off the caller's thread for components bound in the same process, and
 * reports each outcome to every registered callback. A caller binds, gets the service through the
 * local binder, registers a callback, then calls login with a client and credentials. The worker
 * thread records the logged-in flag in the default shared preferences and then notifies the
 * callbacks, so callbacks run on that worker thread, not the main thread.
 */
package com.evvivia.picup.twitpic;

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
 * This service logs into twitpic and notifies the various UI components about the outcome of the
 * logins.
 */
public class TwitpicLoginService extends Service {

    /**
     * Copy-on-write lets a callback unregister itself while it is being notified, as the tests do,
     * because each loop walks a snapshot; registering the same callback twice makes it notified
     * twice.
     */
    CopyOnWriteArrayList<TwitpicLoginServiceCallback> callbacks = new CopyOnWriteArrayList<TwitpicLoginServiceCallback>();

    SharedPreferences preferences;

    /**
     * Default binder implementation.
     */
    public class LocalBinder extends Binder {
        TwitpicLoginService getService() {
            return TwitpicLoginService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * preferences is only set here, so login relies on the service having been created first.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // load preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Attempt a login for a given credentials pair using a given twitpic client.
     * 
     * @param twitpic
     * @param credentials
     */
    public void login(final TwitpicClient twitpic, final Credentials credentials) {
        // Each call starts its own thread; concurrent logins are not serialized, and each writes
        // the logged-in flag when it ends.
        new Thread() {
            public void run() {
                try {
                    twitpic.login(credentials.getUsername(), credentials.getPassword());
                    // The flag is written before callbacks fire, so a callback that reads
                    // preferences sees the new state.
                    TwitpicClient.setTwitpicLoggedInStatus(preferences, true);
                    loginFinished(true);
                } catch (RequestCancelledException e) {
                    // user changed his mind...
                    TwitpicClient.setTwitpicLoggedInStatus(preferences, false);
                    for (TwitpicLoginServiceCallback callback : callbacks) {
                        callback.loginCancelled();
                    }
                } catch (Exception e) {
                    // Any other exception, runtime ones included, counts as a failed login and
                    // stores false.
                    LogUtils.logError("Failed to log into Twitpic", e);
                    TwitpicClient.setTwitpicLoggedInStatus(preferences, false);
                    loginFinished(false);
                }
            }
        }.start();
    }

    void loginFinished(boolean successful) {
        if (successful) {
            for (TwitpicLoginServiceCallback callback : callbacks) {
                callback.loginSuccessful();
            }
        } else {
            for (TwitpicLoginServiceCallback callback : callbacks) {
                callback.loginFailed();
            }
        }
    }

    public void registerCallback(TwitpicLoginServiceCallback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(TwitpicLoginServiceCallback callback) {
        callbacks.remove(callback);
    }

}
