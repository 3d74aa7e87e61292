/*
 * Static wrapper over Android's Log that forwards debug, error and info messages only while
 * DEBUG_MODE is set and the arguments are non-null. Overloads without a tag fall back to LOG_TAG,
 * and the tag-less variants delegate to the tagged ones so each check sits in one place.
 */
package vn.ixvalia.core.utility;

import android.util.Log;

public final class SmartLog {

    private static String LOG_TAG = "SmartLog";

    /**
     * When false, every method here writes nothing; nothing in this class changes it, so output
     * stays enabled.
     */
    private static boolean DEBUG_MODE = true;

    public static void d(String tag, String msg) {

        // A null tag or message is dropped silently instead of being handed to Log.
        if (DEBUG_MODE && tag != null && msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {

        SmartLog.d(LOG_TAG, msg);
    }

    public static void log(String tag, String msg) {

        SmartLog.d(tag, msg);
    }

    public static void log(String msg) {

        SmartLog.d(LOG_TAG, msg);
    }

    public static void e(String tag, String msg) {

        if (DEBUG_MODE && tag != null && msg != null) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg) {

        if (DEBUG_MODE && msg != null) {
            SmartLog.e(LOG_TAG, msg);
        }
    }

    public static void e(String tag, Exception exception) {

        // Only the exception's message is written, without a stack trace, so an exception whose
        // getMessage() returns null produces no output.
        if (DEBUG_MODE && tag != null && exception != null && exception.getMessage() != null) {
            Log.e(tag, exception.getMessage());
        }
    }

    public static void e(Exception exception) {

        SmartLog.e(LOG_TAG, exception);
    }

    public static void i(String tag, String msg) {

        if (DEBUG_MODE && tag != null && msg != null) {
            Log.i(tag, msg);
        }
    }

    public static void i(String msg) {

        SmartLog.i(LOG_TAG, msg);
    }

    /**
     * Same checks and output as e(String, Exception).
     */
    public static void logError(String tag, Exception exception) {
        if (DEBUG_MODE && tag != null && exception != null && exception.getMessage() != null) {
            Log.e(tag, exception.getMessage());
        }
    }
}
