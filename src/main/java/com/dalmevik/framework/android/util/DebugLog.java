/*
 * Forwards info and warning messages to android.util.Log under a tag, and String.valueOf turns a
 * null message into the text "null".
 */
package com.dalmevik.framework.android.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class DebugLog {

    private DebugLog() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message, Throwable error) {
        Log.w(tag, String.valueOf(message), error);
    }
}
