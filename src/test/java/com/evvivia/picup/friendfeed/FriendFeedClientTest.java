/*
 * Tests FriendFeedClient one step at a time, using canned HTML and JSON in place of a live server.
 * The steps are building the login GET, parsing the form's "at" token, building the login POST,
 * parsing the remote-key page, adding Basic auth, judging the validation JSON and building the
 * multipart photo upload. Other tests cover the static helpers that read, write and delete the
 * session and credentials in shared preferences. setUp gives each test a fresh client and
 * snapshots every preference entry, and tearDown writes that snapshot back. Each preference test
 * first sets or removes its own keys, so the tests do not depend on run order.
 */
package com.evvivia.picup.friendfeed;

import android.content.SharedPreferences;
import android.test.AndroidTestCase;

import com.evvivia.picup.Credentials;
import com.evvivia.picup.testutils.TestUtils;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Extends AndroidTestCase so getContext() supplies a real Context, which TestUtils needs to open
 * the shared preferences.
 */
public class FriendFeedClientTest extends AndroidTestCase {
    
    /**
     * Sample login page; the hidden "at" input lists name before value, as the parser requires.
     */
    private static final String LOGIN_FORM = TestUtils.joinWithPlatformNewline(
            "<form action=\"/account/login\" method=\"post\" "
            + "onsubmit=\"return checkRequired(this, ['email', 'password']);\">",
            "<table class=\"form\">",
            "<tr>",
            "<td class=\"label\">Email or username</td>",
            "<td class=\"value\"><input name=\"email\" id=\"email\" type=\"text\" size=\"25\" value=\"\"/></td>",
            "</tr>",
            "<tr>",
            "<td class=\"label\">Password</td>",
            "<td class=\"value\"><input name=\"password\" id=\"password\" "
                    + "type=\"password\" size=\"25\"/></td>",
            "<td style=\"padding-left: 5px; white-space: nowrap\"><a href=\"/account/password\">"
                    + "Forgot your password?</a></td>",
            "</tr>",
            "<tr>",
            "<td></td>",
            "<td class=\"value\"><input name=\"remember\" id=\"remember\" "
                    + "type=\"checkbox\" checked=\"checked\"/> ",
                    "<label for=\"remember\">Remember me on this computer</label></td>",
            "</tr>",
            "<tr>",
            "<td>&nbsp;</td>",
            "<td class=\"buttons\">",
            "<input type=\"submit\" value=\"Sign in\" style=\"font-weight:bold\"/>",
            "</td>",
            "</tr>",
            "</table>",
            "<div><input type=\"hidden\" name=\"next\" "
                    + "value=\"http://friendfeed.com/account/api\"/></div>",
            "<input type=\"hidden\" name=\"at\" value=\"8690290406923771665_1241997102\"/>",
            "",
            "</form>");
    
    /**
     * Sample key page. The remotekey table sits inside an outer table, and the cells after it
     * contain tags, so the key is the last tag-free cell.
     */
    private static final String REMOTE_KEY = TestUtils.joinWithPlatformNewline(
            "<table style=\"margin-left:2em;\"><tr><td>",
            "<div class=\"graybox\"><div class=\"t\"><div class=\"b\"><div class=\"l\">"
                    + "<div class=\"r\"><div class=\"tr\">",
            "<div class=\"tl\"><div class=\"br\"><div class=\"bl\">",
            "<div style=\"padding: 0.25em\">",
            "<table class=\"remotekey\">",
            "<tr>",
            "<td class=\"label\">FriendFeed nickname:</td>",
            "<td class=\"value\">samplenick</td>",
            "</tr>",
            "<tr>",
            "<td class=\"label\">FriendFeed remote key:</td>",
            "<td class=\"value\">sampleremotekey</td>",
            "</tr>",
            "</table>",
            "</div>",
            "</div></div></div></div></div></div></div></div></div>",
            "</td></tr>",
            "<tr><td style=\"text-align: right; padding-top: 0.5em\">",
            "<a href=\"#\" onclick=\"if (confirm('Are you sure you want to reset your "
                    + "remote key?')) { $('#resetform').submit() }\">",
            "Reset remote key</a>",
            "</td></tr>",
            "</table>");
    /**
     * A regex, not literal text: each "--.+" line matches the random multipart boundary.
     */
    private static final String IMAGE_UPLOAD_REQUEST = TestUtils.joinWithPlatformNewline(
            "--.+",
            "Content-Disposition: form-data; name=\"title\"",
            "Content-Type: text/plain; charset=UTF-8",
            "Content-Transfer-Encoding: 8bit",
            "",
            "testtitle",
            "--.+",
            "Content-Disposition: form-data; name=\"file0\"; filename=\"picture.jpg\"",
            "Content-Type: image/jpeg",
            "Content-Transfer-Encoding: binary",
            "",
            "uriImage",
            "--.+--");

    /**
     * A new instance is made in setUp for every test, so no client state carries from one test to
     * the next.
     */
    private FriendFeedClient client;
    /**
     * Preferences mix strings, booleans and other types, so the snapshot map uses a wildcard value
     * type.
     */
    private Map<String, ?> oldPrefs;
    
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        client = new FriendFeedClient();
        // These tests write real shared preferences, so the previous contents are saved here and
        // restored in tearDown.
        oldPrefs = TestUtils.getPreferences(getContext()).getAll();
    }
    
    @Override
    protected void tearDown() throws Exception {
        // JUnit 3 runs tearDown even after a failed assertion, so the user's real preferences come
        // back whatever the test outcome.
        TestUtils.replaceAllPreferences(getContext(), oldPrefs);
        
        super.tearDown();
    }
    
    /**
     * The login page is fetched over https from the www host, while the Host header in the POST
     * test names the bare domain.
     */
    public void testBuildLoginFormGetRequest() throws Exception {
        assertEquals("https://www.friendfeed.com/account/login",
                client.buildLoginFormGetRequest().getURI().toString());
    }
    
    /**
     * The expected token keeps both halves around the underscore, so the parser must return the
     * whole attribute value.
     */
    public void testParseAtFromLoginPage() throws Exception {
        assertEquals("8690290406923771665_1241997102",
                client.parseAtFromLoginPage(LOGIN_FORM));
    }
    
    /**
     * Arguments are username, password and then the "at" token returned by parseAtFromLoginPage.
     */
    public void testBuildLoginFormPostRequest() throws Exception {
        HttpPost request = client.buildLoginFormPostRequest("testuser", "passakas", "12345_67890");
        
        assertEquals("https://www.friendfeed.com/account/login", request.getURI().toString());
        assertEquals("application/x-www-form-urlencoded", request.getFirstHeader(
                "Content-Type").getValue());
        assertEquals("friendfeed.com", request.getFirstHeader("Host").getValue());
        // Keys are in sorted order, and the values are URL-encoded.
        assertEquals("at=12345_67890&email=testuser"
                    + "&next=https%3A%2F%2Ffriendfeed.com%2Faccount%2Fapi&password=passakas",
                EntityUtils.toString(request.getEntity()));
    }
    
    public void testParseGetRemoteKeyResponse() throws Exception {
        // The nickname cell "samplenick" is also a tag-free value cell, but only the key is
        // returned.
        String remoteKey = client.parseGetRemoteKeyResponse(REMOTE_KEY);
        assertEquals("sampleremotekey", remoteKey);
    }
    
    public void testAddAuthHeader() throws Exception {
        // The request has no URI because addAuthHeader only adds a header and does not need one.
        HttpGet request = new HttpGet();
        client.addAuthHeader("testnick", "testkey", request);
        // getFirstHeader returns null when no header matches, hence the null check before reading
        // the value.
        Header header = request.getFirstHeader("Authorization");
        assertNotNull(header);
        // "testnick:testkey" is 16 bytes, and 16 bytes Base64-encode to 24 characters ending in
        // "==".
        assertTrue(header.getValue().matches("Basic [A-Za-z0-9]+=="));
    }
    
    public void testHandleValidateNickRemoteKeyResponseSuccess() throws Exception {
        // Passing means no exception; "success" alone is enough.
        client.handleValidateNickRemoteKeyResponse("{\"success\" : true}");
    }
    
    public void testHandleValidateNickRemoteKeyResponseFailed() throws Exception {
        try {
            // The error key fails validation even when "success" is absent.
            client.handleValidateNickRemoteKeyResponse("{\"errorCode\" : \"somethingwentwrong\"}");
            // fail() throws an AssertionFailedError, which the catch below does not trap, so a
            // call that returns normally fails the test.
            fail();
        } catch (AuthenticationException expected) {
        }
    }
    
    public void testHandleValidateNickRemoteKeyResponseIllegal() throws Exception {
        try {
            // Non-JSON input escapes as JSONException here; the public caller turns it into
            // IOException.
            client.handleValidateNickRemoteKeyResponse("notJSON");
            // As above, only the expected exception type is swallowed; any other exception still
            // fails the test.
            fail();
        } catch (JSONException expected) {
        }
    }
    
    public void testBuildUploadImageRequest() throws Exception {
        // The payload is the eight bytes of "uriImage", so it can appear as readable text in the
        // regex.
        HttpPost request = client.buildUploadImageRequest("uriImage".getBytes(), "testtitle");

        // The boundary is random, so only the prefix is checked here; the body regex matches any
        // boundary.
        String contentType = request.getEntity().getContentType().getValue(); 
        assertTrue(contentType,
                contentType.startsWith("multipart/form-data; boundary="));
        
        // Newlines are normalized on both sides, and trim drops the trailing newline after the
        // closing boundary.
        String actual = TestUtils.useUnixNewlines(TestUtils.extractResponseString(request)).trim();
        String expected = TestUtils.useUnixNewlines(IMAGE_UPLOAD_REQUEST);
        // matches() must cover the whole string, so an extra part or a missing header fails. Each
        // "--.+" stays on one line because "." does not match a newline by default.
        assertTrue("EXPECTED:\n" + expected + "\nACTUAL:\n" + actual, actual.matches(expected));
    }
    
    public void testCreateFriendFeedUserSession() {
        // commit() writes synchronously, so the values are in place before
        // createFriendFeedUserSession reads them.
        TestUtils.getPreferences(getContext()).edit()
                .putString(FriendFeedClient.PREF_FRIENDFEED_NICKNAME, "testuser")
                .putString(FriendFeedClient.PREF_FRIENDFEED_REMOTEKEY, "remotekey")
                .commit();
        
        // A second getPreferences call is used here, so the session is read back from the stored
        // preferences rather than from the editor that wrote it.
        FriendFeedUserSession userSession = FriendFeedClient.createFriendFeedUserSession(
                TestUtils.getPreferences(getContext()));
        assertEquals("testuser", userSession.getNickname());
        assertEquals("remotekey", userSession.getRemoteKey());
    }
    
    public void testSaveFriendFeedUserSession() {
        SharedPreferences prefs = TestUtils.getPreferences(getContext());
        // Both keys are cleared first so the assertions cannot pass on values left over from an
        // earlier run.
        prefs.edit()
                .remove(FriendFeedClient.PREF_FRIENDFEED_NICKNAME)
                .remove(FriendFeedClient.PREF_FRIENDFEED_REMOTEKEY)
                .commit();
        
        FriendFeedClient.saveFriendFeedUserSession(prefs,
                new FriendFeedUserSession("testuser", "remotekey"));
        // The null default makes a missing key fail the assertion instead of matching an empty
        // string.
        assertEquals("testuser",
                prefs.getString(FriendFeedClient.PREF_FRIENDFEED_NICKNAME, null));
        assertEquals("remotekey",
                prefs.getString(FriendFeedClient.PREF_FRIENDFEED_REMOTEKEY, null));
    }
    
    public void testDeleteFriendFeedUserSession() {
        SharedPreferences prefs = TestUtils.getPreferences(getContext());
        prefs.edit()
                .putString(FriendFeedClient.PREF_FRIENDFEED_NICKNAME, "testuser")
                .putString(FriendFeedClient.PREF_FRIENDFEED_REMOTEKEY, "remotekey")
                .commit();
        
        FriendFeedClient.deleteFriendFeedUserSession(prefs);
        // contains() checks that the keys are gone entirely, not just set to empty or null values.
        assertFalse(prefs.contains(FriendFeedClient.PREF_FRIENDFEED_NICKNAME));
        assertFalse(prefs.contains(FriendFeedClient.PREF_FRIENDFEED_REMOTEKEY));
    }
    
    public void testCreateFriendFeedCredentials() {
        SharedPreferences prefs = TestUtils.getPreferences(getContext());
        // Credentials are stored as one string, username and password separated by a newline.
        prefs.edit()
                .putString(FriendFeedClient.PREF_FRIENDFEED_CREDENTIALS, "user\npass")
                .commit();
        
        // "user\npass" is split at the newline, giving the username "user" and the password
        // "pass".
        Credentials creds = FriendFeedClient.createFriendFeedCredentials(prefs);
        assertEquals("user", creds.getUsername());
        assertEquals("pass", creds.getPassword());
    }
}
