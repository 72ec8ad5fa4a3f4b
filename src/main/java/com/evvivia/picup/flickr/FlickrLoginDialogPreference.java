package com.evvivia.picup.flickr;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;

import com.evvivia.picup.R;

/**
 * Checkbox-styled preference that opens a dialog asking for the code Flickr shows, in three parts
 * of three digits. The parts are joined with '-' into the code that is handed to doLogin.
 */
public class FlickrLoginDialogPreference extends DialogPreference {

    public static interface FlickrLoginCallback {
        void doLogin(String miniToken);

        void doLogout();
    }

    public FlickrLoginCallback loginCallback;

    Checkable checkable;

    EditText token1;
    EditText token2;
    EditText token3;

    /**
     * The logged-in state lives only in memory and is set by the activity.
     */
    private boolean checked;

    public FlickrLoginDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
    }

    public FlickrLoginDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setDialogLayoutResource(R.layout.flickr_login_dialog);
    }

    @Override
    protected void onBindView(View view) {
        View checkboxView = view.findViewById(android.R.id.checkbox);
        if ((checkboxView != null) && (checkboxView instanceof Checkable)) {
            checkable = (Checkable) checkboxView;
            checkable.setChecked(checked);

            if (checked) {
                setSummary(R.string.login_preference_logged_in);
            } else {
                setSummary(R.string.login_preference_not_logged_in);
            }
        }
        super.onBindView(view);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        token1 = (EditText) view.findViewById(R.id.login_token1);
        token2 = (EditText) view.findViewById(R.id.login_token2);
        token3 = (EditText) view.findViewById(R.id.login_token3);
    }

    @Override
    protected void onClick() {
        // A checked click logs out at once with no dialog. An unchecked click opens the dialog.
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
            loginCallback.doLogin(token1.getText() + "-" + token2.getText() + "-" + token3.getText());
        }
    }

    public void setLoggedInStatus(boolean loggedIn) {
        this.checked = loggedIn;
        notifyChanged();
    }

    /**
     * Sets the state without notifyChanged. onResume calls it before the view is bound.
     */
    public void setCheckedInitialValue(boolean checked) {
        this.checked = checked;
    }
}
