/*
 * Android application class that, when the process starts, stores itself in a static field and
 * passes itself as the application context to RequestManager. It also holds the shared preference
 * and data key constants, and lazily creates a single analytics Tracker that is reused afterwards.
 */
package com.renlalin.evoiture_appli_android.evoiture;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.renlalin.evoiture_appli_android.evoiture.manager.RequestManager;

public class EVoitureApplication extends Application {

  public static final String PREFERENCES = "preferences";
  public static final String PREFS_LOGIN = "login";
  public static final String PREFS_PASSWORD = "password";
  public static final String PREFS_SAVE_CREDENTIALS = "save_credentials";
  public static final String AUTHENTICATION_ERROR = "INVALID_LOGIN_PASSWORD";

  public static final String STATIONS = "stations";
  public static final String RESERVATIONS_COUNT = "reservations_count";
  public static final String RESERVATIONS_HISTORY = "reservations_history";
  public static final String RESERVATIONS_COMING = "reservations_coming";
  public static final String RESERVATIONS_PRESENT = "reservations_present";

  public static final String PREFS_FIELD_DATE = "date";
  public static final String PREFS_FIELD_TIME = "time";
  public static final String PREFS_FIELD_DURATION = "duration";
  public static final String PREFS_FIELD_CITY = "city";
  public static final String PREFS_FIELD_STATION = "station";
  public static final String PREFS_FIELD_VEHICLE_TYPE = "vehicleType";



  /**
   * Null until onCreate runs, so getInstance must not be relied on before the application is
   * created.
   */
  private static EVoitureApplication mInstance;
  private Tracker mTracker;

  @Override
  public void onCreate() {
    super.onCreate();
    // Set before initManagers so code reached from there already sees a non-null getInstance.
    mInstance = this;
    initManagers();
  }

  public static EVoitureApplication getInstance() {
    return mInstance;
  }

  public void initManagers() {
    RequestManager.getInstance().setApplicationContext(this);
  }

  /**
   * Gets the default {@link Tracker} for this {@link Application}.
   * @return tracker
   */
  synchronized public Tracker getTracker() {
    // The method is synchronized, so concurrent first calls build only one Tracker; later calls
    // return the cached one.
    if (mTracker == null) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      mTracker = analytics.newTracker(R.xml.global_tracker);
    }
    return mTracker;
  }
}
