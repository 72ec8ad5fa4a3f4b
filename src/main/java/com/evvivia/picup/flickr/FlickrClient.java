package com.evvivia.picup.flickr;

import android.content.SharedPreferences;

import com.evvivia.picup.RequestCancelledException;
import com.evvivia.picup.utils.LogUtils;
import com.evvivia.picup.utils.NetUtils;
import com.evvivia.picup.utils.RequestSender;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.methods.HttpPost;

/**
 * A Flickr client. The code the user gets from Flickr (a mini-token such as 123-456-789) is
 * exchanged once for an authorisation token, which uploads then use. Every call is signed with
 * api_sig, the MD5 of the secret followed by the sorted keys and values.
 */
public class FlickrClient {

    static final String API_KEY = "YOUR_FLICKR_API_KEY";
    static final String API_SECRET = "YOUR_FLICKR_API_SECRET";
    static final String REST_URL = "https://api.flickr.com/services/rest/";
    static final String UPLOAD_URL = "https://api.flickr.com/services/upload/";

    public static final String PREF_FLICKR_LOGGED_IN = "flickr_logged_in";
    public static final String PREF_FLICKR_TOKEN = "flickr_token";

    private static final String XML_RESPONSE_OK = "stat=\"ok\"";

    private final RequestSender requestSender = new RequestSender();

    public static boolean isEnabled(SharedPreferences prefs) {
        return prefs.getBoolean(PREF_FLICKR_LOGGED_IN, false);
    }

    public static void setLoggedInStatus(SharedPreferences prefs, boolean loggedIn) {
        prefs.edit().putBoolean(PREF_FLICKR_LOGGED_IN, loggedIn).commit();
    }

    public static void saveToken(SharedPreferences prefs, String token) {
        prefs.edit().putString(PREF_FLICKR_TOKEN, token).commit();
    }

    public static String getToken(SharedPreferences prefs) {
        return prefs.getString(PREF_FLICKR_TOKEN, null);
    }

    /**
     * Exchanges the mini-token for an authorisation token (flickr.auth.getFullToken).
     *
     * @throws AuthenticationException if Flickr does not accept the code
     */
    public String login(String miniToken) throws RequestCancelledException,
            AuthenticationException, IOException, NoSuchAlgorithmException {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("method", "flickr.auth.getFullToken");
        params.put("mini_token", miniToken);
        signParams(params);
        String response = requestSender.send(NetUtils.buildPostRequest(REST_URL, params));
        if (!response.contains(XML_RESPONSE_OK)) {
            throw new AuthenticationException("Flickr did not accept the code: " + response);
        }
        Matcher token = Pattern.compile("<token>([^<]+)</token>").matcher(response);
        if (!token.find()) {
            throw new IOException("token not found: " + response);
        }
        return token.group(1);
    }

    /**
     * Uploads the image with its description, none when null.
     */
    public void uploadImage(byte[] image, String description, String token)
            throws RequestCancelledException, IOException, NoSuchAlgorithmException {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("auth_token", token);
        if (description != null) {
            params.put("description", description);
        }
        signParams(params);
        HttpPost post = new HttpPost(UPLOAD_URL);
        post.setEntity(NetUtils.buildImageMultipartEntity(params, "photo", image));
        String response = requestSender.send(post);
        if (LogUtils.isDebugLog()) {
            LogUtils.logDebug("Image upload response: " + response);
        }
        if (!response.contains(XML_RESPONSE_OK)) {
            throw new IOException("upload to Flickr failed: " + response);
        }
    }

    /**
     * Cancels the running request and every later one of this instance.
     */
    public void cancelRequest() {
        requestSender.cancel();
    }

    void signParams(TreeMap<String, String> params) throws NoSuchAlgorithmException {
        params.put("api_key", API_KEY);
        StringBuilder signed = new StringBuilder(API_SECRET);
        for (String key : params.keySet()) {
            signed.append(key).append(params.get(key));
        }
        params.put("api_sig", NetUtils.md5Hex(signed.toString()));
    }
}
