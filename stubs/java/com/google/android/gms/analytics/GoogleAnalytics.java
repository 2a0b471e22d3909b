/*
 * Plain stand-in for the analytics service's client, which this app can't reach here: only the
 * members this app calls. Its trackers record the hits they are given instead of sending them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * @param configResId the tracker's configuration (an xml resource)
     */
    public Tracker newTracker(int configResId) {
        // Ignores the resource; the real client configures the tracker from it.
        return new Tracker();
    }
}
