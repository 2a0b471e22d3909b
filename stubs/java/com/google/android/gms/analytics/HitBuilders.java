/*
 * Plain stand-in for the analytics service's hit builders: each builds the hit as a map of its
 * fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Plain key names here; the real builders key hits by parameter names such as &t, &ec, &ea and
     * &el.
     */
    public static final String HIT_TYPE = "hitType";
    public static final String CATEGORY = "category";
    public static final String ACTION = "action";
    public static final String LABEL = "label";

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put(HIT_TYPE, "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> mHit = new HashMap<String, String>();

        public EventBuilder() {
            mHit.put(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put(CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put(ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put(LABEL, label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }
}
