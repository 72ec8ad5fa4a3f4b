package com.evvivia.picup.twitpic;

import android.content.SharedPreferences;

import com.evvivia.picup.Credentials;
import com.evvivia.picup.RequestCancelledException;
import com.evvivia.picup.utils.LogUtils;
import com.evvivia.picup.utils.NetUtils;
import com.evvivia.picup.utils.RequestSender;

import java.io.IOException;
import java.util.TreeMap;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.auth.BasicScheme;

/**
 * A Twitpic client. Twitpic accounts are Twitter accounts, so a login is checked against
 * Twitter's verify_credentials; uploads go to Twitpic's upload API with the same credentials.
 */
public class TwitpicClient {

    static final String VERIFY_CREDENTIALS_URL = "https://twitter.com/account/verify_credentials.xml";
    static final String UPLOAD_URL = "https://twitpic.com/api/upload";

    public static final String PREF_TWITPIC_CREDENTIALS = "twitpic";
    public static final String PREF_TWITPIC_LOGGED_IN = "twitpic_logged_in";

    /**
     * Twitter's answer to a wrong username or password carries this element.
     */
    private static final String XML_RESPONSE_ERROR = "<error>";
    private static final String XML_RESPONSE_OK = "stat=\"ok\"";

    private final RequestSender requestSender = new RequestSender();

    public static boolean isTwitpicEnabled(SharedPreferences prefs) {
        return prefs.getBoolean(PREF_TWITPIC_LOGGED_IN, false);
    }

    public static void setTwitpicLoggedInStatus(SharedPreferences prefs, boolean loggedIn) {
        prefs.edit().putBoolean(PREF_TWITPIC_LOGGED_IN, loggedIn).commit();
    }

    /**
     * The stored value holds username and password separated by a newline.
     */
    public static Credentials createTwitpicCredentials(SharedPreferences prefs) {
        return new Credentials(prefs.getString(PREF_TWITPIC_CREDENTIALS, ""));
    }

    /**
     * Checks the username and password.
     *
     * @throws AuthenticationException in case of wrong username or password
     */
    public void login(String username, String password) throws RequestCancelledException,
            AuthenticationException, IOException {
        HttpGet request = new HttpGet(VERIFY_CREDENTIALS_URL);
        request.addHeader(new BasicScheme().authenticate(
                new UsernamePasswordCredentials(username, password), request));
        String response = requestSender.send(request);
        if (response.contains(XML_RESPONSE_ERROR)) {
            throw new AuthenticationException("Wrong username or password");
        }
    }

    /**
     * Uploads the image with its message, none when null.
     */
    public void uploadImage(byte[] image, String message, String username, String password)
            throws RequestCancelledException, IOException {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        if (message != null) {
            params.put("message", message);
        }
        HttpPost post = new HttpPost(UPLOAD_URL);
        post.setEntity(NetUtils.buildImageMultipartEntity(params, "media", image));
        String response = requestSender.send(post);
        if (LogUtils.isDebugLog()) {
            LogUtils.logDebug("Image upload response: " + response);
        }
        if (!response.contains(XML_RESPONSE_OK)) {
            throw new IOException("upload to Twitpic failed: " + response);
        }
    }

    /**
     * Cancels the running request and every later one of this instance.
     */
    public void cancelRequest() {
        requestSender.cancel();
    }
}
