/*
 * Account preference that looks like a checkbox but opens a username and password dialog. Tapping
 * a checked row logs out at once through the callback, and tapping an unchecked row opens the
 * dialog; confirming the dialog stores the credentials and asks the callback to log in. The dialog
 * never sets the checked state itself: the owner sets it through setCheckedInitialValue or
 * setLoggedInStatus once a login finishes. Credentials are persisted as one newline-separated
 * string and parsed back by Credentials.
 */
package com.evvivia.picup;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;

public class LoginDialogPreference extends DialogPreference {
	
	Checkable checkable;

	EditText userName;
	EditText password;
	LoginCallback loginCallback;

	/**
	 * Starts as parsed from null, which gives an empty username and password, until
	 * onSetInitialValue runs.
	 */
	Credentials credentials = new Credentials(null);
	
	private boolean checked;
	

	public static interface LoginCallback {
		void doLogin(Credentials credentials);

		void doLogout();
	}
	
	public LoginDialogPreference(Context context, AttributeSet attrs) {
		// Uses the checkbox preference style so the row can carry the checkbox that onBindView
		// looks up.
		this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
	}
	
	public LoginDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setDialogLayoutResource(R.layout.login_dialog);
	}
	
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			// getPersistedString(null) returns null when nothing is stored, which Credentials
			// turns into empty fields; a stored "foo\nbar" gives username foo and password bar.
			credentials = new Credentials(getPersistedString(null));
		} else {
			if ((defaultValue != null) && (defaultValue instanceof Credentials)) {
				credentials = (Credentials) defaultValue;
			}
		}
	}
	
	@Override
	protected void onBindView(View view) {
		View checkboxView = view.findViewById(android.R.id.checkbox);
		if ((checkboxView != null) && (checkboxView instanceof Checkable)) {
			checkable = (Checkable) checkboxView;
			checkable.setChecked(checked);

			// The summary shows the username only while logged in.
			if (checked) {
				setSummary(credentials.getUsername());
			} else {
				setSummary(R.string.login_preference_not_logged_in);
			}
		}
		super.onBindView(view);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		userName = (EditText) view.findViewById(R.id.username);
		password = (EditText) view.findViewById(R.id.password);

		userName.setText(credentials.getUsername());
		password.setText(credentials.getPassword());
	}
	
	@Override
	protected void onClick() {
		// checkable is assigned in onBindView, so this relies on the row having been bound first.
		if (checkable.isChecked()) {
			setLoggedInStatus(false);
			loginCallback.doLogout();
		} else {
			super.onClick();
		}
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			String userNameValue = userName.getText().toString();
			String passwordValue = password.getText().toString();

			Credentials cred = new Credentials(userNameValue, passwordValue);
			// The change listener can veto storing the credentials, but doLogin is still called
			// with what was typed.
			if (callChangeListener(cred)) {
				setTexts(cred);
			}
			loginCallback.doLogin(cred);
		}

	}
	
	private void setTexts(Credentials credentials) {

		// Blocking state is compared before and after, so dependents are notified only on a
		// change, e.g. when both fields go from empty to filled.
		final boolean wasBlocking = shouldDisableDependents();

		this.credentials = credentials;

		persistString(credentials.getPersistedFormat());

		final boolean isBlocking = shouldDisableDependents();
		if (isBlocking != wasBlocking) {
			notifyDependencyChange(isBlocking);
		}
	}

	@Override
	public boolean shouldDisableDependents() {
		// Dependents stay disabled while either field is empty.
		return credentials == null || TextUtils.isEmpty(credentials.getUsername())
				|| TextUtils.isEmpty(credentials.getPassword()) || super.shouldDisableDependents();
	}
	
	
	@Override
	public void onAttachedToHierarchy(PreferenceManager preferenceManager) {
		super.onAttachedToHierarchy(preferenceManager);

	}
	
	@Override
	public String getPersistedString(String defaultReturnValue) {
		return super.getPersistedString(defaultReturnValue);
	}

	/*
	 * Saving and restoring the credentials as instance state, e.g. after
	 * rotation (only used when the preference is not persisted)
	 */

	private static class SavedState extends Preference.BaseSavedState {
		Credentials stateCredentials;

		public SavedState(Parcel source) {
			super(source);
			// Reads the username, then the password, matching the order in writeToParcel.
			stateCredentials = new Credentials(source.readString(), source.readString());
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(stateCredentials.getUsername());
			dest.writeString(stateCredentials.getPassword());
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();

		// Persisted preferences restore from storage, so no credentials go into the instance
		// state.
		if (isPersistent()) {
			return superState;
		}

		final SavedState myState = new SavedState(superState);
		myState.stateCredentials = credentials;

		return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Requires an exact class match; any other state belongs to the superclass.
		if (state == null || !state.getClass().equals(SavedState.class)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());

		setTexts(myState.stateCredentials);
	}

	public void setLoggedInStatus(boolean loggedIn) {
		this.checked = loggedIn;
		// notifyChanged rebinds the row, so the checkbox and summary follow the new state.
		notifyChanged();
	}

	public void setCheckedInitialValue(boolean checked) {
		// No notifyChanged here; the value only appears at the next bind.
		this.checked = checked;
	}
}
