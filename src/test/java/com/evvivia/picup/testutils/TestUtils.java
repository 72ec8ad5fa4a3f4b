/*
 * Helpers for the tests. They rewrite or extend the target app's default SharedPreferences, log
 * all four services out through their client classes, and normalise newlines. They also read back
 * an HttpPost body and write or delete a small PNG in the app's cache directory. Each helper that
 * takes a Context has an Instrumentation overload that uses the target context, which is the app
 * under test rather than the test package.
 */
package com.evvivia.picup.testutils;

import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.evvivia.picup.facebook.FacebookClient;
import com.evvivia.picup.flickr.FlickrClient;
import com.evvivia.picup.friendfeed.FriendFeedClient;
import com.evvivia.picup.twitpic.TwitpicClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

/** The app's default preferences, a small test image and request bodies, for the tests. */
public class TestUtils {

    /** A 2 x 2 PNG image. */
    public static final byte[] TEST_IMAGE = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72,
            68, 82, 0, 0, 0, 2, 0, 0, 0, 2, 8, 2, 0, 0, 0, -3, -44, -102, 115, 0, 0, 0, 16, 73, 68, 65,
            84, 120, -38, 99, 56, 33, 39, 7, 68, 12, 16, 10, 0, 31, 38, 4, 17, 74, -114, -115, 32, 0,
            0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    /**
     * This is the same default preferences file the app reads, so values written here are what the
     * activities see.
     */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPreferences(Instrumentation instrumentation) {
        return getPreferences(instrumentation.getTargetContext());
    }

    /**
     * Because the editor starts with clear(), any key missing from the map is removed. Booleans
     * and Longs keep their type, and every other value is cast to String, so an Integer value
     * throws ClassCastException. For example, singletonMap("enable_comment", false) leaves that
     * single boolean key.
     */
    public static void replaceAllPreferences(Context context, Map<String, ?> preferences) {
        SharedPreferences.Editor editor = getPreferences(context).edit().clear();
        for (Map.Entry<String, ?> entry : preferences.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else {
                editor.putString(entry.getKey(), (String) value);
            }
        }
        // commit writes synchronously, so an activity launched right after reads the new values.
        editor.commit();
    }

    public static void replaceAllPreferences(Instrumentation instrumentation, Map<String, ?> preferences) {
        replaceAllPreferences(instrumentation.getTargetContext(), preferences);
    }

    /**
     * Unlike replaceAllPreferences, this keeps every other key.
     */
    public static void writePreferenceString(Instrumentation instrumentation, String key, String value) {
        getPreferences(instrumentation).edit().putString(key, value).commit();
    }

    /**
     * Facebook and FriendFeed are logged out by deleting their stored sessions; Twitpic and Flickr
     * only have their logged-in flag set to false.
     */
    public static void disableAllAccounts(Context context) {
        SharedPreferences prefs = getPreferences(context);
        FacebookClient.deleteFacebookUserSession(prefs);
        FriendFeedClient.deleteFriendFeedUserSession(prefs);
        TwitpicClient.setTwitpicLoggedInStatus(prefs, false);
        FlickrClient.setLoggedInStatus(prefs, false);
    }

    public static void disableAllAccounts(Instrumentation instrumentation) {
        disableAllAccounts(instrumentation.getTargetContext());
    }

    /**
     * Uses the JVM's line separator, so ("a", "b") gives "a\nb" on Unix and "a\r\nb" on Windows.
     */
    public static String joinWithPlatformNewline(String... lines) {
        return String.join(System.getProperty("line.separator"), lines);
    }

    /**
     * Only CRLF pairs are changed; a lone CR stays as it is.
     */
    public static String useUnixNewlines(String text) {
        return text.replace("\r\n", "\n");
    }

    /**
     * The request must carry an entity; its bytes are buffered whole and decoded as UTF-8.
     */
    public static String extractResponseString(HttpPost request) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        request.getEntity().writeTo(body);
        return body.toString("UTF-8");
    }

    /** Writes TEST_IMAGE to a new file of the app and returns its Uri. */
    public static String storeTestImage(Context context) throws IOException {
        // createTempFile puts a unique part between "test" and ".png", so repeated calls never
        // overwrite an earlier image.
        File image = File.createTempFile("test", ".png", context.getCacheDir());
        Files.write(image.toPath(), TEST_IMAGE);
        // The result is a file: URI string, which the upload test turns back into a Uri for
        // EXTRA_STREAM.
        return Uri.fromFile(image).toString();
    }

    /** @return how many images were deleted */
    public static int deleteTestImage(Context context, String imageUri) {
        // Gives 1 when the file named by the URI's path was deleted, and 0 when it was missing or
        // could not be deleted.
        return new File(Uri.parse(imageUri).getPath()).delete() ? 1 : 0;
    }
}
