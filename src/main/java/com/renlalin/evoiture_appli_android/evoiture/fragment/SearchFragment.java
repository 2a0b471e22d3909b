/*
 * Drives a car-search form with six fields (city, station, date, time, duration and vehicle type),
 * each shown as a TextView whose placeholder string means "not chosen yet". Station, category and
 * preference data arrive in the fragment arguments. onCreateView turns that data into lookup
 * arrays and maps, then restores values saved in shared preferences, falling back to the server
 * preferences. Taps open a list dialog, a calendar popup or a time picker, and each choice writes
 * its TextView and re-checks whether every field is set so the search button can be recoloured.
 * The displayed texts are the only record of the selection: buildSearchUrl maps them back to ids
 * to open results in the activity's web view, and saveState writes them out on pause.
 */
package com.renlalin.evoiture_appli_android.evoiture.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solsafen.bkdroid.util.SharedPreferenceManager;
import com.renlalin.evoiture_appli_android.evoiture.EVoitureApplication;
import com.renlalin.evoiture_appli_android.evoiture.R;
import com.renlalin.evoiture_appli_android.evoiture.activity.AbstractActivity;
import com.renlalin.evoiture_appli_android.evoiture.activity.MainActivity;
import com.renlalin.evoiture_appli_android.evoiture.manager.AnalyticsManager;
import com.renlalin.evoiture_appli_android.evoiture.model.Category;
import com.renlalin.evoiture_appli_android.evoiture.model.GetPreferencesResponse;
import com.renlalin.evoiture_appli_android.evoiture.model.GetStationsResponse;
import com.renlalin.evoiture_appli_android.evoiture.model.Reservation;
import com.renlalin.evoiture_appli_android.evoiture.model.Station;
import com.renlalin.evoiture_appli_android.evoiture.utils.DateUtils;
import com.renlalin.evoiture_appli_android.evoiture.view.calendar.CalendarPopupView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Handles its own row clicks and receives results from the calendar popup and the time picker as
 * their listener.
 */
public class SearchFragment extends AbstractFragment implements
        View.OnClickListener,
        CalendarPopupView.CalendarPopupViewListener,
        TimePickerFragment.TimePickerListener {

    public static final String TAG = "SearchFragment";

    // Data
    private GetStationsResponse mGetStationsResponse;
    /**
     * Supplies a server-side city, station id and vehicle category id that are used only when no
     * matching value was saved locally.
     */
    private GetPreferencesResponse mGetPreferencesResponse;
    /**
     * City names, in the iteration order of the station map's key set; no sort is applied to them.
     */
    private String[] mCities;
    /**
     * Station names for the selected city, sorted by name and index-aligned with mStationsIds;
     * selectCity replaces all three station fields each time.
     */
    private String[] mStations;
    private String[] mStationsIds;
    /**
     * Maps each displayed station name to its Station so buildSearchUrl can recover the id; if two
     * stations share a name, the later one wins.
     */
    private TreeMap<String, Station> mStationsMap;
    /**
     * Category names sorted by name, index-aligned with mVehicleTypesIds and keyed into
     * mVehicleTypesMap.
     */
    private String[] mVehicleTypes;
    private String[] mVehicleTypesIds;
    private Map<String, Category> mVehicleTypesMap;
    /**
     * Labels shown in the duration dialog; entry i pairs with mDurationsForWS[i], so "1h 30min" at
     * index 2 is sent as "90".
     */
    private static String[] mDurations = { "30 min", "1h", "1h 30min", "2h",
            "2h 30min", "3h", "3h 30min", "4h", "4h 30min", "5h", "5h 30min",
            "6h", "6h 30min", "7h", "7h 30min", "8h", "8h 30min", "9h",
            "9h 30min", "10h", "10h 30min", "11h", "11h 30min", "12h" };

    // Durations in minutes, matching mDurations by index
    private static String[] mDurationsForWS = { "30", "60", "90", "120", "150",
            "180", "210", "240", "270", "300", "330", "360", "390", "420",
            "450", "480", "510", "540", "570", "600", "630", "660", "690",
            "720" };

    /**
     * Count from the arguments, overwritten by handleGetBookingsUpdate so a recreated view can
     * show it.
     */
    private int mReservationsCount;

    // UI
    private TextView mReservationsCountTV;
    private RelativeLayout mSearchCityLayout;
    private TextView mSearchCityTV;
    private RelativeLayout mSearchStationLayout;
    private TextView mSearchStationTV;
    private RelativeLayout mSearchDateLayout;
    private TextView mSearchDateTV;
    private RelativeLayout mSearchTimeLayout;
    private TextView mSearchTimeTV;
    private RelativeLayout mSearchDurationLayout;
    private TextView mSearchDurationTV;
    private RelativeLayout mSearchVehicleTypeLayout;
    private TextView mSearchVehicleTypeTV;
    private Button mSearchButton;
    private RelativeLayout mReservationsLayout;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every data field stays null, and the city and vehicle-type rows remain
        // disabled.
        if (getArguments() != null) {
            mReservationsCount = getArguments().getInt(EVoitureApplication.RESERVATIONS_COUNT);
            mGetPreferencesResponse = getArguments().getParcelable(
                    EVoitureApplication.PREFERENCES);
            mGetStationsResponse = getArguments().getParcelable(EVoitureApplication.STATIONS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);

        mReservationsCountTV = (TextView) v
                .findViewById(R.id.my_reservations_count_tv);
        // Needs mReservationsCountTV assigned on the line above, because updateReservationCount
        // writes to it directly.
        updateReservationCount(mReservationsCount);

        mSearchCityLayout = (RelativeLayout) v
                .findViewById(R.id.search_city_layout);
        mSearchStationLayout = (RelativeLayout) v
                .findViewById(R.id.search_station_layout);
        mSearchDateLayout = (RelativeLayout) v
                .findViewById(R.id.search_date_layout);
        mSearchTimeLayout = (RelativeLayout) v
                .findViewById(R.id.search_time_layout);
        mSearchDurationLayout = (RelativeLayout) v
                .findViewById(R.id.search_duration_layout);
        mSearchVehicleTypeLayout = (RelativeLayout) v
                .findViewById(R.id.search_vehicle_type_layout);
        mSearchButton = (Button) v.findViewById(R.id.search_btn);

        // Listeners
        mSearchCityLayout.setOnClickListener(this);
        mSearchStationLayout.setOnClickListener(this);
        mSearchDateLayout.setOnClickListener(this);
        mSearchTimeLayout.setOnClickListener(this);
        mSearchDurationLayout.setOnClickListener(this);
        mSearchVehicleTypeLayout.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);

        // The city and vehicle rows stay disabled until updateCitiesAndVehiclesTypes finds data;
        // the station row is enabled only by selectCity, once a city is known.
        mSearchCityLayout.setEnabled(false);
        mSearchStationLayout.setEnabled(false);
        mSearchVehicleTypeLayout.setEnabled(false);

        mSearchCityTV = (TextView) v.findViewById(R.id.search_city_tv);
        mSearchStationTV = (TextView) v.findViewById(R.id.search_station_tv);
        mSearchDateTV = (TextView) v.findViewById(R.id.search_date_tv);
        mSearchTimeTV = (TextView) v.findViewById(R.id.search_time_tv);
        mSearchDurationTV = (TextView) v.findViewById(R.id.search_duration_tv);
        mSearchVehicleTypeTV = (TextView) v
                .findViewById(R.id.search_vehicle_type_tv);

        mReservationsLayout = (RelativeLayout) v
                .findViewById(R.id.my_reservations_layout);
        mReservationsLayout.setOnClickListener(this);

        // Must run after every TextView is found, and before the restore step, because restoring
        // matches saved names against mCities and mVehicleTypes built here.
        updateCitiesAndVehiclesTypes(mGetStationsResponse);
        fillWithPreferencesOrSavedState();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracking
        AnalyticsManager.getInstance().trackPage(AnalyticsManager.TAG_PAGE_HOME + AnalyticsManager.TAG_PAGE_SEARCH);

        // Only sets the enabled colour here; if the form is incomplete, the button keeps whatever
        // colour it already had.
        if (isSearchEnabled()) {
            mSearchButton.setBackgroundColor(getResources().getColor(
                    R.color.app_blue));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        saveState();
    }

    @Override
    public void handleGetBookingsUpdate(List<Reservation> present,
            List<Reservation> coming, List<Reservation> history) {
        // Counts present and coming reservations only; history is ignored, and a null list adds
        // zero.
        int count = 0;
        if (present != null) {
            count += present.size();
        }
        if (coming != null) {
            count += coming.size();
        }
        // Kept so that a view created again shows the new count.
        mReservationsCount = count;
        updateReservationCount(count);
    }

    /**
     * Copies the city names out of the station map and sorts the categories by name. It then
     * builds the parallel name and id arrays plus the name-to-Category map, enabling each row only
     * when its data is non-null.
     */
    private void updateCitiesAndVehiclesTypes(
            GetStationsResponse getStationsResponse) {
        mGetStationsResponse = getStationsResponse;
        if (mGetStationsResponse != null) {
            if (mGetStationsResponse.getStations() != null) {
                Set<String> keys = mGetStationsResponse.getStations()
                        .keySet();
                mCities = keys.toArray(new String[keys.size()]);
                mSearchCityLayout.setEnabled(true);
            }
            if (mGetStationsResponse.getCategories() != null) {
                List<Category> categories = mGetStationsResponse
                        .getCategories();
                // Sorts the response's own list in place, so later readers of getCategories see
                // the sorted order.
                Collections.sort(categories,
                        new Comparator<Category>() {
                            @Override
                            public int compare(Category category1,
                                    Category category2) {
                                return category1.getName().compareTo(
                                        category2.getName());
                            }
                        });
                mVehicleTypes = new String[categories.size()];
                mVehicleTypesIds = new String[categories.size()];
                mVehicleTypesMap = new HashMap<String, Category>();
                // For categories "Van" (id "7") and "City" (id "3"), the sort gives mVehicleTypes
                // ["City","Van"], mVehicleTypesIds ["3","7"], and the map links each name to its
                // Category.
                for (int i = 0; i < mVehicleTypes.length; i++) {
                    mVehicleTypes[i] = categories.get(i).getName();
                    mVehicleTypesIds[i] = categories.get(i).getId();
                    mVehicleTypesMap.put(mVehicleTypes[i],
                            categories.get(i));
                }
                mSearchVehicleTypeLayout.setEnabled(true);
            }
        }
    }

    /**
     * Rebuilds the station arrays and map from the city's list, sorted by name. Without station
     * data, the previous city's arrays are left untouched.
     */
    private void updateStations(String city) {
        if (mGetStationsResponse != null
                && mGetStationsResponse.getStations() != null) {
            ArrayList<Station> list = mGetStationsResponse
                    .getStations().get(city);
            Collections.sort(list,
                    new Comparator<Station>() {
                        @Override
                        public int compare(Station station1,
                                Station station2) {
                            return station1.getName().compareTo(
                                    station2.getName());
                        }
                    });
            mStations = new String[list.size()];
            mStationsIds = new String[list.size()];
            mStationsMap = new TreeMap<String, Station>();
            for (int i = 0; i < mStations.length; i++) {
                mStations[i] = list.get(i).getName();
                mStationsIds[i] = list.get(i).getId();
                mStationsMap.put(mStations[i], list.get(i));
            }
        }
    }

    /**
     * Precedence per field: a value saved locally comes first, then the server preference. Station
     * and vehicle type are matched by name first and by id only when no name was saved. A saved
     * name that matches nothing leaves the placeholder, and the id fallback is not tried.
     */
    private void fillWithPreferencesOrSavedState() {

        String stationId = null;
        String categoryId = null;

        SharedPreferences prefs = SharedPreferenceManager
                .getDefaultSharedPreferences(getActivity());
        String city = prefs.getString(EVoitureApplication.PREFS_FIELD_CITY, null);
        String station = prefs.getString(EVoitureApplication.PREFS_FIELD_STATION, null);
        String vehicleType = prefs.getString(EVoitureApplication.PREFS_FIELD_VEHICLE_TYPE, null);
        String date = prefs.getString(EVoitureApplication.PREFS_FIELD_DATE, null);
        String duration = prefs.getString(EVoitureApplication.PREFS_FIELD_DURATION, null);
        String time = prefs.getString(EVoitureApplication.PREFS_FIELD_TIME, null);

        if (mGetPreferencesResponse != null
                && mGetPreferencesResponse.getPreferences() != null) {
            if (city == null) {
                city = mGetPreferencesResponse.getPreferences().getCity();
            }
            // Always read when server preferences exist, but only consulted in the else branches
            // below, when no local name was stored.
            stationId = mGetPreferencesResponse.getPreferences().getStationId();
            categoryId = mGetPreferencesResponse.getPreferences()
                    .getVehicleCategoryId();
        }

        // The city must appear in mCities; selectCity then fills mStations, which the station
        // matching just below depends on, so this step has to come first.
        if (city != null && mCities != null) {
            for (int i = 0; i < mCities.length; i++) {
                if (city.equals(mCities[i])) {
                    selectCity(city);
                    break;
                }
            }
        }
        // mStations is still null here unless the city step above selected a city.
        if (station != null && mStations != null) {
            for (int j = 0; j < mStations.length; j++) {
                if (station.equals(mStations[j])) {
                    mSearchStationTV.setText(station);
                    break;
                }
            }
        } else if (stationId != null && mStationsIds != null) {
            for (int j = 0; j < mStationsIds.length; j++) {
                if (stationId.equals(mStationsIds[j])) {
                    // The id and name arrays share indexes, so the matched id's position gives the
                    // display name.
                    mSearchStationTV.setText(mStations[j]);
                    break;
                }
            }
        }
        if (vehicleType != null && mVehicleTypes != null) {
            for (int t = 0; t < mVehicleTypes.length; t++) {
                if (vehicleType.equals(mVehicleTypes[t])) {
                    mSearchVehicleTypeTV.setText(vehicleType);
                    break;
                }
            }
        } else if (categoryId != null && mVehicleTypesIds != null) {
            for (int t = 0; t < mVehicleTypesIds.length; t++) {
                if (categoryId.equals(mVehicleTypesIds[t])) {
                    mSearchVehicleTypeTV.setText(mVehicleTypes[t]);
                    break;
                }
            }
        }
        // Date, duration and time are restored as stored text without checking them against any
        // list.
        if (date != null) {
            mSearchDateTV.setText(date);
        }
        if (duration != null) {
            mSearchDurationTV.setText(duration);
        }
        if (time != null) {
            mSearchTimeTV.setText(time);
        }
        if (isSearchEnabled()) {
            mSearchButton.setBackgroundColor(getResources().getColor(
                    R.color.app_blue));
        }

    }

    @Override
    public void onClick(View view) {
        // The list ids passed here (0, 1, 4, 5) must match the switch cases in
        // showSingleChoiceListDialog; date and time use their own pickers instead.
        if (view.equals(mSearchCityLayout)) {
            showSingleChoiceListDialog(0, mCities,
                    getString(R.string.home_search_city));
        } else if (view.equals(mSearchStationLayout)) {
            showSingleChoiceListDialog(1, mStations,
                    getString(R.string.home_search_station));
        } else if (view.equals(mSearchDateLayout)) {
            CalendarPopupView calendar = new CalendarPopupView(getActivity());

            // The placeholder text means no date yet, so today is preselected; otherwise the shown
            // text is parsed back with the same DayDateFormat that onDateSelected writes.
            if (mSearchDateTV.getText().equals(
                    getString(R.string.home_search_date))) {
                calendar.setSelectedDate(new Date());
            } else {
                calendar.setSelectedDate(DateUtils.dateFromString(mSearchDateTV
                        .getText().toString(), DateUtils.DayDateFormat));
            }
            calendar.setListener(this);

            ((AbstractActivity) getActivity()).displayPopup(calendar);
        } else if (view.equals(mSearchTimeLayout)) {
            TimePickerFragment timePickerFrag = new TimePickerFragment();
            timePickerFrag.setListener(this);
            timePickerFrag.show(getActivity().getSupportFragmentManager(),
                    "TimePickerFragment");
        } else if (view.equals(mSearchDurationLayout)) {
            showSingleChoiceListDialog(4, mDurations,
                    getString(R.string.home_search_duration));
        } else if (view.equals(mSearchVehicleTypeLayout)) {
            showSingleChoiceListDialog(5, mVehicleTypes,
                    getString(R.string.home_search_vehicle_type));
        } else if (view.equals(mSearchButton)) {
            // The button is never actually disabled and its colour is only a hint, so an
            // incomplete form gets an explanatory popup instead of a search.
            if (isSearchEnabled()) {
                String url = buildSearchUrl();
                showSearchResultsInWebView(url);
            } else {
                ((AbstractActivity) getActivity()).displayClassicPopup(
                        getString(R.string.app_name),
                        getString(R.string.home_search_disabled),
                        getString(R.string.general_ok));
            }
        } else if (view.equals(mReservationsLayout)) {
            ((MainActivity) getActivity()).showBookingsFragment();
        }
    }

    /**
     * The item index chosen by the user indexes the same array that was passed in as items, so the
     * arrays must not be rebuilt while the dialog is open.
     */
    private void showSingleChoiceListDialog(final int listId,
            CharSequence[] items, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (listId) {
                case 0:
                    selectCity(mCities[item]);
                    break;
                case 1:
                    mSearchStationTV.setText(mStations[item]);
                    break;
                case 4:
                    mSearchDurationTV.setText(mDurations[item]);
                    break;
                case 5:
                    mSearchVehicleTypeTV.setText(mVehicleTypes[item]);
                    break;
                default:
                    break;
                }
            }
        });
        AlertDialog alert = builder.create();

        // Dismissal follows an item click and also a cancel, so the button colour is re-checked
        // either way.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Change button background color if enabled
                if (isSearchEnabled()) {
                    mSearchButton.setBackgroundColor(getResources().getColor(
                            R.color.app_blue));
                }
            }
        });
        alert.show();
    }

    /**
     * Loads the city's stations, shows the city and enables the station row. Any earlier station
     * choice is cleared unless the city has exactly one station.
     */
    private void selectCity(String city) {
        updateStations(city);
        mSearchCityTV.setText(city);
        mSearchStationLayout.setEnabled(true);
        // Auto-select the station if there's only one
        if (mStations != null && mStations.length == 1) {
            String station = mStations[0];
            mSearchStationTV.setText(station);
        } else {
            // Restoring the placeholder makes isSearchEnabled false until a station is picked.
            mSearchStationTV.setText(getActivity().getResources().getText(
                    R.string.home_search_station));
            // The station is unset again, so the search button goes back to its disabled colour.
            mSearchButton.setBackgroundColor(getResources().getColor(
                    R.color.app_white_40));
        }
    }

    /**
     * Checks if search fields are completed
     * 
     * @return true if every search field has a value
     */
    private boolean isSearchEnabled() {
        // A field counts as unset when its text equals that field's placeholder string; any other
        // text, including restored text, counts as set.
        boolean enabled = true;
        if (mSearchCityTV.getText().equals(getString(R.string.home_search_city))) {
            enabled = false;
        }
        if (mSearchStationTV.getText().equals(
                getString(R.string.home_search_station))) {
            enabled = false;
        }
        if (mSearchDateTV.getText().equals(getString(R.string.home_search_date))) {
            enabled = false;
        }
        if (mSearchTimeTV.getText().equals(getString(R.string.home_search_time))) {
            enabled = false;
        }
        if (mSearchDurationTV.getText().equals(
                getString(R.string.home_search_duration))) {
            enabled = false;
        }
        if (mSearchVehicleTypeTV.getText().equals(
                getString(R.string.home_search_vehicle_type))) {
            enabled = false;
        }
        return enabled;
    }

    /**
     * Joins the base URL and results path, then adds "?" only when the path does not already end
     * with one. It appends URL-encoded UTF-8 parameters joined by "&", such as
     * "station=12&...&duration=90", where names are mapped back to ids through the lookup maps.
     */
    private String buildSearchUrl() {
        StringBuilder url = new StringBuilder();
        url.append(getString(R.string.ws_baseURL));
        url.append(getString(R.string.wv_search_results));
        if (!url.toString().endsWith("?")) {
            url.append("?");
        }
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        String station = mSearchStationTV.getText().toString();
        // Relies on mStationsMap holding the displayed name; restore and the dialogs only ever
        // show names taken from mStations, which selectCity built alongside the map.
        params.add(new BasicNameValuePair("station", mStationsMap.get(station)
                .getId()));
        params.add(new BasicNameValuePair("date", mSearchDateTV.getText()
                .toString()));
        // The time text is stored in HourDateFormat and converted here to the format the service
        // expects.
        params.add(new BasicNameValuePair("hour", DateUtils.reformatDate(
                mSearchTimeTV.getText().toString(), DateUtils.HourDateFormat, DateUtils.HourDateFormatForWS)));
        // A label not found in mDurations is sent unchanged; a known one is replaced by its
        // minutes, e.g. "2h" becomes "120".
        String duration = mSearchDurationTV.getText().toString();
        for (int i = 0; i < mDurations.length; i++) {
            if (mDurations[i].equals(duration)) {
                duration = mDurationsForWS[i];
                break;
            }
        }
        params.add(new BasicNameValuePair("duration", duration));
        // Maps the displayed category name back to its Category to send its id as "type".
        Category vehicleType = mVehicleTypesMap.get(mSearchVehicleTypeTV
                .getText().toString());
        params.add(new BasicNameValuePair("type", vehicleType.getId()));
        String paramString = URLEncodedUtils.format(params, "utf-8");
        url.append(paramString);
        return url.toString();
    }

    /**
     * Requires the host activity to be a MainActivity, since the cast has no check.
     */
    private void showSearchResultsInWebView(String url) {
        ((MainActivity) getActivity()).showWebView(url);
    }

    @Override
    public void onDateSelected(Date selectedDate) {
        // Writes DayDateFormat, the format that the calendar parses on reopen and that is sent
        // unchanged as the date parameter.
        mSearchDateTV.setText(DateUtils.formatDate(selectedDate, DateUtils.DayDateFormat));
        if (isSearchEnabled()) {
            mSearchButton.setBackgroundColor(getResources().getColor(
                    R.color.app_blue));
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // hourOfDay and minute are joined unpadded, so 9 and 5 give "9:5". InvalidHourDateFormat
        // parses that string, and HourDateFormat re-renders it for display and for the later URL
        // conversion.
        mSearchTimeTV.setText(DateUtils.reformatDate(hourOfDay + ":" + minute,
                DateUtils.InvalidHourDateFormat, DateUtils.HourDateFormat));
        if (isSearchEnabled()) {
            mSearchButton.setBackgroundColor(getResources().getColor(
                    R.color.app_blue));
        }
    }

    /**
     * Public so the host can push new counts. Zero or a negative count shows empty text, and the
     * TextView only exists once onCreateView has run.
     */
    public void updateReservationCount(int count) {
        if (count > 0) {
            mReservationsCountTV.setText(String.valueOf(count));
        } else {
            mReservationsCountTV.setText("");
        }
    }

    /**
     * Writes only fields that hold a non-placeholder value; a field still at its placeholder keeps
     * whatever value was stored before, and nothing is removed.
     */
    private void saveState() {
        SharedPreferences.Editor editor = SharedPreferenceManager
                .getDefaultSharedPreferences(getActivity()).edit();
        if (!mSearchCityTV.getText().equals(getString(R.string.home_search_city))) {
            editor.putString(EVoitureApplication.PREFS_FIELD_CITY, mSearchCityTV.getText().toString());
        }
        if (!mSearchStationTV.getText().equals(
                getString(R.string.home_search_station))) {
            editor.putString(EVoitureApplication.PREFS_FIELD_STATION, mSearchStationTV.getText().toString());
        }
        if (!mSearchDateTV.getText().equals(getString(R.string.home_search_date))) {
            editor.putString(EVoitureApplication.PREFS_FIELD_DATE, mSearchDateTV.getText().toString());
        }
        if (!mSearchTimeTV.getText().equals(getString(R.string.home_search_time))) {
            editor.putString(EVoitureApplication.PREFS_FIELD_TIME, mSearchTimeTV.getText().toString());
        }
        if (!mSearchDurationTV.getText().equals(
                getString(R.string.home_search_duration))) {
            editor.putString(EVoitureApplication.PREFS_FIELD_DURATION, mSearchDurationTV.getText().toString());
        }
        if (!mSearchVehicleTypeTV.getText().equals(
                getString(R.string.home_search_vehicle_type))) {
            editor.putString(EVoitureApplication.PREFS_FIELD_VEHICLE_TYPE, mSearchVehicleTypeTV.getText()
                    .toString());
        }
        // commit writes synchronously on the calling thread, so the values are on disk before
        // onPause returns.
        editor.commit();
    }

}
