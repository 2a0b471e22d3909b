package com.solsafen.bkdroid.util;

import android.content.Context;

/**
 * Utility class for Android resources.<br />
 */
public class ResourcesUtils {
    /**
     * Use for logging purpose
     */
    private static final String TAG = "ResourcesUtils";

    private ResourcesUtils() {
        throw new UnsupportedOperationException("This is an utility class that should not be instantiated.");
    }

    /**
     * Convert the given value in dp to a value in pixel.<br />
     * The returned value is rounded to the nearest integer.
     *
     * @param context   Can be the Activity or Application context
     * @param valueInDp the dimension in dp
     * @return An int value to represent px equivalent to dp depending on
     * device density
     */
    public static int dpToPx(Context context, int valueInDp) {
        // Get the screen's density scale
        final float SCALE = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        int valueInPx = (int) (valueInDp * SCALE + 0.5f);
        // Example at density 1.5: 11dp gives 16.5 + 0.5, which is 17px. The cast truncates toward
        // zero, so negative values are not rounded to the nearest: -10dp gives -14px.
        return valueInPx;
    }

    /**
     * Convert the specified value in pixel to a value in dp.
     *
     * @param context   Can be the Activity or Application context
     * @param valueInPx the dimension value in pixel.
     * @return the converted value as a dp value.
     */
    public static int pxToDp(Context context, int valueInPx) {
        // Get the screen's density scale
        final float SCALE = context.getResources().getDisplayMetrics().density;
        // Convert the pixels to dp
        int valueInDp = (int) (valueInPx / SCALE + 0.5f);

        // Example at density 2.0: 25px gives 12.5 + 0.5, which is 13dp.
        return valueInDp;
    }
}
