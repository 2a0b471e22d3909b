package com.renlalin.evoiture_appli_android.evoiture.manager;

import com.solsafen.bkdroid.util.BkLog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renlalin.evoiture_appli_android.evoiture.EVoitureApplication;

/**
 * Holds the Google Analytics page and event tags and sends hits through the application's tracker.
 * Every send is skipped silently when the application has no tracker.
 */
public final class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";

    // page tags
    public static final String TAG_PAGE_AUTHENT = "/authent/";
    public static final String TAG_PAGE_HOME = "/accueil/";
    public static final String TAG_PAGE_SEARCH = "recherche/";
    public static final String TAG_PAGE_BOOKINGS = "Mes_reservations/";


    // event tags
    public static final String TAG_CATEG_AUTHENT = "authentification";
    public static final String TAG_CATEG_BOOKINGS = "mes reservations";

    public static final String TAG_ACTION_AUTHENT_ID_OK = "identifiants_ok";
    public static final String TAG_ACTION_AUTHENT_ID_KO = "identifiants_ko";
    public static final String TAG_ACTION_CANCEL = "annuler_reservation";
    public static final String TAG_ACTION_REPORT_DAMAGE = "signaler_defaut";
    public static final String TAG_ACTION_REPORT_DELAY = "annoncer_retard";

    private AnalyticsManager() {

    }

    /**
     * Singleton part
     */

    private static class AnalyticsManagerHolder {
        /**
         * The holder class is initialised on the first getInstance call, and the JVM runs that
         * initialisation once, so there is a single instance with no locking.
         */
        private static final AnalyticsManager INSTANCE = new AnalyticsManager();
    }

    public static AnalyticsManager getInstance() {
        return AnalyticsManagerHolder.INSTANCE;
    }

    /**
     * Track pages to Google Analytics Server
     *
     * @param page The tag of the visited page
     */
    public void trackPage(String page) {
        // A null page sends nothing and is not logged.
        if (page != null) {
            BkLog.d(TAG, "tracking page " + page);
            Tracker tracker = EVoitureApplication.getInstance().getTracker();
            if (tracker != null) {
                tracker.setScreenName(page);
                tracker.send(new HitBuilders.AppViewBuilder().build());
                // The tracker keeps its screen name for later hits. Clearing it stops events sent
                // afterwards from being attributed to this page.
                tracker.setScreenName(null);
            }
        }
    }

    /**
     * Track events to Google Analytics Server
     *
     * @param category the category tag
     */
    public void trackEvent(String category) {
        // Action and label are passed on as null.
        trackEvent(category, null, null);
    }

    /**
     * Track events to Google Analytics Server
     *
     * @param category the category tag
     * @param action   the action tag
     */
    public void trackEvent(String category, String action) {
        trackEvent(category, action, null);
    }

    /**
     * Track events to Google Analytics Server
     *
     * @param category the category tag
     * @param action   the action tag
     * @param label    the label tag
     */
    public void trackEvent(String category, String action, String label) {
        // Category is not checked for null here; it goes to the event builder as given.
        BkLog.d(TAG, "tracking event with category " + category + ", action " + action + ", label" + label);
        Tracker tracker = EVoitureApplication.getInstance().getTracker();
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }
}
