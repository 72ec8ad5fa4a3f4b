package com.evvivia.picup.facebook;

import android.content.SharedPreferences;

import com.evvivia.picup.Credentials;
import com.evvivia.picup.RequestCancelledException;
import com.evvivia.picup.utils.LogUtils;
import com.evvivia.picup.utils.NetUtils;
import com.evvivia.picup.utils.RequestSender;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A Facebook client for the REST API: desktop login (token, login form, session) and photo upload.
 * Every API call is signed with the MD5 of its sorted key=value pairs followed by the secret.
 */
public class FacebookClient {

    static final String API_KEY = "YOUR_FACEBOOK_API_KEY";
    static final String API_SECRET = "YOUR_FACEBOOK_API_SECRET";
    static final String API_VERSION = "1.0";
    static final String REST_SERVER_URL = "https://api.facebook.com/restserver.php";
    static final String LOGIN_URL = "https://www.facebook.com/login.php";

    public static final String PREF_FACEBOOK_SESSION_KEY = "facebook_session_key";
    public static final String PREF_FACEBOOK_SECRET = "facebook_secret";
    public static final String PREF_FACEBOOK_EXPIRES = "facebook_expires";
    public static final String PREF_FACEBOOK_CREDENTIALS = "facebook";

    /**
     * Key that every error response of the REST API carries.
     */
    private static final String JSON_RESPONSE_ERROR = "error_code";

    private final RequestSender requestSender = new RequestSender();

    /**
     * Missing preferences give a session that is not enabled; a missing expiry means never.
     */
    public static FacebookUserSession createFacebookUserSession(SharedPreferences prefs) {
        return new FacebookUserSession(prefs.getString(PREF_FACEBOOK_SESSION_KEY, null),
                prefs.getString(PREF_FACEBOOK_SECRET, null), prefs.getLong(PREF_FACEBOOK_EXPIRES, 0));
    }

    public static void saveFacebookUserSession(SharedPreferences prefs, String sessionKey,
            String secret, long expiresMillis) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_FACEBOOK_SESSION_KEY, sessionKey);
        editor.putString(PREF_FACEBOOK_SECRET, secret);
        editor.putLong(PREF_FACEBOOK_EXPIRES, expiresMillis);
        editor.commit();
    }

    public static void deleteFacebookUserSession(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PREF_FACEBOOK_SESSION_KEY);
        editor.remove(PREF_FACEBOOK_SECRET);
        editor.remove(PREF_FACEBOOK_EXPIRES);
        editor.commit();
    }

    /**
     * The stored value holds username and password separated by a newline.
     */
    public static Credentials createFacebookCredentials(SharedPreferences prefs) {
        return new Credentials(prefs.getString(PREF_FACEBOOK_CREDENTIALS, ""));
    }

    /**
     * Logs in with a username and password: a new token is authorised through the login form,
     * then exchanged for a session.
     */
    public FacebookUserSession login(Credentials credentials) throws IOException,
            NoSuchAlgorithmException, JSONException, RequestCancelledException {
        String token = createToken();
        loginRequest(token, credentials.getUsername(), credentials.getPassword());
        return getSession(token);
    }

    /**
     * Calls auth.createToken, whose answer is a JSON string.
     */
    public String createToken() throws IOException, NoSuchAlgorithmException, JSONException,
            RequestCancelledException {
        Object response = new JSONTokener(callMethod("auth.createToken",
                new TreeMap<String, String>(), API_SECRET)).nextValue();
        if (!(response instanceof String)) {
            throw new IOException("no token in response: " + response);
        }
        return (String) response;
    }

    /**
     * Submits the login form for the token. A wrong password is not reported here; the token
     * then stays unauthorised and getSession fails.
     */
    public void loginRequest(String authToken, String userName, String password)
            throws ClientProtocolException, IOException, RequestCancelledException {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("api_key", API_KEY);
        params.put("auth_token", authToken);
        params.put("email", userName);
        params.put("pass", password);
        requestSender.send(NetUtils.buildPostRequest(LOGIN_URL, params));
    }

    /**
     * Calls auth.getSession. Facebook gives the expiry in seconds, 0 for never.
     */
    public FacebookUserSession getSession(String authToken) throws IOException,
            NoSuchAlgorithmException, JSONException, RequestCancelledException {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("auth_token", authToken);
        JSONObject json = callMethodForObject("auth.getSession", params, API_SECRET);
        return new FacebookUserSession(json.getString("session_key"), json.getString("secret"),
                json.getLong("expires") * 1000);
    }

    /**
     * Calls photos.upload in the user's session, signed with the session's secret.
     *
     * @param caption the caption, none when null
     */
    public void uploadImage(byte[] image, String caption, FacebookUserSession userSession)
            throws IOException, NoSuchAlgorithmException, JSONException, RequestCancelledException {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("session_key", userSession.getSessionKey());
        if (caption != null) {
            params.put("caption", caption);
        }
        signParams("photos.upload", params, userSession.getSecret());
        HttpPost post = new HttpPost(REST_SERVER_URL);
        post.setEntity(NetUtils.buildImageMultipartEntity(params, "photo", image));
        String response = requestSender.send(post);
        if (LogUtils.isDebugLog()) {
            LogUtils.logDebug("Image upload response: " + response);
        }
        checkResponse(new JSONObject(response));
    }

    /**
     * Cancels the running request and every later one of this instance.
     */
    public void cancelRequest() {
        requestSender.cancel();
    }

    private JSONObject callMethodForObject(String method, TreeMap<String, String> params,
            String secret) throws IOException, NoSuchAlgorithmException, JSONException,
            RequestCancelledException {
        JSONObject json = new JSONObject(callMethod(method, params, secret));
        checkResponse(json);
        return json;
    }

    private String callMethod(String method, TreeMap<String, String> params, String secret)
            throws IOException, NoSuchAlgorithmException, RequestCancelledException {
        signParams(method, params, secret);
        return requestSender.send(NetUtils.buildPostRequest(REST_SERVER_URL, params));
    }

    /**
     * Adds the parameters every call carries, then sig over all of them.
     */
    void signParams(String method, TreeMap<String, String> params, String secret)
            throws NoSuchAlgorithmException {
        params.put("method", method);
        params.put("api_key", API_KEY);
        params.put("v", API_VERSION);
        params.put("format", "JSON");
        params.put("call_id", String.valueOf(System.currentTimeMillis()));
        StringBuilder signed = new StringBuilder();
        for (String key : params.keySet()) {
            signed.append(key).append('=').append(params.get(key));
        }
        params.put("sig", NetUtils.md5Hex(signed.append(secret).toString()));
    }

    private void checkResponse(JSONObject json) throws IOException {
        if (json.has(JSON_RESPONSE_ERROR)) {
            throw new IOException("Facebook error " + json.optString(JSON_RESPONSE_ERROR) + ": "
                    + json.optString("error_msg"));
        }
    }
}
