/*
 * Runs the Flickr code exchange for bound UI components, which get this instance through
 * LocalBinder and register callbacks to hear the outcome. login starts a worker thread that calls
 * FlickrClient.login, writes the token and the logged-in flag to the default shared preferences,
 * and then tells each registered callback. The preferences are set in onCreate, so login relies on
 * the service having been created first.
 */
package com.evvivia.picup.flickr;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.evvivia.picup.RequestCancelledException;
import com.evvivia.picup.utils.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This service logs into Flickr with the code the user typed and notifies the UI components
 * about the outcome.
 */
public class FlickrLoginService extends Service {

    /**
     * A copy-on-write list lets the worker thread iterate a snapshot while other threads register
     * or unregister without a ConcurrentModificationException.
     */
    CopyOnWriteArrayList<FlickrLoginServiceCallback> callbacks = new CopyOnWriteArrayList<FlickrLoginServiceCallback>();

    SharedPreferences preferences;

    public class LocalBinder extends Binder {
        FlickrLoginService getService() {
            return FlickrLoginService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Exchanges the code for a token on a new thread; the token and the logged-in status are
     * stored before any callback runs.
     */
    public void login(final FlickrClient flickr, final String miniToken) {
        // The callbacks run on this worker thread, not the main thread, so a callback that touches
        // views has to post to the UI thread itself.
        new Thread() {
            public void run() {
                try {
                    // If login throws, saveToken is never reached, so any earlier stored token
                    // stays and only the flag is cleared.
                    FlickrClient.saveToken(preferences, flickr.login(miniToken));
                    FlickrClient.setLoggedInStatus(preferences, true);
                    loginFinished(true);
                } catch (RequestCancelledException e) {
                    FlickrClient.setLoggedInStatus(preferences, false);
                    for (FlickrLoginServiceCallback callback : callbacks) {
                        callback.loginCancelled();
                    }
                } catch (Exception e) {
                    LogUtils.logError("Failed to log into Flickr", e);
                    FlickrClient.setLoggedInStatus(preferences, false);
                    loginFinished(false);
                }
            }
        }.start();
    }

    void loginFinished(boolean successful) {
        for (FlickrLoginServiceCallback callback : callbacks) {
            if (successful) {
                callback.loginSuccessful();
            } else {
                callback.loginFailed();
            }
        }
    }

    public void registerCallback(FlickrLoginServiceCallback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(FlickrLoginServiceCallback callback) {
        callbacks.remove(callback);
    }
}
