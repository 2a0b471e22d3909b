package com.solsafen.bkdroid.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Compatibility version of the shared preference manager.
 */
public class SharedPreferenceManager {

    /**
     * Used for logging purpose
     */
    private static final String TAG = "SharedPreferenceManager";

    /**
     * Get the default shared preferences
     *
     * @param context the context
     * @return the shared preferences
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }


    /**
     * Apply the shared preferences despite the version of Android.
     *
     * @param editor the shared preferences editor
     */
    @SuppressLint("NewApi")
    public static void apply(SharedPreferences.Editor editor) {
        try {
            // apply writes to disk asynchronously. Editors without it throw these errors, and the
            // fallback commit writes synchronously.
            editor.apply();
        } catch (AbstractMethodError unused) {
            // The editor implementation has no "apply" method.
            editor.commit();
        } catch (NoSuchMethodError e) {
            editor.commit();
        }
    }

    /**
     * Commit the shared preferences despite the version of Android.
     *
     * @param editor the shared preferences editor
     */
    public static void commit(SharedPreferences.Editor editor) {
        // This delegates to apply, so the write is asynchronous whenever apply exists, and no
        // success result is returned.
        apply(editor);
    }

}
