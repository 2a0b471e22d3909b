/*
 * Shows the login screen and, when prepareMainActivity is called, gathers what MainActivity needs
 * before switching to it. prepareMainActivity sets a shared counter to three and starts the
 * preferences, stations and bookings requests. Each successful result goes through
 * startMainActivityIfReady, which decrements the counter; at zero it puts the responses and
 * reservation lists into an intent, starts MainActivity and finishes this activity. A failed
 * preferences or stations request hides the loader and shows an error popup instead, so the
 * counter never reaches zero. A layout listener toggles the warning footer, and back presses go to
 * the shown fragment first.
 */
package com.renlalin.evoiture_appli_android.evoiture.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.SimpleType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.renlalin.evoiture_appli_android.evoiture.EVoitureApplication;
import com.renlalin.evoiture_appli_android.evoiture.R;
import com.renlalin.evoiture_appli_android.evoiture.fragment.AbstractFragment;
import com.renlalin.evoiture_appli_android.evoiture.fragment.LoginFragment;
import com.renlalin.evoiture_appli_android.evoiture.manager.RequestManager;
import com.renlalin.evoiture_appli_android.evoiture.model.Category;
import com.renlalin.evoiture_appli_android.evoiture.model.GetPreferencesResponse;
import com.renlalin.evoiture_appli_android.evoiture.model.GetStationsResponse;
import com.renlalin.evoiture_appli_android.evoiture.model.Station;
import com.spothero.volley.JacksonRequest;
import com.spothero.volley.JacksonRequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

public class LoginActivity extends AbstractActivity {

    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Counts the results still awaited before MainActivity can start. It is static, so every
     * LoginActivity instance shares one value, and prepareMainActivity overwrites it with 3 on
     * each call.
     */
    private static volatile int mPendingRequestsCount = 0;

    private LoginFragment mLoginFragment;

    private GetPreferencesResponse mGetPreferencesResponse;
    private GetStationsResponse mGetStationsResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProfileButton.setVisibility(View.GONE);
        mLogoutButton.setVisibility(View.GONE);

        // Runs after every layout pass. The footer is hidden when the scroll view ends above the
        // middle of the window: with a window bottom of 1920 and a scroll view bottom of 900, 900
        // < 960 hides it, while a bottom of 1000 shows it.
        mVerticalScrollview.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int scrollViewHeight = mVerticalScrollview.getBottom();
                        int screenHeight = getWindow().getDecorView().getBottom();

                        if (scrollViewHeight < screenHeight/2) {
                            mWarningFooter.setVisibility(View.GONE);
                        } else {
                            mWarningFooter.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );

        addLoginFragment();
    }

    private void addLoginFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        mLoginFragment = LoginFragment.newInstance();
        // Passes the launching intent's extras through unchanged, so the login fragment sees
        // whatever this activity was started with.
        mLoginFragment.setArguments(getIntent().getExtras());

        transaction.add(R.id.fragment_container, mLoginFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // The cast assumes whatever sits in fragment_container is an AbstractFragment.
        AbstractFragment topFragment = ((AbstractFragment) getSupportFragmentManager().
                findFragmentById(R.id.fragment_container));

        if(topFragment.shouldOverrideBack()) {
            topFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The counter is set before any request is sent, so no callback can decrement it before it
     * holds 3.
     */
    public void prepareMainActivity() {
        mPendingRequestsCount = 3;

        callGetPreferences();
        callGetStations();
        callGetBookings();
    }

    @Override
    protected void handleGetBookingsUpdate() {
        // Counts a bookings update as one of the three awaited results.
        startMainActivityIfReady();
    }

    private synchronized void startMainActivityIfReady() {
        // Each success takes one off: 3 to 2 to 1, and only the third success reaches 0. Because
        // the method is synchronized and both response fields are set before it runs, the intent
        // at zero holds every response.
        mPendingRequestsCount--;

        if (mPendingRequestsCount == 0) {
            hideLoader();
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(EVoitureApplication.PREFERENCES, mGetPreferencesResponse);
            intent.putExtra(EVoitureApplication.STATIONS, mGetStationsResponse);
            // The reservation lists are cast to raw ArrayList because the intent's extras only
            // accept a concrete ArrayList.
            intent.putExtra(EVoitureApplication.RESERVATIONS_PRESENT, (ArrayList) mReservationsPresent);
            intent.putExtra(EVoitureApplication.RESERVATIONS_COMING, (ArrayList) mReservationsComing);
            intent.putExtra(EVoitureApplication.RESERVATIONS_HISTORY, (ArrayList) mReservationsHistory);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            // finish removes the login screen, so back from MainActivity does not return to it.
            finish();
        }
    }

    private void callGetPreferences() {
        // GET with a base URL, an endpoint path and no body; the listener's getReturnType tells
        // Jackson to map the reply straight onto GetPreferencesResponse.
        JacksonRequest<GetPreferencesResponse> request = new JacksonRequest<GetPreferencesResponse>(
                Request.Method.GET,
                getString(R.string.ws_baseURL),
                getString(R.string.ws_get_preferences),
                null,
                new JacksonRequestListener<GetPreferencesResponse>() {
                    @Override
                    public void onResponse(GetPreferencesResponse response, int statusCode, VolleyError error) {
                        // Only a non-null body counts toward the total. After a failure the
                        // counter stays above zero, MainActivity is not started and, as for the
                        // stations, the loader gives way to an error popup.
                        if(response!=null) {
                            Log.e(TAG, "callGetPreferences - status :");

                            mGetPreferencesResponse = response;

                            startMainActivityIfReady();

                        } else {
                            Log.e(TAG, "callGetPreferences - error :" + error.toString());

                            hideLoader();
                            displayClassicPopup(getString(R.string.app_name),
                                    getString(R.string.general_error_message),
                                    getString(R.string.general_ok));
                        }
                    }

                    @Override
                    public JavaType getReturnType() {
                        return SimpleType.construct(GetPreferencesResponse.class);
                    }
                }
        );

        RequestManager.getInstance().add(request);
    }

    private void callGetStations() {
        // The stations reply is requested as a raw JSON tree rather than a model type, because
        // parseGetStationsResponse builds GetStationsResponse by hand from two of its fields.
        JacksonRequest<JsonNode> request = new JacksonRequest<JsonNode>(
                Request.Method.GET,
                getString(R.string.ws_baseURL),
                getString(R.string.ws_get_stations),
                null,
                new JacksonRequestListener<JsonNode>() {
                    @Override
                    public void onResponse(JsonNode rootNode, int statusCode, VolleyError error) {
                        if(rootNode!=null) {
                            Log.e(TAG, "callGetStations - status :");

                            mGetStationsResponse = parseGetStationsResponse(rootNode);
                            // A reply that arrives but cannot be parsed is handled like a network
                            // failure: loader hidden, popup shown, counter left untouched.
                            if (mGetStationsResponse != null) {
                                startMainActivityIfReady();

                            } else {
                                hideLoader();
                                displayClassicPopup(getString(R.string.app_name),
                                        getString(R.string.general_error_message),
                                        getString(R.string.general_ok));
                            }

                        } else {
                            Log.e(TAG, "callGetStations - error :" + error.toString());

                            hideLoader();
                            displayClassicPopup(getString(R.string.app_name),
                                    getString(R.string.general_error_message),
                                    getString(R.string.general_ok));
                        }
                    }

                    @Override
                    public JavaType getReturnType() {
                        // JsonNode as the target type makes Jackson keep the whole body as a tree.
                        return TypeFactory.defaultInstance().constructType(JsonNode.class);
                    }
                }
        );

        RequestManager.getInstance().add(request);
    }

    /**
     * Returns null when either part fails to map, which callGetStations treats as an error.
     */
    private GetStationsResponse parseGetStationsResponse(JsonNode rootNode) {
        GetStationsResponse getStationsResponse = null;

        ObjectMapper mapper = new ObjectMapper();
        try {
            // path returns a missing node, not null, when a field is absent, so these lookups do
            // not throw by themselves.
            JsonNode stationsNode = rootNode.path("stations");
            JsonNode categoriesNode = rootNode.path("categories");

            JsonParser jsonParser;

            jsonParser = stationsNode.traverse();
            // The stations object becomes a TreeMap, so its keys are kept in sorted string order,
            // each mapped to its list of Station.
            TreeMap<String, ArrayList<Station>> stations = mapper.readValue(jsonParser,
                    new TypeReference<TreeMap<String, ArrayList<Station>>>(){});

            jsonParser = categoriesNode.traverse();
            // The categories array is mapped element by element onto Category objects.
            ArrayList<Category> categories = mapper.readValue(jsonParser,
                    new TypeReference<ArrayList<Category>>(){});

            getStationsResponse = new GetStationsResponse();
            getStationsResponse.setStations(stations);
            getStationsResponse.setCategories(categories);

        } catch (IOException e) {
            // A mapping error is only logged; getStationsResponse is still null at this point, so
            // the caller receives null.
            Log.e(TAG, e.getMessage());
        }

        return getStationsResponse;
    }
}
