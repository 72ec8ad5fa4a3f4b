/*
 * Instrumentation tests for LoginDialogPreference. They cover binding of the username and password
 * fields, persisting credentials as one newline-joined string, saving and restoring instance
 * state, logout on click, and the summary text. setUp snapshots all shared preferences and
 * installs a callback that only records whether doLogin or doLogout ran. tearDown restores the
 * snapshot and clears the flags so no test leaks state into the next. Several tests pass a
 * ListView whose findViewTraversal returns prepared widgets by id, so binding code finds
 * controlled fields without inflating a layout.
 */
package com.evvivia.picup;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.test.InstrumentationTestCase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.evvivia.picup.testutils.TestUtils;

import java.util.Map;

public class LoginDialogPreferenceTest extends InstrumentationTestCase {

    private LoginDialogPreference login;
    private Map<String, ?> oldPrefs;
    boolean doLoginCalled;
    boolean doLogoutCalled;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Taken before any test writes, such as the "facebook" key set in
        // testValuesAreStoredWhenDialogClosedPositively.
        oldPrefs = TestUtils.getPreferences(getInstrumentation()).getAll();
        // Created fresh with null attributes for every test; some tests replace it with a
        // subclass.
        login = new LoginDialogPreference(getContext(), null);

        login.loginCallback = new LoginDialogPreference.LoginCallback() {
            @Override
            public void doLogin(Credentials credentials) {
                doLoginCalled = true;
            }
            @Override
            public void doLogout() {
                doLogoutCalled = true;
            }
        };
    }

    @Override
    protected void tearDown() throws Exception {
        TestUtils.replaceAllPreferences(getInstrumentation(), oldPrefs);
        doLoginCalled = false;
        doLogoutCalled = false;
        super.tearDown();
    }

    public void testTextFieldsAreSetUp() throws Exception {
        final EditText userName = new EditText(getContext());
        final EditText password = new EditText(getContext());
        // findViewById on this view yields userName for R.id.username, password for R.id.password
        // and null for any other id.
        View viewMock = new ListView(getContext()) {
            @Override
            protected View findViewTraversal(int id) {
                EditText text = null;
                switch (id) {
                case R.id.username:
                    text = userName;
                    break;
                case R.id.password:
                    text = password;
                    break;
                }
                return text;
            }

        };

        // Fixes the persisted value, so onSetInitialValue(true, null) restores from it without
        // reading preferences. The asserts expect "username123" before the newline as the username
        // and "password456" after it as the password.
        login = new LoginDialogPreference(getContext(), null) {
            public String getPersistedString(String defaultReturnValue) {
                return "username123\npassword456"; 
            }
        };
        login.onSetInitialValue(true, null);

        login.onBindDialogView(viewMock);

        assertSame(userName, login.userName);
        assertSame(password,  login.password);
        assertEquals("username123", userName.getText().toString());
        assertEquals("password456", password.getText().toString());
    }

    public void testValuesAreStoredWhenDialogClosedPositively() throws Exception {
        // Resets the facebook preference so the persisted value checked later comes only from this
        // test.
        TestUtils.writePreferenceString(getInstrumentation(), "facebook", "");
        // A running AccountsActivity supplies the PreferenceManager that the preference persists
        // through.
        AccountsActivity activity = startActivity();

        try {
            // Makes the preference persistent under the "facebook" key, the entry reset above.
            attachPreferenceManager(login, activity.getPreferenceManager());

            // Widgets are assigned directly instead of being bound from a dialog view.
            login.userName = new EditText(getContext());
            login.userName.setText("john");
            login.password = new EditText(getContext());
            login.password.setText("secret");
            login.checkable = new CheckBox(getContext());
            login.onDialogClosed(true);

            Thread.sleep(100);
            assertEquals("john", login.credentials.getUsername());
            assertEquals("secret", login.credentials.getPassword());

            assertTrue(doLoginCalled);

            // Persisted form is username, newline, password: "john\nsecret".
            assertEquals("john\nsecret",  login.getPersistedString(null));
        } finally {
            activity.finish();
        }
    }

    public void testSaveAndRestoreInstanceState() throws Exception {
        login.credentials = new Credentials("john", "secret");
        // With persistence off, the test expects the credentials to survive only through the saved
        // Parcelable, restored into a fresh instance.
        login.setPersistent(false);

        Parcelable savedInstanceState = login.onSaveInstanceState();

        LoginDialogPreference newLogin = new LoginDialogPreference(getContext(), null);
        newLogin.onRestoreInstanceState(savedInstanceState);

        assertEquals("john", newLogin.credentials.getUsername());
        assertEquals("secret", newLogin.credentials.getPassword());
    }


    public void testLogoutWhenLoggedInAndClicked() throws Exception {
        final CheckBox checkBox = new CheckBox(getContext());
        View viewMock = new ListView(getContext()) {
            @Override
            protected View findViewTraversal(int id) {
                // Only the checkbox id resolves; any other lookup gets null.
                return id == android.R.id.checkbox ? checkBox : null;
            }
        };

        // Passing false means the given default credentials are used rather than a persisted
        // value.
        login.onSetInitialValue(false, new Credentials("test1", "test2"));
        login.setCheckedInitialValue(true);

        login.onBindView(viewMock);
        // Bind, click, bind again, so the checkbox shows the state after the click; it is expected
        // unchecked with doLogout called.
        login.onClick();
        login.onBindView(viewMock);

        Thread.sleep(1000);
        assertFalse(login.checkable.isChecked());
        assertTrue(doLogoutCalled);
    }

    public void testSetSummaryToUsernameWhenUserLoggedIn() throws Exception {
        final CheckBox checkBox = new CheckBox(getContext());
        View viewMock = new ListView(getContext()) {
            @Override
            protected View findViewTraversal(int id) {
                return id == android.R.id.checkbox ? checkBox : null;
            }

        };

        login.onSetInitialValue(false, new Credentials("test1", "test2"));
        login.setCheckedInitialValue(true);

        login.onBindView(viewMock);

        // When checked, the summary is expected to be the username "test1", not a string resource.
        assertEquals("test1", login.getSummary());
    }

    public void testSetSummaryToNotLoggedInWhenUserNotLoggedIn() throws Exception {
        final CheckBox checkBox = new CheckBox(getContext());
        View viewMock = new ListView(getContext()) {
            @Override
            protected View findViewTraversal(int id) {
                return id == android.R.id.checkbox ? checkBox : null;
            }

        };

        // Unchecked with Credentials(null), the summary is expected to be the not-logged-in
        // string.
        login.onSetInitialValue(false, new Credentials(null));
        login.setCheckedInitialValue(false);

        login.onBindView(viewMock);

        assertEquals(getContext().getText(R.string.login_preference_not_logged_in), login.getSummary());
    }

    ////////////////////////////////
    // helper methods

    private Context getContext() {
        return getInstrumentation().getTargetContext();
    }

    private void attachPreferenceManager(LoginDialogPreference loginDialogPreference,
            PreferenceManager preferenceManager) {
        loginDialogPreference.onAttachedToHierarchy(preferenceManager);
        loginDialogPreference.setPersistent(true);
        loginDialogPreference.setKey("facebook");
    }

    private AccountsActivity startActivity() {
        Intent intent = new Intent(getContext(), AccountsActivity.class);
        // Needed because the start comes from the instrumentation context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return (AccountsActivity) getInstrumentation().startActivitySync(intent);
    }
}
