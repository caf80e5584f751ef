/*
 * Sends messages to android.util.Log at verbose, debug, info and error level under the caller's
 * tag; errors are logged as their full stack trace.
 */
package net.garvotro.libedutto.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log, so every screen logs the same way.
 */
public class LogUtil {
    public static void verbose(String tag, String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.v(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, Log.getStackTraceString(e));
    }
}
