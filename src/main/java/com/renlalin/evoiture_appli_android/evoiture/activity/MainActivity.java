/*
 * Hosts the main screen, swapping a search fragment and a bookings fragment in one container.
 * onCreate reads the preferences, stations and three reservation lists that LoginActivity put in
 * its intent, clears the stored search fields and shows the search fragment. While the activity is
 * visible, a timer asks for bookings every minute. Each bookings update is forwarded to whichever
 * fragment is shown, which gets the current lists through handleGetBookingsUpdate. Each fragment
 * switch also scrolls the parallax view to an offset of its own: 100 for search, 200 for bookings.
 */
package com.renlalin.evoiture_appli_android.evoiture.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solsafen.bkdroid.util.SharedPreferenceManager;
import com.renlalin.evoiture_appli_android.evoiture.EVoitureApplication;
import com.renlalin.evoiture_appli_android.evoiture.R;
import com.renlalin.evoiture_appli_android.evoiture.fragment.AbstractFragment;
import com.renlalin.evoiture_appli_android.evoiture.fragment.BookingsFragment;
import com.renlalin.evoiture_appli_android.evoiture.fragment.SearchFragment;
import com.renlalin.evoiture_appli_android.evoiture.model.GetPreferencesResponse;
import com.renlalin.evoiture_appli_android.evoiture.model.GetStationsResponse;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AbstractActivity {

    public static final String TAG = MainActivity.class.getSimpleName();

    private GetPreferencesResponse mGetPreferencesResponse;
    private GetStationsResponse mGetStationsResponse;

    private Fragment mSearchFragment;
    private Fragment mBookingsFragment;

    private Bundle mSearchFragmentStateBundle;

    private Timer mUpdateBookingsTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Base horizontal offset for the parallax view; the bookings screen uses this plus 100.
        mScrollInitX = 100;

        // Posted so the scroll runs on the UI thread after the current work, once the view can be
        // scrolled.
        mParallaxScrollview.post(new Runnable() {
            @Override
            public void run() {
                mParallaxScrollview.smoothScrollTo(mScrollInitX, 0);
            }
        });

        mWarningFooter.setVisibility(View.GONE);

        // These keys match the extras LoginActivity puts in its intent before starting this
        // activity.
        mGetPreferencesResponse = getIntent().getParcelableExtra(EVoitureApplication.PREFERENCES);
        mGetStationsResponse = getIntent().getParcelableExtra(EVoitureApplication.STATIONS);
        mReservationsPresent = getIntent().getParcelableArrayListExtra(EVoitureApplication.RESERVATIONS_PRESENT);
        mReservationsComing = getIntent().getParcelableArrayListExtra(EVoitureApplication.RESERVATIONS_COMING);
        mReservationsHistory = getIntent().getParcelableArrayListExtra(EVoitureApplication.RESERVATIONS_HISTORY);

        // Run before the search fragment is shown, so the fragment does not find values from an
        // earlier session under these keys.
        resetSearchPrefs();
        showSearchFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Started each time the activity becomes visible, since onStop cancels it.
        mUpdateBookingsTimer = new Timer();
        // First run after 60 ms, then every 60000 ms (one minute). TimerTask.run executes on the
        // timer's own thread, not the UI thread.
        mUpdateBookingsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                callGetBookings();
            }
        }, 60, 60000);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the periodic refresh once the activity is no longer visible; onStart starts it
        // again.
        if(mUpdateBookingsTimer != null) {
            mUpdateBookingsTimer.cancel();
        }
    }

    public void showSearchFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Looks up an existing fragment by tag first, so returning to search reuses it instead of
        // creating a new one.
        mSearchFragment = fragmentManager.findFragmentByTag("SearchFragment");
        if(mSearchFragment == null) {
            mSearchFragment = SearchFragment.newInstance();
        }

        // Arguments are rebuilt on every call so the fragment sees current data. The count adds
        // upcoming and current reservations: 2 coming and 1 present gives 3.
        Bundle arguments = new Bundle();
        arguments.putParcelable(EVoitureApplication.PREFERENCES, mGetPreferencesResponse);
        arguments.putParcelable(EVoitureApplication.STATIONS, mGetStationsResponse);
        arguments.putInt(EVoitureApplication.RESERVATIONS_COUNT, mReservationsComing.size() + mReservationsPresent.size());
        mSearchFragment.setArguments(arguments);

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // replace removes whatever fragment is in the container and tags this one, which is what
        // the lookup by tag above relies on.
        transaction.replace(R.id.fragment_container, mSearchFragment, "SearchFragment");

        transaction.commit();

        hideWebViewContainer();

        mParallaxScrollview.post(new Runnable() {
            @Override
            public void run() {
                mParallaxScrollview.smoothScrollTo(mScrollInitX, 0);
            }
        });
    }

    public void showBookingsFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        mBookingsFragment = fragmentManager.findFragmentByTag("BookingsFragment");
        if(mBookingsFragment == null) {
            mBookingsFragment = BookingsFragment.newInstance();
        }

        Bundle arguments = new Bundle();
        // The bookings fragment receives all three lists as they stand now; later refreshes reach
        // it through handleGetBookingsUpdate.
        arguments.putParcelableArrayList(EVoitureApplication.RESERVATIONS_PRESENT, (ArrayList) mReservationsPresent);
        arguments.putParcelableArrayList(EVoitureApplication.RESERVATIONS_COMING, (ArrayList) mReservationsComing);
        arguments.putParcelableArrayList(EVoitureApplication.RESERVATIONS_HISTORY, (ArrayList) mReservationsHistory);
        mBookingsFragment.setArguments(arguments);

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.fragment_container, mBookingsFragment, "BookingsFragment");

        transaction.commit();

        hideWebViewContainer();

        mParallaxScrollview.post(new Runnable() {
            @Override
            public void run() {
                // Scrolls 100 pixels past the search screen's offset, to 200 with the value set in
                // onCreate.
                mParallaxScrollview.smoothScrollTo(mScrollInitX + 100, 0);
            }
        });
    }

    @Override
    protected void handleGetBookingsUpdate() {
        // Only the fragment currently in the container is told; if the container is empty, the
        // update is dropped.
        AbstractFragment fragment = (AbstractFragment) getSupportFragmentManager().
                findFragmentById(R.id.fragment_container);

        if(fragment != null) {
            fragment.handleGetBookingsUpdate(mReservationsPresent, mReservationsComing, mReservationsHistory);
        }
    }

    private void resetSearchPrefs() {
        SharedPreferences preferences = SharedPreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        // Removes six saved search fields; commit writes them out synchronously before returning.
        editor.remove(EVoitureApplication.PREFS_FIELD_CITY);
        editor.remove(EVoitureApplication.PREFS_FIELD_STATION);
        editor.remove(EVoitureApplication.PREFS_FIELD_DATE);
        editor.remove(EVoitureApplication.PREFS_FIELD_TIME);
        editor.remove(EVoitureApplication.PREFS_FIELD_DURATION);
        editor.remove(EVoitureApplication.PREFS_FIELD_VEHICLE_TYPE);
        editor.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout_btn:
                callLogoutRequest();
                break;

            case R.id.profile_btn:
                // The profile page address is the service base URL followed by the profile path,
                // opened in the in-app web view.
                showWebView(getString(R.string.ws_baseURL) + getString(R.string.wv_profile));
                break;

            default:
                // Any other view id is left to the parent activity's handling.
                super.onClick(v);
        }
    }
}
