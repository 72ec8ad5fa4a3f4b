/*
 * Shows the Facebook login page in an embedded browser and watches the address of each page it
 * starts to load. When the browser reaches the success address, the session parameter is cut from
 * that URL, URL-decoded, parsed as JSON and turned into a FacebookUserSession. That session goes
 * back to the calling activity under USER_SESSION_RESULT_KEY with RESULT_OK. The cancel address, a
 * missing session parameter or a parse error all go through loginFailed instead. In every one of
 * these cases the activity sets its result and then finishes.
 */
package com.evvivia.picup.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvivia.picup.R;
import com.evvivia.picup.utils.LogUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

public class FacebookLoginActivity extends Activity {
    private static final String LOGIN_SUCCESS_URL = "https://www.facebook.com/connect/login_success.html";
    private static final String LOGIN_CANCEL_URL = "https://www.facebook.com/connect/login_failure.html";
    /**
     * The next and cancel_url parameters carry the two addresses that onPageStarted matches, so
     * changing either constant changes both the redirect and its detection.
     */
    public static String LOGIN_URL = "https://www.facebook.com/login.php?api_key="
            + "YOUR_FACEBOOK_API_KEY" + "&fbconnect=true&v=1.0&connect_display=popup"
            + "&return_session=true&skipcookie=true&next=" + LOGIN_SUCCESS_URL + "&cancel_url="
            + LOGIN_CANCEL_URL + "&req_perms=photo_upload";

    private WebView webView;

    public static final int FACEBOOK_LOGIN_FAILED_RESULT = 333;
    public static final String USER_SESSION_RESULT_KEY = "FACEBOOK_USER_SESSION";

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_login);

        webView = (WebView) findViewById(R.id.embedded_browser);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The client is installed before loadUrl so that the first redirect is already observed.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (LogUtils.isDebugLog()) {
                    LogUtils.logDebug(url);
                }
                // A prefix match lets the success page match even with a query string appended.
                if (url.startsWith(LOGIN_SUCCESS_URL)) {
                    // capture the result of the login
                    int resultIndex = url.indexOf("session=");
                    if (resultIndex > -1) {
                        // For example, "...login_success.html?session=abc&x=1" yields "abc&x=1",
                        // and the cut at the first "&" leaves "abc".
                        String session = url.substring(resultIndex + "session=".length());
                        if (session.indexOf("&") > -1) {
                            session = session.substring(0, session.indexOf("&"));
                        }
                        String decodeSession = URLDecoder.decode(session);
                        if (LogUtils.isDebugLog()) {
                            LogUtils.logDebug("JSON result received");
                        }

                        try {
                            JSONObject json = new JSONObject(decodeSession);
                            // The JSON expiry is in seconds and is scaled to milliseconds, e.g.
                            // 1234 becomes 1234000; a value of 0 stays 0, which
                            // FacebookUserSession reads as never expiring.
                            long expiresMillis = json.getLong("expires") * 1000;
                            FacebookUserSession userSession = new FacebookUserSession(json
                                    .getString("session_key"),
                                    json.getString("secret"), expiresMillis);
                            if (LogUtils.isDebugLog()) {
                                LogUtils.logDebug("User session = " + userSession);
                            }
                            setResult(RESULT_OK, new Intent().putExtra(
                                    USER_SESSION_RESULT_KEY,
                                    userSession));
                            finish();
                        } catch (Exception e) {
                            loginFailed("Failed to parse Facebook login result");
                        }
                    } else {
                        loginFailed("Failed to find result of Facebook login");
                    }
                } else if (url.startsWith(LOGIN_CANCEL_URL)) {
                    loginFailed("Failed to log into Facebook");
                }
            }
        });

        webView.loadUrl(LOGIN_URL);
    }

    /**
     * Logs the reason, returns FACEBOOK_LOGIN_FAILED_RESULT with no data Intent, and closes the
     * activity.
     */
    private void loginFailed(String error) {
        LogUtils.logError(error);
        setResult(FACEBOOK_LOGIN_FAILED_RESULT);
        finish();
    }

}
