package com.solvelia.android.library.utils;

import android.util.Log;

/**
 * Logging front for the library: the plain levels go straight to android.util.Log, and errors are
 * logged with their tags and throwable.
 */
public class TLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Logs the error only; SolveLiaError.send() calls this, so it must not send again.
     */
    public static void e(SolveLiaError error) {
        // The tags follow the message after one space, so they share its logcat line. The
        // throwable's stack trace is logged with it.
        Log.e(error.TAG, error.msg + " " + error.tags, error.error);
    }
}
