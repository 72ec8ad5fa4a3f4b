/*
 * Runs a FriendFeed login on a background thread inside a locally bound Android service and
 * reports the outcome to registered callbacks. Each login call starts its own thread, asks the
 * given client for a session, stores it in the default shared preferences, then notifies
 * callbacks. A cancelled request goes to loginCancelled, and any other exception is logged and
 * reported as loginFailed. Callbacks run on that worker thread.
 */
package com.evvivia.picup.friendfeed;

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

public class FriendFeedLoginService extends Service {

	SharedPreferences preferences;
	FriendFeedUserSession userSession;
	/**
	 * Copy-on-write, so a callback can unregister itself while a notification loop is iterating,
	 * as the tests do, without a ConcurrentModificationException.
	 */
	CopyOnWriteArrayList<FriendFeedLoginServiceCallback> callbacks = new CopyOnWriteArrayList<FriendFeedLoginServiceCallback>();

	private final IBinder binder = new LocalBinder();
	public class LocalBinder extends Binder {
		FriendFeedLoginService getService() {
            return FriendFeedLoginService.this;
        }
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The login thread writes to this, so login relies on onCreate having run first.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void login(final FriendFeedClient friendFeed, final Credentials credentials) {
		Thread thread = new Thread() {
			public void run() {
				try {
					userSession = friendFeed.loginRequest(credentials.getUsername(), credentials.getPassword());
					// The session is saved before anyone is told of success, so a save that throws
					// is reported as loginFailed, and success listeners can read the session back.
					FriendFeedClient.saveFriendFeedUserSession(preferences,	userSession);
					loginFinished(true);
				} catch (RequestCancelledException e) {
					for (FriendFeedLoginServiceCallback callback : callbacks)
						callback.loginCancelled();
				} catch (Exception e) {
					LogUtils.logError("Failed to log into FriendFeed", e);
					loginFinished(false);
				}
			}
		};
		thread.start();
	}

	void loginFinished(boolean successful) {
		if (successful)
			for (FriendFeedLoginServiceCallback callback : callbacks)
				callback.loginSuccessful(userSession);
		else
			for (FriendFeedLoginServiceCallback callback : callbacks)
				callback.loginFailed();
	}

	public void registerCallback(FriendFeedLoginServiceCallback callback) {
		callbacks.add(callback);
	}
	
	public void unregisterCallback(FriendFeedLoginServiceCallback callback) {
		callbacks.remove(callback);
	}
}
