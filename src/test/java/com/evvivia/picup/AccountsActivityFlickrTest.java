/*
 * Drives the Flickr login from the Accounts screen. It types a three-part code into the login
 * dialog, confirms it and waits for the login to finish. It then checks the stored logged-in flag
 * and the preference summary. The first code is expected to be rejected and the second to be
 * accepted.
 */
package com.evvivia.picup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.test.ActivityInstrumentationTestCase2;
import android.test.TouchUtils;
import android.widget.EditText;

import com.evvivia.picup.flickr.FlickrClient;
import com.evvivia.picup.flickr.FlickrLoginDialogPreference;
import com.evvivia.picup.testutils.TestUtils;

/** Logs into Flickr from the Accounts screen with a code; a wrong one shows the failed dialog. */
public class AccountsActivityFlickrTest extends ActivityInstrumentationTestCase2<AccountsActivity> {

    public AccountsActivityFlickrTest() {
        super("com.evvivia.picup", AccountsActivity.class);
    }

    public void testLoginWithCode() throws Exception {
        login("111");
        // The rejected code 123-456-111 is expected to open the failed dialog, which is closed
        // here before the second attempt.
        getActivity().dismissDialog(AccountsActivity.DIALOG_LOGIN_FAILED);
        assertFalse(FlickrClient.isEnabled(TestUtils.getPreferences(getInstrumentation())));

        login("789");
        assertTrue(FlickrClient.isEnabled(TestUtils.getPreferences(getInstrumentation())));
        assertEquals(getActivity().getText(R.string.login_preference_logged_in),
                getActivity().findPreference("flickr").getSummary());
    }

    private void login(final String codeEnd) throws Exception {
        // The fourth list row is expected to be the flickr preference; while it is unchecked, its
        // click opens the code dialog.
        TouchUtils.clickView(this, getActivity().getListView().getChildAt(3));
        final AlertDialog dialog = (AlertDialog) ((FlickrLoginDialogPreference) getActivity()
                .findPreference("flickr")).getDialog();
        // Dialog views are changed on the main thread. The positive click closes the dialog with a
        // positive result, which joins the parts into 123-456-codeEnd for doLogin.
        getInstrumentation().runOnMainSync(new Runnable() {
            public void run() {
                ((EditText) dialog.findViewById(R.id.login_token1)).setText("123");
                ((EditText) dialog.findViewById(R.id.login_token2)).setText("456");
                ((EditText) dialog.findViewById(R.id.login_token3)).setText(codeEnd);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        });
        getInstrumentation().waitForIdleSync();
        // Polls every 200 ms while the activity's progress dialog is shown and gives up after 50
        // tries, about 10 seconds.
        for (int i = 0; i < 50 && getActivity().progressDialog != null; i++) {
            Thread.sleep(200);
        }
        getInstrumentation().waitForIdleSync();
    }
}
