package com.alvonia.wovo.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used for the request start / end / error traces.
 */
public class Logger {

    public static void log(String tag, String msg) {
        // String.valueOf logs a null message as "null" instead of passing null to Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
