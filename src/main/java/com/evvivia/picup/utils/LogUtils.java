package com.evvivia.picup.utils;

import android.util.Log;

/**
 * Utilities for logging messages through the android logging facility.
 */
public class LogUtils {

    /**
     * All entries, both Android and test output, use this tag.
     */
    final static String LOG_TAG = "PicUP";

    /**
     * Logging or not?
     */
    public static boolean loggingEnabled = true;

    /**
     * When true, entries go to System.out with a level prefix instead of android.util.Log.
     */
    private static boolean testLogging;

    /**
     * Debug entries need both this and loggingEnabled.
     */
    private static boolean debugLogEnabled = true;

    /**
     * Create an info log entry.
     * 
     * @param msg
     */
    public static void logInfo(String msg) {
        if (loggingEnabled) {
            if (testLogging) {
                System.out.println("INFO " + LOG_TAG + ": " + msg);
            } else {
                Log.i(LOG_TAG, msg);
            }
        }
    }

    /**
     * Create a warning log entry.
     * 
     * @param msg
     */
    public static void logWarn(String msg) {
        if (loggingEnabled) {
            if (testLogging) {
                System.out.println("WARN " + LOG_TAG + ": " + msg);
            } else {
                Log.w(LOG_TAG, msg);
            }
        }
    }

    /**
     * Create a warning log entry.
     * 
     * @param msg
     */
    public static void logWarn(String msg, Throwable cause) {
        if (loggingEnabled) {
            if (testLogging) {
                System.out.println("WARN " + LOG_TAG + ": " + msg);
                cause.printStackTrace(System.out);
            } else {
                Log.w(LOG_TAG, msg, cause);
            }
        }
    }

    /**
     * Create an error log entry.
     * 
     * @param msg
     */
    public static void logError(String msg) {
        if (loggingEnabled) {
            if (testLogging) {
                System.out.println("ERROR " + LOG_TAG + ": " + msg);
            } else {
                Log.e(LOG_TAG, msg);
            }
        }
    }

    /**
     * Create an error log entry.
     * 
     * @param msg
     */
    public static void logError(String msg, Throwable cause) {
        if (loggingEnabled) {
            if (testLogging) {
                System.out.println("ERROR " + LOG_TAG + ": " + msg);
                cause.printStackTrace(System.out);
            } else {
                Log.e(LOG_TAG, msg, cause);
            }
        }
    }

    /**
     * Create a debug log entry.
     * 
     * @param msg
     */
    public static void logDebug(String msg) {
        if (loggingEnabled && debugLogEnabled) {
            if (testLogging) {
                System.out.println("DEBUG " + LOG_TAG + ": " + msg);
            } else {
                Log.d(LOG_TAG, msg);
            }
        }
    }

    /**
     * Debug logging is also turned off, whatever the argument; call setDebugLog afterwards to turn
     * it back on.
     */
    public static void setTestLogging(boolean testLogging) {
        LogUtils.testLogging = testLogging;
        LogUtils.debugLogEnabled = false;
    }

    /**
     * Callers check this before building debug messages, to skip the work when debug is off.
     */
    public static boolean isDebugLog() {
        return debugLogEnabled;
    }

    public static void setDebugLog(boolean debugLogEnabled) {
        LogUtils.debugLogEnabled = debugLogEnabled;
    }

}
