/*
 * Static helpers that pass a tag and a message to android.util.Log at debug, verbose or error
 * level. String.valueOf turns a null message into the text "null" before it reaches Log.
 */
package com.solsafen.bkdroid.util;

import android.util.Log;

/**
 * Logging helper of the library: forwards to {@link Log} with the given tag.
 */
public final class BkLog {

    private BkLog() {
        // Throwing here means no instance can exist, even one made through reflection.
        throw new UnsupportedOperationException("This is an utility class that should not be instantiated.");
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
