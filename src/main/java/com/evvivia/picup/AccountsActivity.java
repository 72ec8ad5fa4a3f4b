/*
 * Settings screen for linking Facebook, FriendFeed, Twitpic and Flickr accounts. onCreate binds
 * each login preference to a callback that starts a login, and onResume attaches a result callback
 * per service to the application-wide login services, which onPause detaches again. FriendFeed,
 * Twitpic and Flickr logins go through those services behind a cancellable progress dialog.
 * Facebook login runs as a separate activity whose result arrives in onActivityResult and is
 * passed into the same kind of callback. Each result is posted to the UI handler, which updates
 * the row's checked state, dismisses the progress dialog and, on failure, shows a shared error
 * dialog.
 */
package com.evvivia.picup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;

import com.evvivia.picup.facebook.FacebookClient;
import com.evvivia.picup.facebook.FacebookLoginActivity;
import com.evvivia.picup.facebook.FacebookLoginService;
import com.evvivia.picup.facebook.FacebookLoginServiceCallback;
import com.evvivia.picup.facebook.FacebookUserSession;
import com.evvivia.picup.flickr.FlickrClient;
import com.evvivia.picup.flickr.FlickrLoginDialogPreference;
import com.evvivia.picup.flickr.FlickrLoginService;
import com.evvivia.picup.flickr.FlickrLoginServiceCallback;
import com.evvivia.picup.friendfeed.FriendFeedClient;
import com.evvivia.picup.friendfeed.FriendFeedLoginService;
import com.evvivia.picup.friendfeed.FriendFeedLoginServiceCallback;
import com.evvivia.picup.friendfeed.FriendFeedUserSession;
import com.evvivia.picup.twitpic.TwitpicClient;
import com.evvivia.picup.twitpic.TwitpicLoginService;
import com.evvivia.picup.twitpic.TwitpicLoginServiceCallback;
import com.evvivia.picup.utils.Utils;

public class AccountsActivity extends PreferenceActivity {

	private static final String PREF_FACEBOOK = "facebookpref";

	private static final String LOGIN_IN_PROGRESS = "loginInProgress";

	static final int DIALOG_LOGIN_FAILED = 200;

	static final int FACEBOOK_LOGIN_REQUEST_CODE = 99;

	/**
	 * Created with the activity, so posted runnables run on the activity's thread in the order
	 * they were posted; result callbacks go through it before touching views or dialogs.
	 */
	Handler handler = new Handler();

	LoginPreference facebookLogin;

	LoginDialogPreference friendFeedLogin;

	LoginDialogPreference twitpicLogin;

	FlickrLoginDialogPreference flickrLoginPref;

	FacebookUserSession facebookUserSession;

	FriendFeedUserSession friendFeedUserSession;

	/**
	 * The three clients are replaced with new instances on every login attempt, so the progress
	 * dialog's cancel listener always reaches the latest request.
	 */
	FriendFeedClient friendFeedClient = new FriendFeedClient();

	TwitpicClient twitpicClient = new TwitpicClient();

	FlickrClient flickrClient = new FlickrClient();

	SharedPreferences preferences;

	/**
	 * Non-null while a login started from this screen is pending; its presence is the flag saved
	 * in onSaveInstanceState, and each finish handler and onPause dismiss and clear it.
	 */
	ProgressDialog progressDialog;

	private FacebookLoginServiceCallback facebookLoginServiceCallback;
	private FriendFeedLoginServiceCallback friendFeedLoginServiceCallback;
	private TwitpicLoginServiceCallback twitpicLoginServiceCallback;
	private FlickrLoginServiceCallback flickrLoginServiceCallback;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.accounts);

		// Read before the init methods, because they build sessions and read enabled flags from
		// these preferences.
		preferences = getPreferenceManager().getSharedPreferences();

		initFacebook();
		initFriendFeed();
		initTwitpic();
		initFlickr();

	}

	private void initFacebook() {
		facebookLogin = (LoginPreference) findPreference(PREF_FACEBOOK);
		facebookLogin.loginCallback = new FacebookLoginCallback(this);

		// Built from stored preferences; onResume uses it to decide whether the Facebook row
		// starts checked.
		facebookUserSession = FacebookClient.createFacebookUserSession(preferences);

		facebookLoginServiceCallback = new FacebookLoginServiceCallbackImpl();
	}

	private void initFriendFeed() {
		friendFeedLogin = (LoginDialogPreference) findPreference("friendfeed");

		friendFeedLogin.loginCallback = new FriendFeedLoginCallback();

		friendFeedUserSession = FriendFeedClient.createFriendFeedUserSession(preferences);

		friendFeedLoginServiceCallback = new FriendFeedLoginServiceCallback() {

			public void loginSuccessful(FriendFeedUserSession userSession) {
				// Keep the returned session so the checked state computed in onResume reflects the
				// new login when the screen returns.
				friendFeedUserSession = userSession;
				handleFriendFeedLoginFinished(true);
			}

			public void loginFailed() {
				handleFriendFeedLoginFinished(false);
				// Posted after the status update, so the row is unchecked before the error dialog
				// appears.
				handler.post(new Runnable() {
					@Override
					public void run() {
						showDialog(DIALOG_LOGIN_FAILED);
					}
				});
			}

			public void loginCancelled() {
				handleFriendFeedLoginFinished(false);
			}
		};
	}

	private void initTwitpic() {
		twitpicLogin = (LoginDialogPreference) findPreference("twitpic");

		twitpicLogin.loginCallback = new TwitpicLoginCallback();

		twitpicLoginServiceCallback = new TwitpicLoginServiceCallback() {

			public void loginSuccessful() {
				handleTwitpicLoginFinished(true);
			}

			public void loginFailed() {
				handleTwitpicLoginFinished(false);
				handler.post(new Runnable() {
					@Override
					public void run() {
						showDialog(DIALOG_LOGIN_FAILED);
					}
				});
			}

			public void loginCancelled() {
				handleTwitpicLoginFinished(false);
			}
		};
	}

	private void initFlickr() {
		flickrLoginPref = (FlickrLoginDialogPreference) findPreference("flickr");
		flickrLoginPref.loginCallback = new FlickrLoginCallback();

		flickrLoginServiceCallback = new FlickrLoginServiceCallback() {
			public void loginSuccessful() {
				handleFlickrLoginFinished(true);
			}

			public void loginFailed() {
				handleFlickrLoginFinished(false);
				handler.post(new Runnable() {
					@Override
					public void run() {
						showDialog(DIALOG_LOGIN_FAILED);
					}
				});
			}

			public void loginCancelled() {
				handleFlickrLoginFinished(false);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each callback is registered here and removed in onPause, so this activity only listens
		// for login results while in the foreground.
		getFacebookLoginService().registerCallback(facebookLoginServiceCallback);
		// An expired Facebook session shows as logged out even when it is still enabled in
		// storage.
		facebookLogin.setCheckedInitialValue(facebookUserSession.isEnabled() && !facebookUserSession.isExpired());

		getFriendFeedLoginService().registerCallback(friendFeedLoginServiceCallback);
		friendFeedLogin.setCheckedInitialValue(friendFeedUserSession.isEnabled());

		getTwitpicLoginService().registerCallback(twitpicLoginServiceCallback);
		twitpicLogin.setCheckedInitialValue(TwitpicClient.isTwitpicEnabled(preferences));

		getFlickrLoginService().registerCallback(flickrLoginServiceCallback);
		flickrLoginPref.setCheckedInitialValue(FlickrClient.isEnabled(preferences));

		// Set by onRestoreInstanceState when a login was pending; showing it here restores the
		// spinner after the activity is recreated, e.g. on rotation.
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		getFacebookLoginService().unregisterCallback(facebookLoginServiceCallback);
		getFriendFeedLoginService().unregisterCallback(friendFeedLoginServiceCallback);
		getTwitpicLoginService().unregisterCallback(twitpicLoginServiceCallback);
		getFlickrLoginService().unregisterCallback(flickrLoginServiceCallback);

		// Dismissed and cleared so a paused screen keeps no dialog on screen; a late finish
		// handler then finds null and skips the dismiss.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the fact that a login was pending is saved, not the request or its client.
		outState.putBoolean(LOGIN_IN_PROGRESS, progressDialog != null);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		if (state.getBoolean(LOGIN_IN_PROGRESS)) {
			// Creates the dialog without showing it; onResume, which runs after restore, shows it.
			createProgressDialogWithCancelListener();
		}
	}

	FacebookLoginService getFacebookLoginService() {
		// The login services live on the application object, so they outlast a recreated activity
		// and a login can still report back after rotation.
		return ((PicupApplication) getApplication()).getFacebookLoginService();
	}

	FriendFeedLoginService getFriendFeedLoginService() {
		return ((PicupApplication) getApplication()).getFriendFeedLoginService();
	}

	TwitpicLoginService getTwitpicLoginService() {
		return ((PicupApplication) getApplication()).getTwitpicLoginService();
	}

	FlickrLoginService getFlickrLoginService() {
		return ((PicupApplication) getApplication()).getFlickrLoginService();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Facebook login activity is started for a result; other request codes and any
		// other Facebook result code are ignored.
		if (requestCode == FACEBOOK_LOGIN_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// FacebookLoginActivity returns the session under the extra
				// USER_SESSION_RESULT_KEY. The session is persisted before the callback so that
				// stored and in-memory state agree.
				FacebookUserSession userSession = (FacebookUserSession) data.getExtras().get(
						FacebookLoginActivity.USER_SESSION_RESULT_KEY);
				FacebookClient.saveFacebookUserSession(preferences, userSession.getSessionKey(),
						userSession.getSecret(), userSession.getExpiresMillis());
				facebookLoginServiceCallback.loginSuccessful(userSession);
			} else if (resultCode == FacebookLoginActivity.FACEBOOK_LOGIN_FAILED_RESULT) {
				facebookLoginServiceCallback.loginFailed();
			} else if (resultCode == RESULT_CANCELED) {
				facebookLoginServiceCallback.loginCancelled();
			}
		}
	}

	private void createProgressDialogWithCancelListener() {
		progressDialog = Utils.createProgressDialog(this, R.string.logging_in);
		// Cancelling calls cancelRequest on whichever FriendFeed, Twitpic and Flickr clients were
		// created last, since each login attempt replaced its client.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				friendFeedClient.cancelRequest();
				twitpicClient.cancelRequest();
				flickrClient.cancelRequest();
			}
		});
	}

	void showProgress() {
		createProgressDialogWithCancelListener();
		progressDialog.show();
	}

	void handleFacebookLoginFinished(final boolean result) {
		// Posted so the preference is updated on the activity's thread whatever thread calls this;
		// the Facebook path shows no progress dialog, so there is nothing to dismiss.
		handler.post(new Runnable() {
			@Override
			public void run() {
				facebookLogin.setLoggedInStatus(result);
			}
		});
	}

	void handleFriendFeedLoginFinished(final boolean result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				friendFeedLogin.setLoggedInStatus(result);
				// The null check covers a finish that arrives after onPause has already dismissed
				// the dialog, or when no dialog was shown.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	void handleTwitpicLoginFinished(final boolean result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				twitpicLogin.setLoggedInStatus(result);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	void handleFlickrLoginFinished(final boolean result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				flickrLoginPref.setLoggedInStatus(result);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
		case DIALOG_LOGIN_FAILED:
			// Created once by showDialog and reused for later login failures of any service.
			dialog = Utils.createErrorDialog(this, R.string.error_login);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	class FacebookLoginCallback implements LoginPreference.LoginCallback {

		private Context context;

		/**
		 * The context is the activity itself, used only to build the explicit intent.
		 */
		public FacebookLoginCallback(Context context) {
			this.context = context;
		}

		public void doLogin() {
			Intent intent = new Intent(context, FacebookLoginActivity.class);
			// The result comes back to onActivityResult under FACEBOOK_LOGIN_REQUEST_CODE.
			startActivityForResult(intent, FACEBOOK_LOGIN_REQUEST_CODE);
		}

		public void doLogout() {
			FacebookClient.deleteFacebookUserSession(preferences);
			// Rebuilt from the now-cleared preferences so the in-memory session matches storage.
			facebookUserSession = FacebookClient.createFacebookUserSession(preferences);
		}
	}

	class FacebookLoginServiceCallbackImpl implements FacebookLoginServiceCallback {

		public void loginSuccessful(FacebookUserSession userSession) {
			facebookUserSession = userSession;
			handleFacebookLoginFinished(true);
		}

		public void loginFailed() {
			handleFacebookLoginFinished(false);
			handler.post(new Runnable() {
				@Override
				public void run() {
					showDialog(DIALOG_LOGIN_FAILED);
				}
			});
		}

		public void loginCancelled() {
			handleFacebookLoginFinished(false);
		}
	}

	class FriendFeedLoginCallback implements LoginDialogPreference.LoginCallback {

		public void doLogin(Credentials credentials) {
			// Shown before the request starts so the finish handler finds a dialog to dismiss.
			showProgress();

			// A new client per attempt; this field is the one the cancel listener cancels.
			friendFeedClient = new FriendFeedClient();
			getFriendFeedLoginService().login(friendFeedClient, credentials);
		}

		public void doLogout() {
			FriendFeedClient.deleteFriendFeedUserSession(preferences);
			friendFeedUserSession = FriendFeedClient.createFriendFeedUserSession(preferences);
		}
	}

	class TwitpicLoginCallback implements LoginDialogPreference.LoginCallback {

		public void doLogin(Credentials credentials) {
			showProgress();

			twitpicClient = new TwitpicClient();
			getTwitpicLoginService().login(twitpicClient, credentials);
		}

		public void doLogout() {
			// Twitpic keeps only a stored logged-in flag, which onResume reads back; no session
			// object is held.
			TwitpicClient.setTwitpicLoggedInStatus(preferences, false);
		}
	}

	class FlickrLoginCallback implements FlickrLoginDialogPreference.FlickrLoginCallback {

		public void doLogin(String frob) {
			showProgress();

			flickrClient = new FlickrClient();
			// The frob from the Flickr dialog preference is handed with the new client to the
			// login service.
			getFlickrLoginService().login(flickrClient, frob);
		}

		public void doLogout() {
			FlickrClient.setLoggedInStatus(preferences, false);
		}
	}
}
