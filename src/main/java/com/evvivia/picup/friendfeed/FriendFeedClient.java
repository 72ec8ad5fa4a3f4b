package com.evvivia.picup.friendfeed;

import android.content.SharedPreferences;

import com.evvivia.picup.Credentials;
import com.evvivia.picup.RequestCancelledException;
import com.evvivia.picup.utils.HostnameVerifierWithDomainRootMatch;
import com.evvivia.picup.utils.InputStreamBodyWithLength;
import com.evvivia.picup.utils.LogUtils;
import com.evvivia.picup.utils.NetUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.RequestAddCookies;
import org.apache.http.client.protocol.ResponseProcessCookies;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple FriendFeed client focusing on the functionality needed for a
 * basic uploader solution.
 */
public class FriendFeedClient {
    
    /**
     * Base of the login form's "next" value; the API calls go to API_BASE_URL.
     */
    static final String BASE_URL = "https://friendfeed.com";
    static final String API_BASE_URL = "https://friendfeed.com";
    static final String LOGIN_URL = "https://www.friendfeed.com/account/login";
    static final String REMOTE_KEY_URL = "/account/api";
    static final String VALIDATE_URL = "/api/validate";
    static final String UPLOAD_URL = "/api/share";
    static final String HOST_HEADER = "friendfeed.com";
    
    private static final Charset UTF8 = Charset.forName("UTF-8");
    
    /**
     * Key of the boolean that the validate response must carry as true.
     */
    private static final String JSON_RESPONSE_SUCCESS = "success";
    /**
     * If this key is present in any API response, the call counts as failed.
     */
    private static final String JSON_RESPONSE_ERROR = "errorCode";
    
    public static final String PREF_FRIENDFEED_NICKNAME = "friendfeed_nickname";
    public static final String PREF_FRIENDFEED_REMOTEKEY = "friendfeed_remotekey";
    public static final String PREF_FRIENDFEED_CREDENTIALS = "friendfeed";
    
    /**
     * Guards the four request fields and the cancel flag. A request is stored under this lock
     * before it is sent, so cancelRequest can abort it.
     */
    private final Object requestLock = new Object();
    
    private HttpGet getLoginPageRequest;
    private HttpPost loginPostRequest;
    private HttpGet validateNickRemoteKeyRequest;
    private HttpPost uploadRequest;
    /**
     * Never reset. After one cancel, every later call on this instance throws
     * RequestCancelledException.
     */
    private volatile boolean requestCancelled;
    
    /**
     * Missing preferences give a session with a null nickname and/or remote key.
     */
    public static FriendFeedUserSession createFriendFeedUserSession(SharedPreferences prefs) {
        return new FriendFeedUserSession(
                prefs.getString(PREF_FRIENDFEED_NICKNAME, null),
                prefs.getString(PREF_FRIENDFEED_REMOTEKEY, null));
    }
    
    public static void saveFriendFeedUserSession(SharedPreferences prefs, FriendFeedUserSession userSession) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_FRIENDFEED_NICKNAME, userSession.getNickname());
        editor.putString(PREF_FRIENDFEED_REMOTEKEY, userSession.getRemoteKey());
        editor.commit();
    }
    
    public static void deleteFriendFeedUserSession(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PREF_FRIENDFEED_NICKNAME);
        editor.remove(PREF_FRIENDFEED_REMOTEKEY);
        editor.commit();
    }
    
    /**
     * An absent preference gives Credentials built from the empty string. The stored value holds
     * username and password separated by a newline.
     */
    public static Credentials createFriendFeedCredentials(SharedPreferences prefs) {
        return new Credentials(prefs.getString(PREF_FRIENDFEED_CREDENTIALS, ""));
    }
    
    /**
     * Logs into the user's account and fetches the remote key needed by
     * different services (upload, ...) to use the FriendFeed API.
     * 
     * @param username the username, email, etc. to login with
     * @param password the password
     * @return a {@link FriendFeedUserSession} with the user's nickname and
     *         remote key
     * @throws IOException in case of an error
     * @throws RequestCancelledException if the request was cancelled by the user
     * @throws AuthenticationException in case of wrong username or password
     */
    public FriendFeedUserSession loginRequest(String username, String password)
            throws IOException, RequestCancelledException, AuthenticationException {
        DefaultHttpClient httpClient = NetUtils.createHttpClient();
        // The cookie interceptors carry the login page's cookies into the login POST, which uses
        // the same client.
        httpClient.addRequestInterceptor(new RequestAddCookies());
        httpClient.addResponseInterceptor(new ResponseProcessCookies());
        
        // Assumes the "https" scheme of this client uses an SSLSocketFactory; any other factory
        // makes the cast throw.
        SSLSocketFactory socketFactory =
                (SSLSocketFactory) httpClient.getConnectionManager().getSchemeRegistry().getScheme("https").getSocketFactory();
        socketFactory.setHostnameVerifier(new HostnameVerifierWithDomainRootMatch());
        
        try {
            // Each step follows the same order: store the request under the lock, then check the
            // flag. If cancel ran before the store, the flag catches it. If it runs after, abort()
            // hits the stored request.
            synchronized (requestLock) {
                getLoginPageRequest = buildLoginFormGetRequest();
            }
            if (requestCancelled) {
                throw new RequestCancelledException("request cancelled by user");
            }
            
            // The client is not shut down here, because the POST below must reuse its cookies.
            String loginPageResponse = NetUtils.sendRequest(httpClient, getLoginPageRequest);
            String parameterAt = parseAtFromLoginPage(loginPageResponse);
            
            synchronized (requestLock) {
                loginPostRequest = buildLoginFormPostRequest(username, password, parameterAt);
            }
            if (requestCancelled) {
                throw new RequestCancelledException("request cancelled by user");
            }
            
            String loginPostResponse = NetUtils.sendRequest(httpClient, loginPostRequest);
            String remoteKey = parseGetRemoteKeyResponse(loginPostResponse);
            
            // The login name may be an email, so the nickname is read from the key page.
            String nickname = parseNicknameFromRemoteKeyResponse(loginPostResponse);
            validateNicknameRemoteKey(nickname, remoteKey);
            return new FriendFeedUserSession(nickname, remoteKey);
        } catch (IOException e) {
            // An aborted request surfaces as IOException, so it is reported as a cancel when the
            // flag is set.
            if (requestCancelled) {
                throw new RequestCancelledException("Request cancelled by user");
            }
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * Build the request to get the login form.
     */
    HttpGet buildLoginFormGetRequest() {
        HttpGet getLoginPage = new HttpGet(LOGIN_URL);
        getLoginPage.setHeader("Content-Type", "application/x-www-form-urlencoded");
        return getLoginPage;
    }
    
    /**
     * Parses the login page to extract the "at" parameter.
     *
     * @throws IOException if parsing the page fails
     */
    String parseAtFromLoginPage(String responseText) throws IOException {
        // Expects the name attribute before value inside one input tag, e.g. name="at"
        // value="12345_67890" yields 12345_67890. The captured value may be empty.
        String pattern = "<input [^<>]*name=\"at\" value=\"([^\"]*)\"";
        Matcher matcher = Pattern.compile(pattern).matcher(responseText);
        if (!matcher.find() || matcher.groupCount() != 1) {
            throw new IOException("at parameter not found");
        }
        return matcher.group(1);
    }
    
    /**
     * Builds the POST request to submit the login form.
     *
     * @param nickname FriendFeed nickname or email
     * @param password FriendFeed password
     * @param parameterAt the "at" parameter of the login form
     * @throws UnsupportedEncodingException if the default encoding is unsupported
     */
    HttpPost buildLoginFormPostRequest(String nickname, String password, String parameterAt)
            throws UnsupportedEncodingException {
        HttpPost loginPost = new HttpPost(LOGIN_URL);
        loginPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        loginPost.setHeader("Host", HOST_HEADER);
        
        // TreeMap sorts the keys, so the body order is fixed: at, email, next, password.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("at", parameterAt);
        params.put("email", nickname);
        // After login the site redirects here, so the POST response is the API key page parsed
        // below.
        params.put("next", BASE_URL + REMOTE_KEY_URL);
        params.put("password", password);
        
        loginPost.setEntity(new StringEntity(NetUtils.paramsToString(params)));
        return loginPost;
    }
    
    /**
     * Parses the result of logging in so it returns the remote key.
     *
     * @param remoteKeyResponseText HTML page
     * @return the remote key to be used to perform remote tasks (upload, ...)
     * @throws IOException if the remote key cannot be extracted
     */
    String parseGetRemoteKeyResponse(String remoteKeyResponseText) throws IOException {
        // the remotekey table holds the nickname and remote key rows
        String[] remoteKeyTable =
                remoteKeyResponseText.split("<table[^<>]*class=\"remotekey\"[^<>]*>");
        // Fails unless exactly one remotekey table opening tag is found and page text follows it.
        if (remoteKeyTable.length != 2) {
            throw new IOException("remotekey not found: " + remoteKeyResponseText);
        }
        
        // The greedy leading .* selects the last cell without nested tags in the rest of the page.
        // The remote key row must therefore be the last such cell.
        String remoteKeyPattern = "(?s).*<td[^>]*>([^<]*)</td>.*";
        Matcher remoteKeyMatcher = Pattern.compile(remoteKeyPattern)
                .matcher(remoteKeyTable[1]);
        if (!remoteKeyMatcher.find() || remoteKeyMatcher.groupCount() != 1) {
            throw new IOException("remotekey not found: " + remoteKeyResponseText);
        }
        
        return remoteKeyMatcher.group(1);
    }
    
    /**
     * Parses the nickname, the first value cell of the remotekey table, from the key page.
     *
     * @throws IOException if the nickname cannot be extracted
     */
    String parseNicknameFromRemoteKeyResponse(String remoteKeyResponseText) throws IOException {
        Matcher nicknameMatcher = Pattern.compile(
                "(?s)<table[^<>]*class=\"remotekey\"[^<>]*>.*?<td class=\"value\">([^<]*)</td>")
                .matcher(remoteKeyResponseText);
        if (!nicknameMatcher.find()) {
            throw new IOException("nickname not found: " + remoteKeyResponseText);
        }
        return nicknameMatcher.group(1);
    }
    
    /**
     * Checks if the nickname and remoteKey pair is valid.
     * @throws IOException in case of an error with the request
     * @throws RequestCancelledException if the request was cancelled
     * @throws AuthenticationException if the credentials are invalid
     */
    public void validateNicknameRemoteKey(String nickname, String remoteKey)
            throws AuthenticationException, RequestCancelledException, IOException {
        try {
            synchronized (requestLock) {
                validateNickRemoteKeyRequest = buildValidateNickRemoteKeyRequest();
                addAuthHeader(nickname, remoteKey, validateNickRemoteKeyRequest);
            }
            if (requestCancelled) {
                throw new RequestCancelledException("Request cancelled by user");
            }
            
            try {
                // A JSON parse failure is reported as IOException, so it is not checked against
                // the cancel flag.
                String responseTxt = NetUtils.sendRequestAndShutdown(validateNickRemoteKeyRequest);
                handleValidateNickRemoteKeyResponse(responseTxt);
            } catch (JSONException e) {
                throw new IOException("error converting response to JSON object");
            }
            
            if (LogUtils.isDebugLog()) {
                LogUtils.logDebug("request sending finished");
            }
        } catch (IOException e) {
            if (requestCancelled) {
                throw new RequestCancelledException("Request cancelled by user");
            }
            throw e;
        }
    }
    
    /**
     * Returns the HTTP request to check validity of a nickname and remote key
     * pair.
     */
    HttpGet buildValidateNickRemoteKeyRequest() {
        return new HttpGet(API_BASE_URL + VALIDATE_URL);
    }
    
    /**
     * Handle the response to checking nickname and remote key pair.
     *
     * @param responseTxt response as JSON string
     * @throws JSONException if the response isn't a valid JSON response
     */
    void handleValidateNickRemoteKeyResponse(String responseTxt)
            throws JSONException, AuthenticationException {
        JSONObject response = new JSONObject(responseTxt);
        // A missing "success" key makes getBoolean throw JSONException, not
        // AuthenticationException.
        if (response.has(JSON_RESPONSE_ERROR) || !response.getBoolean(JSON_RESPONSE_SUCCESS)) {
            throw new AuthenticationException("Wrong username of password");
        }
    }
    
    /**
     * Uploads the given image and comment to the user's FriendFeed page.
     * 
     * @param image bytes to be uploaded and saved as jpg
     * @param comment attached to the image
     * @param nickname FriendFeed nickname
     * @param remoteKey FriendFeed remote key
     * 
     * @throws IOException in case of request failure
     * @throws AuthenticationException in case of an invalid (nickname, remoteKey) credential pair
     * @throws RequestCancelledException if the request was cancelled
     */
    public void uploadImage(byte[] image, String comment, String nickname, String remoteKey)
            throws IOException, AuthenticationException, RequestCancelledException {
        try {
            synchronized (requestLock) {
                uploadRequest = buildUploadImageRequest(image, comment);
                addAuthHeader(nickname, remoteKey, uploadRequest);
            }
            if (requestCancelled) {
                throw new RequestCancelledException("Request cancelled by user");
            }
            
            String response = NetUtils.sendRequestAndShutdown(uploadRequest);
            if (LogUtils.isDebugLog()) {
                LogUtils.logDebug("Image upload response: " + response);
            }
            checkUploadResponse(response);
        } catch (IOException e) {
            if (requestCancelled) {
                throw new RequestCancelledException("Request cancelled by user");
            }
            throw e;
        } catch (JSONException e) {
            // Unlike IOException, a parse failure here is reported as a failure even after a
            // cancel.
            throw new IOException("failed parsing upload response");
        }
    }
    
    /**
     * Only the error key is checked; a response without "success" still counts as an upload.
     */
    private void checkUploadResponse(String response) throws JSONException, IOException {
        JSONObject json = new JSONObject(response);
        if (json.has(JSON_RESPONSE_ERROR)) {
            throw new IOException("upload to FriendFeed failed");
        }
    }
    
    /**
     * Builds the upload image request.
     *
     * @param image bytes to be saved as jpg
     * @param title attached to the image
     * @throws UnsupportedEncodingException if the encoding is unsupported
     */
    HttpPost buildUploadImageRequest(byte[] image, String title) throws UnsupportedEncodingException {
        HttpPost post = new HttpPost(API_BASE_URL + UPLOAD_URL);
        
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("title", new StringBody(title, UTF8));
        // Every image is labelled image/jpeg under the fixed file name picture.jpg in part
        // "file0", whatever its actual bytes.
        entity.addPart("file0", new InputStreamBodyWithLength(
                new ByteArrayInputStream(image), "image/jpeg", "picture.jpg"));
        
        post.setEntity(entity);
        return post;
    }
    
    /**
     * Cancels all running and future requests still bound to this
     * FriendFeedClient instance.
     */
    public void cancelRequest() {
        synchronized (requestLock) {
            // The flag is set first, under the lock, so a request stored after this block is
            // caught by the flag check that follows the store.
            requestCancelled = true;
            // The fields keep the last request built, so abort() also reaches requests that have
            // already completed.
            if (getLoginPageRequest != null) {
                getLoginPageRequest.abort();
            }
            if (loginPostRequest != null) {
                loginPostRequest.abort();
            }
            if (validateNickRemoteKeyRequest != null) {
                validateNickRemoteKeyRequest.abort();
            }
            if (uploadRequest != null) {
                uploadRequest.abort();
            }
        }
    }
    
    /**
     * Adds the basic auth header with the given nickname and remote key to the
     * request.
     */
    void addAuthHeader(String nickname, String remoteKey, HttpRequestBase request)
            throws AuthenticationException {
        // The nickname is the Basic user name and the remote key is the password.
        org.apache.http.auth.Credentials httpCreds = new UsernamePasswordCredentials(
                nickname, remoteKey);
        BasicScheme basicAuth = new BasicScheme();
        // addHeader appends, so calling this twice on one request yields two Authorization
        // headers.
        request.addHeader(basicAuth.authenticate(httpCreds, request));
    }
}
