/*
 * Checkbox preference that shows login state and hands clicks to a callback. onBindView picks the
 * summary from the checked state, and onClick either unchecks and calls doLogout or calls doLogin
 * without touching the box. A successful login therefore has to come back through
 * setLoggedInStatus(true).
 */
package com.evvivia.picup;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

public class LoginPreference extends CheckBoxPreference {

    public interface LoginCallback {
        public void doLogin();
        public void doLogout();
    }

    /**
     * Never assigned in this class, and onClick dereferences it, so the owner must set it before
     * the first click.
     */
    LoginCallback loginCallback;

    public LoginPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
    }

    public LoginPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        // Set before super.onBindView so the bound view shows text matching the current checked
        // state.
        if (isChecked()) {
            setSummary(R.string.login_preference_logged_in);
        } else {
            setSummary(R.string.login_preference_not_logged_in);
        }

        super.onBindView(view);
    }

    @Override
    protected void onClick() {
        if (isChecked()) {
            setLoggedInStatus(false);
            loginCallback.doLogout();
        } else {
            loginCallback.doLogin();
        }
    }

    public void setLoggedInStatus(boolean loggedIn) {
        setChecked(loggedIn);
        // Requests a rebind, which re-runs onBindView and refreshes the summary.
        notifyChanged();
    }

    public void setCheckedInitialValue(boolean checked) {
        // Sets the state without the extra notifyChanged call that setLoggedInStatus makes.
        setChecked(checked);
    }

}
