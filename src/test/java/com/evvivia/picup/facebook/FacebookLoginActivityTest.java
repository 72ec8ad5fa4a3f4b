/*
 * Plays the browser for FacebookLoginActivity. It posts the e-mail and password form to LOGIN_URL
 * with the app's own HTTP client and takes the redirect's Location. It hands that URL to the
 * embedded WebView's client as if the page had started loading. It then reads the activity's
 * result through a Robolectric shadow and expects RESULT_OK with an enabled, unexpired
 * FacebookUserSession extra.
 */
package com.evvivia.picup.facebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.test.ActivityInstrumentationTestCase2;
import android.webkit.WebView;

import com.evvivia.picup.R;
import com.evvivia.picup.utils.NetUtils;

import java.util.TreeMap;

public class FacebookLoginActivityTest extends ActivityInstrumentationTestCase2<FacebookLoginActivity> {

    public FacebookLoginActivityTest() {
        super("com.evvivia.picup", FacebookLoginActivity.class);
    }

    /** The test plays the browser: it posts the login form and hands the redirect to the WebViewClient. */
    public void testSessionReturnedAfterLogin() throws Exception {
        TreeMap<String, String> form = new TreeMap<String, String>();
        form.put("email", "tester@mail.example");
        form.put("pass", "PASSWORD_PLACEHOLDER");
        // The server must answer the post with a redirect; with no Location header getFirstHeader
        // gives null and the test fails here.
        final String redirect = NetUtils.createHttpClient().execute(NetUtils.buildPostRequest(
                FacebookLoginActivity.LOGIN_URL, form)).getFirstHeader("Location").getValue();
        final WebView browser = (WebView) getActivity().findViewById(R.id.embedded_browser);
        // runOnMainSync runs the callback on the UI thread and blocks until it returns, so the
        // result asserted below is already set.
        getInstrumentation().runOnMainSync(new Runnable() {
            public void run() {
                browser.getWebViewClient().onPageStarted(browser, redirect, null);
            }
        });

        // The shadow exposes what the activity passed to setResult.
        assertEquals(Activity.RESULT_OK, shadowOf(getActivity()).getResultCode());
        FacebookUserSession session = (FacebookUserSession) shadowOf(getActivity()).getResultIntent()
                .getSerializableExtra(FacebookLoginActivity.USER_SESSION_RESULT_KEY);
        assertTrue(session.isEnabled() && !session.isExpired());
    }
}
