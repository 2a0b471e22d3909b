/*
 * Shows the user's reservations in three stacked lists (current, upcoming and past), each backed
 * by a list this fragment owns and hands to its adapter by reference. The lists are filled from
 * the fragment arguments in onCreate and refilled in place by handleGetBookingsUpdate; onResume
 * asks the hosting activity to load bookings again. After every fill, getListViewSize sets each
 * ListView to a fixed pixel height computed from its row count, and the header counter shows
 * current plus upcoming. Row buttons in the two inner adapters open dialogs, web views or the
 * damage popup, and send ticket or cancel requests through RequestManager, whose responses end in
 * popups.
 */
package com.renlalin.evoiture_appli_android.evoiture.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.solsafen.bkdroid.adapters.AbstractViewHolder;
import com.solsafen.bkdroid.adapters.EfficientListAdapter;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.SimpleType;
import com.renlalin.evoiture_appli_android.evoiture.EVoitureApplication;
import com.renlalin.evoiture_appli_android.evoiture.R;
import com.renlalin.evoiture_appli_android.evoiture.activity.AbstractActivity;
import com.renlalin.evoiture_appli_android.evoiture.activity.MainActivity;
import com.renlalin.evoiture_appli_android.evoiture.manager.AnalyticsManager;
import com.renlalin.evoiture_appli_android.evoiture.manager.RequestManager;
import com.renlalin.evoiture_appli_android.evoiture.model.LoginResponse;
import com.renlalin.evoiture_appli_android.evoiture.model.Reservation;
import com.renlalin.evoiture_appli_android.evoiture.utils.DateUtils;
import com.renlalin.evoiture_appli_android.evoiture.view.ReportDamagePopupView;
import com.renlalin.evoiture_appli_android.evoiture.viewholder.ReservationComingListItemViewHolder;
import com.renlalin.evoiture_appli_android.evoiture.viewholder.ReservationHistoryListItemViewHolder;
import com.renlalin.evoiture_appli_android.evoiture.viewholder.ReservationPresentListItemViewHolder;
import com.spothero.volley.JacksonRequest;
import com.spothero.volley.JacksonRequestListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the book header tab, the row click listener for all three
 * lists, and the receiver of damage reports from ReportDamagePopupView.
 */
public class BookingsFragment extends AbstractFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        ReportDamagePopupView.ReportDamagePopupViewListener {

    /**********************************************************************************************/
    /* i. Constants
    /**********************************************************************************************/
    public static final String TAG = "BookingsFragment";

    /**********************************************************************************************/
    /* ii. Attributes
    /**********************************************************************************************/
    private RelativeLayout mBookLayout;
    /**
     * Text and icon of the book header tab; the layout around them is the only view whose clicks
     * reach onClick.
     */
    private TextView mBookTV;
    private ImageView mBookIV;

    /**
     * The reservations header tab, which initHeader styles as the selected one;
     * mReservationsCountTV shows the number set by updateReservationCount.
     */
    private RelativeLayout mReservationsLayout;
    private TextView mReservationsTV;
    private ImageView mReservationsIV;
    private TextView mReservationsCountTV;

    /**
     * Each ListView gets a fixed height from getListViewSize, and onItemClick tells the three
     * apart by comparing the clicked AdapterView against these fields.
     */
    private ListView mReservationsPresentLV;
    private ListView mReservationsComingLV;
    private ListView mReservationsHistoryLV;
    /**
     * The adapters wrap the very list objects declared below, so those lists must be changed in
     * place (clear, then addAll) and never reassigned, or notifyDataSetChanged would show stale
     * data.
     */
    private EfficientListAdapter<Reservation> mReservationsPresentAdapter;
    private EfficientListAdapter<Reservation> mReservationsComingAdapter;
    private EfficientListAdapter<Reservation> mReservationsHistoryAdapter;

    /**
     * Created only in onCreate and only when arguments exist; newInstance always sets a Bundle, so
     * the three lists exist after it.
     */
    private List<Reservation> mReservationsPresent;
    private List<Reservation> mReservationsComing;
    private List<Reservation> mReservationsHistory;

    /**
     * The labels shown in the delay dialog and the values sent to the web service are matched by
     * index, so both arrays must keep the same length and order; for example, label index 2 "1
     * heure 30" is sent as "1h 30min". Both are static and shared by all instances.
     */
    private static String[] mDelays = {"30 min", "1 heure", "1 heure 30", "2 heures", "2 heures 30", "3 heures"};
    private static String[] mDelaysWSFormat = {"30min", "1h", "1h 30min", "2h", "2h 30min", "3h"};


    /**********************************************************************************************/
    /* iii. Constructor
    /**********************************************************************************************/
    public static BookingsFragment newInstance() {
        // An empty Bundle is still set so that getArguments() is non-null in onCreate; without it
        // the lists would stay null and onCreateView would fail on their size() calls.
        BookingsFragment fragment = new BookingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments no list is created at all, unlike the case of a missing key, which
        // still yields an empty list.
        if (getArguments() != null) {
            mReservationsPresent = new ArrayList<>();
            mReservationsComing = new ArrayList<>();
            mReservationsHistory = new ArrayList<>();

            // getParcelableArrayList returns null when the key is absent, which is the case
            // handled just below.
            List<Reservation> reservationsPresent = getArguments().getParcelableArrayList(EVoitureApplication.RESERVATIONS_PRESENT);
            List<Reservation> reservationsComing = getArguments().getParcelableArrayList(EVoitureApplication.RESERVATIONS_COMING);
            List<Reservation> reservationsHistory = getArguments().getParcelableArrayList(EVoitureApplication.RESERVATIONS_HISTORY);

            // A list absent from the arguments, as after newInstance alone, leaves its list empty.
            if (reservationsPresent != null) {
                mReservationsPresent.addAll(reservationsPresent);
            }
            if (reservationsComing != null) {
                mReservationsComing.addAll(reservationsComing);
            }
            if (reservationsHistory != null) {
                mReservationsHistory.addAll(reservationsHistory);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_bookings, container, false);

        mBookLayout = (RelativeLayout) v.findViewById(R.id.book_layout);
        mBookTV = (TextView) v.findViewById(R.id.book_tv);
        mBookIV = (ImageView) v.findViewById(R.id.book_iv);

        mReservationsLayout = (RelativeLayout) v.findViewById(R.id.my_reservations_layout);
        mReservationsTV = (TextView) v.findViewById(R.id.my_reservations_tv);
        mReservationsIV = (ImageView) v.findViewById(R.id.my_reservations_iv);
        mReservationsCountTV = (TextView) v.findViewById(R.id.my_reservations_count_tv);

        // initHeader dereferences the header fields, so it has to run after the findViewById calls
        // above.
        initHeader();

        mReservationsPresentLV = (ListView) v.findViewById(R.id.reservations_list_present);
        // An empty list shows its own placeholder layout; getListViewSize then sizes the list to
        // item_reservation_empty_height.
        mReservationsPresentLV.setEmptyView(v.findViewById(R.id.item_empty_layout));
        // The adapter receives mReservationsPresent itself, which is why handleGetBookingsUpdate
        // refills that same object.
        mReservationsPresentAdapter = new PresentReservationEfficientListAdapter(getActivity(),
                R.layout.item_list_reservation_present,
                ReservationPresentListItemViewHolder.class,
                mReservationsPresent);
        mReservationsPresentLV.setAdapter(mReservationsPresentAdapter);
        mReservationsPresentLV.setOnItemClickListener(this);
        // Sizing comes after setAdapter because it reads adapter.getCount(); the same order is
        // kept for the two lists below.
        getListViewSize(mReservationsPresentLV, mReservationsPresentAdapter);

        mReservationsComingLV = (ListView) v.findViewById(R.id.reservations_list_coming);
        mReservationsComingLV.setEmptyView(v.findViewById(R.id.item_empty_coming_layout));
        mReservationsComingAdapter = new ComingReservationEfficientListAdapter(getActivity(),
                R.layout.item_list_reservation_coming,
                ReservationComingListItemViewHolder.class,
                mReservationsComing);
        mReservationsComingLV.setAdapter(mReservationsComingAdapter);
        mReservationsComingLV.setOnItemClickListener(this);
        getListViewSize(mReservationsComingLV, mReservationsComingAdapter);

        mReservationsHistoryLV = (ListView) v.findViewById(R.id.reservations_list_history);
        mReservationsHistoryLV.setEmptyView(v.findViewById(R.id.item_empty_history_layout));
        // History rows have no buttons, so the plain EfficientListAdapter is enough and no
        // listeners are bound per row.
        mReservationsHistoryAdapter = new EfficientListAdapter<Reservation>(getActivity(),
                R.layout.item_list_reservation_history,
                ReservationHistoryListItemViewHolder.class,
                mReservationsHistory);
        mReservationsHistoryLV.setAdapter(mReservationsHistoryAdapter);
        mReservationsHistoryLV.setOnItemClickListener(this);
        getListViewSize(mReservationsHistoryLV, mReservationsHistoryAdapter);

        // History is left out of the badge: for example 1 current and 2 upcoming reservations show
        // "3".
        updateReservationCount(mReservationsComing.size() + mReservationsPresent.size());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the page is tracked, then the hosting activity is asked to load bookings
        // again.
        AnalyticsManager.getInstance().trackPage(AnalyticsManager.TAG_PAGE_HOME + AnalyticsManager.TAG_PAGE_BOOKINGS);
        ((AbstractActivity) getActivity()).callGetBookings();
    }


    /**********************************************************************************************/
    /* iv. Methods
    /**********************************************************************************************/
    /******************************************************************/
    /* @a public methods
    /******************************************************************/
    @Override
    public void onClick(View view) {
        // Only mBookLayout is given this listener in initHeader, so other views never arrive here;
        // the cast requires the host to be a MainActivity.
        if (view.equals(mBookLayout)) {
            ((MainActivity) getActivity()).showSearchFragment();
        }
    }

    /**
     * Method with treatments to do after the reservations are updated
     */
    @Override
    public void handleGetBookingsUpdate(List<Reservation> reservationsPresent,
                                        List<Reservation> reservationsComing,
                                        List<Reservation> reservationsHistory) {
        // Clearing and refilling keeps the same list objects the adapters hold; each parameter
        // must be non-null, since addAll(null) throws a NullPointerException.
        mReservationsPresent.clear();
        mReservationsComing.clear();
        mReservationsHistory.clear();

        mReservationsPresent.addAll(reservationsPresent);
        mReservationsComing.addAll(reservationsComing);
        mReservationsHistory.addAll(reservationsHistory);

        // Adapters are notified first and heights recomputed after, since each height is derived
        // from the adapter's new count.
        mReservationsPresentAdapter.notifyDataSetChanged();
        mReservationsComingAdapter.notifyDataSetChanged();
        mReservationsHistoryAdapter.notifyDataSetChanged();

        getListViewSize(mReservationsPresentLV, mReservationsPresentAdapter);
        getListViewSize(mReservationsComingLV, mReservationsComingAdapter);
        getListViewSize(mReservationsHistoryLV, mReservationsHistoryAdapter);

        // Same sum as in onCreateView, so the badge follows each refresh.
        updateReservationCount(mReservationsComing.size() + mReservationsPresent.size());
    }

    /**
     * Methods to update the reservations counter in the mReservationsCountTV
     *
     * @param count
     */
    public void updateReservationCount(int count) {
        // A zero or negative count clears the text rather than showing "0".
        if (count > 0) {
            mReservationsCountTV.setText(String.valueOf(count));
        } else {
            mReservationsCountTV.setText("");
        }
    }

    /**
     * Method to get the view size of the list given in parameter
     *
     * @param listView
     * @param adapter
     */
    public void getListViewSize(ListView listView, EfficientListAdapter<Reservation> adapter) {
        // Height in pixels: an empty list gets the empty-row height; history gets n *
        // item_reservation_height; current gets n * reduced height plus 2n option rows; upcoming
        // gets n * reduced height plus one option row per reservation, minus one for each pending
        // or confirmed reservation whose start is not in the future. The result replaces the
        // list's layout height.
        int totalHeight;
        if (adapter.getCount() == 0) {
            // getDimension returns a float, which the cast truncates, whereas
            // getDimensionPixelSize rounds and is used for the per-row sizes.
            totalHeight = (int) getResources().getDimension(R.dimen.item_reservation_empty_height);
        } else {
            if (listView.equals(mReservationsHistoryLV)) {
                totalHeight = adapter.getCount() * getResources().getDimensionPixelSize(R.dimen.item_reservation_height);

            } else {
                totalHeight = adapter.getCount() * getResources().getDimensionPixelSize(R.dimen.item_reservation_height_reduced);

                if (listView.equals(mReservationsComingLV)) {
                    int count = adapter.getCount();
                    // Walks mReservationsComing, which is the same list the upcoming adapter
                    // shows, so count starts at the row count and only goes down. For example, 3
                    // upcoming reservations with one confirmed and already started give 3 *
                    // reduced + 2 * option. Each status must be non-null, as equals is called on
                    // it.
                    for (int i = 0; i < mReservationsComing.size(); i++) {
                        Reservation resa = mReservationsComing.get(i);
                        if (resa.getStatus().equals(Reservation.PENDING) || resa.getStatus().equals(Reservation.CONFIRMED)) {
                            Date startDate = DateUtils.dateFromString(resa.getPeriod().getStart().getDate(), DateUtils.ReservationItemDateFormatFromWS);
                            Date now = new Date();
                            // compareTo of 0 or less means the start is at or before the current
                            // time, so an exactly current start also removes the option row.
                            if (startDate.compareTo(now) <= 0) {
                                count = count - 1;
                            }
                        }
                    }
                    totalHeight += getResources().getDimensionPixelSize(R.dimen.item_reservation_option_height) * count;
                } else if (listView.equals(mReservationsPresentLV)) {
                    // Each current row reserves two option rows: for example, 2 current
                    // reservations give 2 * reduced + 4 * option.
                    totalHeight += adapter.getCount() * getResources().getDimensionPixelSize(R.dimen.item_reservation_option_height) * 2;
                }
            }
        }
        // The computed height is written into the list's existing layout params, and
        // setLayoutParams makes the list lay out again with it.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {

        // position indexes the fragment list backing the clicked ListView, which is the same list
        // its adapter shows. The web view URL is the base URL, the detail path and the id joined
        // with no separator.
        String reservationId = null;

        if (adapterView.equals(mReservationsPresentLV)) {
            reservationId = mReservationsPresent.get(position).getId();
        } else if (adapterView.equals(mReservationsHistoryLV)) {
            reservationId = mReservationsHistory.get(position).getId();
        } else if (adapterView.equals(mReservationsComingLV)) {
            reservationId = mReservationsComing.get(position).getId();
        }

        String baseUrl = getString(R.string.ws_baseURL);
        String bookingDetailPath = getString(R.string.wv_booking_detail);
        ((MainActivity) getActivity()).showWebView(baseUrl + bookingDetailPath + reservationId);
    }

    // Callback when a damage report is sent from the popup
    @Override
    public void onSendDamageReportClicked(String id, String damageId, String damage, String description) {
        // The damage label and booking id fill the subject template; damageId becomes the ticket
        // category.
        String subject = String.format(getString(R.string.booking_reservation_damage_subject), id, damage);
        callCreateTicketRequest(id, damageId, subject, description,
                getString(R.string.booking_reservation_damage_reported));
    }


    /**********************************************************************************************/
    /* v. Private methods
    /**********************************************************************************************/
    /******************************************************************/
    /* @a Init UI
    /******************************************************************/
    private void initHeader() {
        // Styles the book tab as unselected (translucent white background, blue normal text) and
        // the reservations tab as selected (blue background, bold white text and counter). Only
        // the book tab gets a click listener.
        mBookLayout.setBackgroundColor(getResources().getColor(R.color.app_white_40));
        mBookLayout.setOnClickListener(this);
        mBookTV.setTextColor(getResources().getColor(R.color.app_blue));
        mBookTV.setTypeface(null, Typeface.NORMAL);
        mBookIV.setImageResource(R.drawable.ico_reserver);

        mReservationsLayout.setBackgroundColor(getResources().getColor(R.color.app_blue));
        mReservationsTV.setTextColor(getResources().getColor(android.R.color.white));
        mReservationsTV.setTypeface(null, Typeface.BOLD);
        mReservationsCountTV.setTextColor(getResources().getColor(android.R.color.white));
        mReservationsIV.setImageResource(R.drawable.ico_7_places_blanc);
    }

    /******************************************************************/
    /* @a Request
    /******************************************************************/

    /**
     * Call to ws to create ticket
     */
    private void callCreateTicketRequest(String id, String category, String subject, String description, final String successMessage) {
        // The loader stays up until a response arrives; every branch of onResponse hides it once
        // the fragment is still added.
        showLoader();

        // Tracked before the request is queued, so the event is recorded whether or not the ticket
        // succeeds.
        AnalyticsManager.getInstance().trackEvent(AnalyticsManager.TAG_CATEG_BOOKINGS, AnalyticsManager.TAG_ACTION_REPORT_DAMAGE, subject);

        // Map Params
        Map<String, String> params = new HashMap<>();
        // description may be null, since the delay report passes none; HashMap accepts null
        // values.
        params.put("id", id);
        params.put("category", category);
        params.put("subject", subject);
        params.put("description", description);
        // create request
        JacksonRequest<LoginResponse> request =
                new JacksonRequest<>(
                        Request.Method.GET,
                        getString(R.string.ws_baseURL),
                        getString(R.string.ws_create_ticket),
                        params,

                        new JacksonRequestListener<LoginResponse>() {

                            // A non-null response is checked for its own error field, which yields
                            // the generic error popup; otherwise the caller's success message is
                            // shown. A null response means the request failed and error is logged.
                            @Override
                            public void onResponse(LoginResponse response,
                                                   int statusCode, VolleyError error) {
                                // The screen was left while the request ran: nothing is left to
                                // update.
                                if (!isAdded()) {
                                    return;
                                }
                                // The loader is hidden first, on every response path, to balance
                                // showLoader; a detached fragment's loader went in onDetach.
                                hideLoader();
                                if (response != null) {
                                    // Logged at error level even on success, so the status appears
                                    // in error logs for every response.
                                    Log.e(TAG, "callCreateTicketRequest - status :" + response.getStatus());
                                    if (response.getError() != null) {
                                        Log.e(TAG, "callCreateTicketRequest - error :" + response.getError() + " - " + response.getMessage());
                                        // Errors use the fragment's displayClassicPopup, while the
                                        // success path calls the activity's displayClassicPopup
                                        // directly.
                                        displayClassicPopup(getString(R.string.app_name),
                                                getString(R.string.general_error_message),
                                                getString(R.string.general_ok));
                                    } else {
                                        ((AbstractActivity) getActivity()).displayClassicPopup(getString(R.string.app_name),
                                                successMessage,
                                                getString(R.string.general_ok));
                                    }
                                } else {
                                    Log.e(TAG, "callCreateTicketRequest - error :" + error.toString());
                                    displayClassicPopup(getString(R.string.app_name), getString(R.string.general_error_message), getString(R.string.general_ok));
                                }
                            }

                            @Override
                            public JavaType getReturnType() {
                                // Tells the Jackson listener to parse the body as LoginResponse;
                                // both the ticket request and the cancel request read that same
                                // type.
                                return SimpleType.construct(LoginResponse.class);
                            }
                        });
        // add request to RequestManager
        RequestManager.getInstance().add(request);
    }

    /**
     * Call to ws to cancel reservation
     */
    private void callCancelRequest(String id) {
        // Same request shape as callCreateTicketRequest, with the reservation id as the only
        // parameter.
        showLoader();
        // Map Params
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // create request
        JacksonRequest<LoginResponse> request =
                new JacksonRequest<>(
                        Request.Method.GET,
                        getString(R.string.ws_baseURL),
                        getString(R.string.ws_cancel),
                        params,

                        new JacksonRequestListener<LoginResponse>() {

                            // On success, besides the confirmation popup, it asks the activity to
                            // load bookings again, so the lists refresh after the cancellation.
                            @Override
                            public void onResponse(LoginResponse response,
                                                   int statusCode, VolleyError error) {
                                // Same guard as the ticket request: a detached fragment skips all
                                // UI work, including the reload.
                                if (!isAdded()) {
                                    return;
                                }
                                hideLoader();
                                if (response != null) {
                                    Log.e(TAG, "callCancelRequest - status :" + response.getStatus());
                                    if (response.getError() != null) {
                                        Log.e(TAG, "callCancelRequest - error :" + response.getError() + " - " + response.getMessage());
                                        displayClassicPopup(getString(R.string.app_name),
                                                getString(R.string.general_error_message),
                                                getString(R.string.general_ok));
                                    } else {
                                        ((AbstractActivity) getActivity()).displayClassicPopup(getString(R.string.app_name),
                                                getString(R.string.booking_reservation_cancelled),
                                                getString(R.string.general_ok));
                                        ((AbstractActivity) getActivity()).callGetBookings();
                                    }
                                } else {
                                    Log.e(TAG, "callCancelRequest - error :" + error.toString());
                                    displayClassicPopup(getString(R.string.app_name), getString(R.string.general_error_message), getString(R.string.general_ok));
                                }
                            }

                            @Override
                            public JavaType getReturnType() {
                                return SimpleType.construct(LoginResponse.class);
                            }
                        });
        // add request to RequestManager
        RequestManager.getInstance().add(request);
    }

    /**********************************************************************************************/
    /* vi. Inner classes
    /**********************************************************************************************/
    /**
     * Adapter for the present reservations list
     *
     * @param <T>
     */
    public class PresentReservationEfficientListAdapter<T> extends EfficientListAdapter {

        /**
         * Extends the raw EfficientListAdapter, so T only constrains the constructor arguments.
         */
        public PresentReservationEfficientListAdapter(Context context, int elementResLayoutId, Class<? extends AbstractViewHolder<T>> viewHolderClass, List<T> list) {
            super(context, elementResLayoutId, viewHolderClass, list);
        }

        @Override
        protected void onRequestView(final int position, View view, ViewGroup parent) {
            // super.onRequestView runs first; the casts below rely on the row's tag being a
            // ReservationPresentListItemViewHolder.
            super.onRequestView(position, view, parent);

            // Listeners are set again on every bind, replacing those of a recycled row, so the
            // captured position always belongs to the row being shown.
            final TextView delayTV = (TextView) ((ReservationPresentListItemViewHolder) view.getTag()).getChooseDelayTV();
            TextView reportDelayBtn = (TextView) ((ReservationPresentListItemViewHolder) view.getTag()).getReportDelayButton();
            TextView reportDamageBtn = (TextView) ((ReservationPresentListItemViewHolder) view.getTag()).getReportDamageButton();

            // Bouton de délais
            delayTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen label is written into delayTV, and that text is the only record
                    // of the choice that the report button later reads.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.booking_reservation_delay));
                    builder.setItems(mDelays, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            delayTV.setText(mDelays[item]);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            // Bouton "Signaler le retard"
            reportDelayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delay defaults to the first format, "30min", when the text matches no
                    // label. For example, "2 heures" is found at index 3 and is sent as "2h".
                    String id = mReservationsPresent.get(position).getId();
                    String delay = mDelaysWSFormat[0];
                    for (int i = 0; i < mDelays.length; i++) {
                        if (delayTV.getText().equals(mDelays[i])) {
                            delay = mDelaysWSFormat[i];
                            break;
                        }
                    }

                    String subject = String.format(getString(R.string.booking_reservation_delay_subject), id, delay);

                    // The delay ticket uses a fixed category path and no description.
                    callCreateTicketRequest(id, "/parcours/retardannonce", subject, null, getString(R.string.booking_reservation_delay_reported));
                    // Tracked after the request is queued, with the web-service delay format as
                    // the label.
                    AnalyticsManager.getInstance().trackEvent(AnalyticsManager.TAG_CATEG_BOOKINGS, AnalyticsManager.TAG_ACTION_REPORT_DELAY, delay);
                }
            });

            // Bouton Signaler un défaut
            reportDamageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup gets the booking id and this fragment as listener, so the report
                    // comes back through onSendDamageReportClicked.
                    String id = mReservationsPresent.get(position).getId();

                    ReportDamagePopupView damagePopupView = new ReportDamagePopupView(getActivity());
                    damagePopupView.setListener(BookingsFragment.this);
                    damagePopupView.setBookingId(id);
                    ((AbstractActivity) getActivity()).displayPopup(damagePopupView);
                }
            });
        }
    }

    /**
     * Adapter for the coming reservations list
     *
     * @param <T>
     */
    public class ComingReservationEfficientListAdapter<T> extends EfficientListAdapter {

        /**
         * Same raw-superclass pattern as the present adapter, with cancel and modify buttons per
         * row.
         */
        public ComingReservationEfficientListAdapter(Context context, int elementResLayoutId, Class<? extends AbstractViewHolder<T>> viewHolderClass, List<T> list) {
            super(context, elementResLayoutId, viewHolderClass, list);
        }

        @Override
        protected void onRequestView(final int position, View view, ViewGroup parent) {
            // The casts below rely on the row's tag being a ReservationComingListItemViewHolder.
            super.onRequestView(position, view, parent);

            TextView modifyBtn = (TextView) ((ReservationComingListItemViewHolder) view.getTag()).getModifyButton();
            TextView cancelBtn = (TextView) ((ReservationComingListItemViewHolder) view.getTag()).getCancelButton();

            // Cancelling first asks for confirmation, and only the Yes button acts.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayClassicPopup(getString(R.string.app_name),
                            getString(R.string.booking_reservation_cancel_confirmation),
                            getString(R.string.general_yes),
                            getString(R.string.general_no),
                            new AbstractActivity.ClassicPopupListener() {
                                @Override
                                public void onButtonOkClick() {
                                    // The reservation is read at confirmation time by the captured
                                    // position. The analytics label joins station, start date,
                                    // duration in minutes and category id with "_", for example
                                    // station A, 90 minutes and category X give "A_<start>_90_X".
                                    Reservation booking = mReservationsComing.get(position);
                                    StringBuilder bookingStr = new StringBuilder();
                                    bookingStr.append(booking.getStartStation()).append("_");
                                    bookingStr.append(booking.getPeriod().getStart().getDate()).append("_");
                                    bookingStr.append(String.valueOf(booking.getDurationInMn())).append("_");
                                    bookingStr.append(booking.getCategory().getId());
                                    AnalyticsManager.getInstance().trackEvent(AnalyticsManager.TAG_CATEG_BOOKINGS, AnalyticsManager.TAG_ACTION_CANCEL, bookingStr.toString());
                                    // Only the reservation id is sent; the lists refresh through
                                    // the reload that callCancelRequest triggers on success.
                                    callCancelRequest(booking.getId());
                                }

                                // No leaves the reservation untouched.
                                @Override
                                public void onButtonCancelClick() {

                                }
                            });
                }
            });

            // Modifying opens a web view at the base URL, the update path and the reservation id
            // joined with no separator, the same way onItemClick builds the detail URL.
            modifyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String baseUrl = getString(R.string.ws_baseURL);
                    String updatePath = getString(R.string.wv_booking_update);
                    String id = mReservationsComing.get(position).getId();

                    ((MainActivity) getActivity()).showWebView(baseUrl + updatePath + id);
                }
            });
        }
    }
}
