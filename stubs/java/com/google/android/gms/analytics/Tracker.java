/*
 * Plain stand-in for the analytics service's tracker: it records the hits it is given, each with
 * the screen name set when it was sent, instead of sending them.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public static final String SCREEN_NAME = "screenName";

    private String mScreenName;
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

    Tracker() {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> recorded = new HashMap<String, String>(hit);
        if (mScreenName != null) {
            recorded.put(SCREEN_NAME, mScreenName);
        }
        mHits.add(recorded);
    }

    /**
     * @return the hits sent so far, oldest first
     */
    public synchronized List<Map<String, String>> getHits() {
        // The real tracker has no such accessor; callers get a copy, so they can read it without
        // holding the lock.
        return new ArrayList<Map<String, String>>(mHits);
    }
}
