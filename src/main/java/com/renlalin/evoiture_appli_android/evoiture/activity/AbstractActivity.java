/*
 * Serves as the shared base for the app's screens. It builds a common layout with a horizontally
 * scrolling parallax background, a vertical scroll area, a native fragment container, a web view
 * container and a top bar of four image buttons. Navigation swaps fragments into either container,
 * and switching to the web view container also changes which top bar buttons are visible. Bookings
 * are fetched with Volley and a Jackson listener, sorted into three reservation lists that live as
 * long as the activity, and handed to subclasses through handleGetBookingsUpdate. A flag set in
 * onSaveInstanceState and cleared in onResume keeps popup fragment transactions from being
 * committed after state has been saved.
 */
package com.renlalin.evoiture_appli_android.evoiture.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.SimpleType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.renlalin.evoiture_appli_android.evoiture.R;
import com.renlalin.evoiture_appli_android.evoiture.fragment.AbstractFragment;
import com.renlalin.evoiture_appli_android.evoiture.fragment.HybridWebviewFragment;
import com.renlalin.evoiture_appli_android.evoiture.fragment.PopupFragment;
import com.renlalin.evoiture_appli_android.evoiture.manager.RequestManager;
import com.renlalin.evoiture_appli_android.evoiture.model.Bookings;
import com.renlalin.evoiture_appli_android.evoiture.model.GetBookingsResponse;
import com.renlalin.evoiture_appli_android.evoiture.model.LoginResponse;
import com.renlalin.evoiture_appli_android.evoiture.model.Reservation;
import com.renlalin.evoiture_appli_android.evoiture.view.ParallaxBackground;
import com.renlalin.evoiture_appli_android.evoiture.view.ResponsiveScrollView;
import com.spothero.volley.JacksonRequest;
import com.spothero.volley.JacksonRequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for the top bar buttons, the scroll listener for the
 * vertical scroll view and the back stack listener. The scroll and back stack callbacks are empty
 * here, so subclasses can override them.
 */
public abstract class AbstractActivity extends FragmentActivity implements View.OnClickListener,
        AbstractFragment.OnFragmentNavigationListener, ResponsiveScrollView.OnVerticalScrollListener, FragmentManager.OnBackStackChangedListener {

    public static final String TAG = "AbstractActivity";

    /**
     * Hidden at creation. onBackPressed uses its visibility to decide which container holds the
     * top fragment.
     */
    protected FrameLayout mWebviewFragmentContainer;

    protected ParallaxBackground mParallaxBackground;
    protected HorizontalScrollView mParallaxScrollview;
    protected ResponsiveScrollView mVerticalScrollview;

    /**
     * Created once in onCreate and then cleared and refilled in place by callGetBookings, so
     * anything holding these list references sees the latest bookings.
     */
    protected List<Reservation> mReservationsComing;
    protected List<Reservation> mReservationsPresent;
    protected List<Reservation> mReservationsHistory;

    /**
     * Number of equal steps the parallax width is split into; with a width of 1000 px,
     * mWidthInterval becomes 1000 / 10 = 100.
     */
    private static final int HORIZONTAL_PARALLAX_DIVIDED = 10;
    protected int mScrollviewWidth;
    protected int mWidthInterval;
    /**
     * Horizontal offset that goBackToHome smoothly scrolls the parallax view back to.
     */
    protected int mScrollInitX = 0;

    protected ImageButton mProfileButton;
    protected ImageButton mHomeButton;
    protected ImageButton mLogoutButton;
    protected ImageButton mBackButton;

    protected LinearLayout mWarningFooter;

    /**
     * Cached between showLoader calls and set to null by hideLoader, so a fresh dialog is built
     * after each hide.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * Holds the last classic popup; while it is showing, further displayClassicPopup calls are
     * dropped.
     */
    protected AlertDialog mAlertDialog;
    protected RelativeLayout mMainLayout;

    /**
     * Set by displayPopup and cleared by hidePopupFragment; null means no popup is tracked.
     */
    protected PopupFragment mPopupFragment;

    /**
     * Pixels moved per parallax step in either direction.
     */
    protected static final int SCROLL_RANGE = 100;

    /**
     * True between onSaveInstanceState and the next onResume. Fragment transactions committed in
     * that window throw IllegalStateException, so displayPopup and hidePopupFragment check this
     * flag first.
     */
    protected boolean isOnSavedInstance = false;

    /**
     * ************************************************
     * Activity life cycle methods
     * *************************************************
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Lets subclasses react through onBackStackChanged, which is empty here.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        mReservationsPresent = new ArrayList<Reservation>();
        mReservationsComing = new ArrayList<Reservation>();
        mReservationsHistory = new ArrayList<Reservation>();

        mMainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        // init parallax scrollview
        mParallaxScrollview = (HorizontalScrollView) findViewById(R.id.parallax_scrollview);
        mParallaxScrollview.setSmoothScrollingEnabled(true);
        // getDimension returns pixels as a float; the cast drops any fraction.
        mScrollviewWidth = (int) getResources().getDimension(R.dimen.parallax_background_width);
        mWidthInterval = mScrollviewWidth / HORIZONTAL_PARALLAX_DIVIDED;
        mParallaxBackground = (ParallaxBackground) findViewById(R.id.parallaxBackground);
        // The background is applied only once the view has been laid out. The listener is not
        // removed, so it runs again on every global layout pass of that tree.
        mParallaxBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mParallaxBackground.setBackgroundResource(R.drawable.bg_evoiture);
            }
        });

        // init vertical scrollview
        mVerticalScrollview = (ResponsiveScrollView) findViewById(R.id.vertical_scrollview);
        mVerticalScrollview.setOnVerticalScrollListener(this);

        mWebviewFragmentContainer = (FrameLayout) findViewById(R.id.webview_fragment_container);
        mWebviewFragmentContainer.setVisibility(View.GONE);

        mProfileButton = (ImageButton) findViewById(R.id.profile_btn);
        mHomeButton = (ImageButton) findViewById(R.id.home_btn);
        mLogoutButton = (ImageButton) findViewById(R.id.logout_btn);
        mBackButton = (ImageButton) findViewById(R.id.back_btn);

        // All four buttons report to onClick below.
        mProfileButton.setOnClickListener(this);
        mHomeButton.setOnClickListener(this);
        mLogoutButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);

        mWarningFooter = (LinearLayout) findViewById(R.id.footer_warning);

    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnSavedInstance = false;
    }

    @Override
    protected void onDestroy() {
        // Dialogs still showing would leak this activity's window.
        hideLoader();
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isOnSavedInstance = true;
    }

    /**
     * Called after callGetBookings has refilled the three reservation lists; on that success path
     * the loader is not hidden by this class.
     */
    protected abstract void handleGetBookingsUpdate();

    @Override
    public void onBackStackChanged() {
    }


    @Override
    public void onVerticalScroll(int delta) {

    }

    @Override
    public void scrollUp() {
        // Keeps the current horizontal offset and resets only the vertical one to the top.
        mVerticalScrollview.scrollTo(mVerticalScrollview.getScrollX(), 0);
    }

    /**
     * ************************************************
     * Parallax methods
     * *************************************************
     */

    public void parallaxScrollLeft() {
        // Only scrolls when not already at the left edge. The scroll is posted to the view's
        // message queue, so it runs after pending layout work.
        if (mParallaxScrollview.getScrollX() > 0) {
            mParallaxScrollview.post(new Runnable() {
                @Override
                public void run() {
                    mParallaxScrollview.smoothScrollBy(-SCROLL_RANGE, 0);
                }
            });
        }
    }


    public void parallaxScrollRight() {
        // Scrolls only while a full step still fits: with a width of 1000 px, scrollX 850 gives
        // 950 < 1000 and scrolls, while scrollX 900 gives 1000 and does not.
        if (mParallaxScrollview.getScrollX() + SCROLL_RANGE < getResources().getDimension(R.dimen.parallax_background_width)) {
            mParallaxScrollview.post(new Runnable() {
                @Override
                public void run() {
                    mParallaxScrollview.smoothScrollBy(SCROLL_RANGE, 0);
                }
            });
        }
    }

    /**
     * ************************************************
     * Navigation methods
     * *************************************************
     */

    @Override
    public void onPushFragment(AbstractFragment fragment, int layoutId, boolean addToBackstack) {
        FragmentTransaction contentTransaction = getSupportFragmentManager().beginTransaction();
        contentTransaction.replace(layoutId, fragment);
        if (addToBackstack) {
            // Back stack entries are named by the fragment's simple class name, so all instances
            // of one fragment class share a name.
            contentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        // commit is asynchronous; the swap happens on a later pass of the main thread.
        contentTransaction.commit();
    }

    public void showWebViewContainer() {
        findViewById(R.id.fragment_container).setVisibility(View.GONE);
        findViewById(R.id.webview_fragment_container).setVisibility(View.VISIBLE);
        hideNativeTopBarButtons();
    }

    public void hideWebViewContainer() {
        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
        findViewById(R.id.webview_fragment_container).setVisibility(View.GONE);
        showNativeTopBarButtons();
    }

    public void showNativeTopBarButtons() {
        mLogoutButton.setVisibility(View.VISIBLE);
        mProfileButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so hidden buttons keep their place and the top bar does not
        // shift.
        mBackButton.setVisibility(View.INVISIBLE);
        mHomeButton.setVisibility(View.INVISIBLE);
    }

    public void hideNativeTopBarButtons() {
        mBackButton.setVisibility(View.VISIBLE);
        mHomeButton.setVisibility(View.VISIBLE);
        mLogoutButton.setVisibility(View.INVISIBLE);
        mProfileButton.setVisibility(View.INVISIBLE);
    }

    public void hideAllTopBarButtons() {
        mBackButton.setVisibility(View.INVISIBLE);
        mHomeButton.setVisibility(View.INVISIBLE);
        mLogoutButton.setVisibility(View.INVISIBLE);
        mProfileButton.setVisibility(View.INVISIBLE);
    }

    public void showWebView(String url) {
        showWebViewContainer();
        // The web view fragment goes on the back stack, so Back pops it.
        onPushFragment(HybridWebviewFragment.newInstance(url), R.id.webview_fragment_container, true);
    }

    public void displayClassicPopup(String title, String message, String okButtonText) {
        // Passes no cancel label and no listener, so only an OK button appears and clicking it
        // just dismisses the dialog.
        this.displayClassicPopup(title, message, okButtonText, null, null);
    }

    public void displayClassicPopup(String title, String message, String okButtonText, String cancelButtonText, final ClassicPopupListener popupListener) {
        // A second call while a dialog is showing is ignored, not queued.
        if (mAlertDialog == null || !mAlertDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            // Not cancelable, so the user must press a button to close it.
            builder.setCancelable(false);
            builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (popupListener != null) {
                        popupListener.onButtonOkClick();
                    }
                    dialog.dismiss();
                }
            });
            // The negative button is added only when a label is given. The listener may still be
            // null, in which case a click only dismisses.
            if (cancelButtonText != null) {
                builder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (popupListener != null) {
                            popupListener.onButtonCancelClick();
                        }
                        dialog.dismiss();
                    }
                });
            }
            // An empty or null title leaves the dialog without a title.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            mAlertDialog = builder.create();
            mAlertDialog.show();
        }
    }

    public void displayPopup(View view) {
        this.displayPopup(view, true);
    }

    public void displayPopup(View view, boolean isModal) {
        // When state has already been saved, the popup is silently skipped.
        if (!isOnSavedInstance) {
            // Any popup already attached under the same tag is removed first, so this method never
            // stacks two tagged popups.
            Fragment f = getSupportFragmentManager().findFragmentByTag(PopupFragment.class.getSimpleName());
            if (f != null) {
                FragmentTransaction transac = getSupportFragmentManager().beginTransaction();
                transac.remove(f);
                transac.commit();
            }

            mPopupFragment = new PopupFragment();
            mPopupFragment.setIsModal(isModal);
            mPopupFragment.setView(view);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Added to android.R.id.content so it covers the whole activity content rather than
            // one container. It goes on the back stack, so Back or hidePopupFragment removes it.
            transaction.add(android.R.id.content, mPopupFragment, PopupFragment.class.getSimpleName());
            transaction.addToBackStack(PopupFragment.class.getSimpleName());

            transaction.commit();
        }
    }

    public void hidePopupFragment() {
        // Fragment.getId returns the id of the container the popup was added to, so this checks
        // that the container can still be found.
        if (mPopupFragment != null && findViewById(mPopupFragment.getId()) != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard using the popup's own window token before removing it.
            imm.hideSoftInputFromWindow(mPopupFragment.getView().getWindowToken(), 0);
            if (!isOnSavedInstance) {
                // Pops the top back stack entry, which is the popup when it was the last entry
                // added. The field below is cleared even if the pop is skipped because state was
                // saved.
                getSupportFragmentManager().popBackStack();
            }
            mPopupFragment = null;
        }
    }

    /**
     * ************************************************
     * Utils methods
     * *************************************************
     */

    @Override
    public void onBackPressed() {
        // Every Back press moves the parallax background one step left and hides any loader before
        // navigating.
        parallaxScrollLeft();

        hideLoader();

        AbstractFragment topFragment;
        // The visible container decides which fragment is asked first: the web view fragment when
        // that container shows, otherwise the native one.
        if (mWebviewFragmentContainer.getVisibility() == View.VISIBLE) {
            topFragment = (AbstractFragment) getSupportFragmentManager().findFragmentById(R.id.webview_fragment_container);
        } else {
            topFragment = (AbstractFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }

        // A top fragment that overrides Back handles it fully. Otherwise the default behavior pops
        // the back stack or finishes the activity.
        if (topFragment != null && topFragment.shouldOverrideBack()) {
            topFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void showLoader() {
        // Reuses the cached dialog; calling show on a dialog that is already showing has no
        // further effect.
        if (mProgressDialog == null) {
            mProgressDialog = createProgressDialog();
            mProgressDialog.show();
        } else {
            mProgressDialog.show();
        }
    }

    public ProgressDialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        // Showing can fail with BadTokenException when the activity window is no longer valid. The
        // error is logged, and the dialog is still configured and returned.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(TAG, e.getMessage());
        }
        dialog.setCancelable(false);
        // Applied after show, once the dialog has been created, so this layout replaces the
        // default progress layout.
        dialog.setContentView(R.layout.dialog_progress);
        return dialog;
    }

    public void hideLoader() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Every Volley error is reduced to one generic network message; the error details are not
     * used.
     */
    public void handleWSError(VolleyError error) {
        hideLoader();

        displayErrorMessage(getString(R.string.general_network_error));
    }

    public void displayErrorMessage(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public void goBackToHome() {
        // should clean back stack
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack only queues a pop, so the count stays the same during the loop and one pop
        // is queued for each entry present at the start.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
        // Also restores the native top bar buttons.
        hideWebViewContainer();

        // Posted so the scroll runs after the pending container and layout changes.
        mParallaxScrollview.post(new Runnable() {
            @Override
            public void run() {
                mParallaxScrollview.smoothScrollTo(mScrollInitX, 0);
            }
        });
        // Bookings are refreshed on every return home.
        callGetBookings();
    }

    @Override
    public void onClick(View view) {
        // Only back and home are handled here; other ids, including profile and logout, fall
        // through to default and do nothing.
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.home_btn:
                goBackToHome();
                break;

            default:
                break;
        }
    }

    public void callLogoutRequest() {
        // Built from the base URL and logout path string resources, with no request body.
        JacksonRequest<LoginResponse> request = new JacksonRequest<>(
                Request.Method.GET,
                getString(R.string.ws_baseURL),
                getString(R.string.ws_logout),
                null,
                new JacksonRequestListener<LoginResponse>() {

                    @Override
                    public JavaType getReturnType() {
                        return SimpleType.construct(LoginResponse.class);
                    }

                    @Override
                    public void onResponse(LoginResponse response, int statusCode,
                                           VolleyError error) {
                        if (response != null) {
                            Log.e(TAG, "callLogoutRequest - status :" + response.getStatus());
                            // A non-null error field counts as a failed logout: it is only logged
                            // and the user stays on the current screen.
                            if (response.getError() != null) {
                                Log.e(TAG, "callLogoutRequest - error :" + response.getError() + " - " + response.getMessage());
                            } else {
                                // Cookies are cleared before LoginActivity starts, and finish
                                // removes this activity so Back cannot return to it.
                                RequestManager.getInstance().cleanCookies();
                                startActivity(new Intent(AbstractActivity.this, LoginActivity.class));
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                finish();
                            }
                        } else {
                            // A null response means the request failed; only the Volley error is
                            // logged.
                            Log.e(TAG, "callLogoutRequest - error :" + error.toString());
                        }
                    }
                }
        );

        RequestManager.getInstance().add(request);
    }

    public void callGetBookings() {
        JacksonRequest<JsonNode> request = new JacksonRequest<>(
                Request.Method.GET,
                getString(R.string.ws_baseURL),
                getString(R.string.ws_get_bookings),
                null,
                new JacksonRequestListener<JsonNode>() {

                    @Override
                    public JavaType getReturnType() {
                        // Asks for a raw JsonNode so that only the bookings member is mapped, in
                        // parseGetBookingsResponse.
                        return TypeFactory.defaultInstance().constructType(JsonNode.class);
                    }

                    @Override
                    public void onResponse(JsonNode rootNode, int statusCode, VolleyError error) {
                        if (rootNode != null) {
                            GetBookingsResponse getBookingsResponse = parseGetBookingsResponse(rootNode);

                            // A null parse result or null bookings shows the generic error popup
                            // instead of updating the lists.
                            if (getBookingsResponse != null && getBookingsResponse.getBookings() != null) {
                                Bookings bookings = getBookingsResponse.getBookings();

                                Log.e(TAG, "GetBookingsResponse - status :");

                                // All three lists are cleared before refilling, so a missing
                                // present, futur or past array leaves that list empty.
                                mReservationsHistory.clear();
                                mReservationsPresent.clear();
                                mReservationsComing.clear();

                                if (bookings.getPresent() != null) {
                                    mReservationsPresent.addAll(bookings.getPresent());
                                }
                                if (bookings.getFutur() != null) {
                                    mReservationsComing.addAll(bookings.getFutur());
                                }
                                // For a past array of 7 entries where the entry at index 2 is
                                // cancelled, only indices 0 to 4 are checked and 4 reservations
                                // are kept.
                                if (bookings.getPast() != null) {
                                    // only the first 5 past entries, cancelled ones skipped
                                    for (int i = 0; i < bookings.getPast().size() && i < 5; i++) {
                                        // Calling equals on the constant means a null status does
                                        // not throw and counts as not cancelled.
                                        if (!Reservation.CANCELLED.equals(bookings.getPast().get(i).getStatus())) {
                                            mReservationsHistory.add(bookings.getPast().get(i));
                                        }
                                    }
                                }

                                handleGetBookingsUpdate();
                            } else {
                                hideLoader();
                                displayClassicPopup(getString(R.string.app_name), getString(R.string.general_error_message), getString(R.string.general_ok));
                            }
                        } else {
                            Log.e(TAG, "GetBookingsResponse - error :" + error.toString());
                            hideLoader();
                            displayClassicPopup(getString(R.string.app_name), getString(R.string.general_error_message), getString(R.string.general_ok));
                        }
                    }
                }
        );

        RequestManager.getInstance().add(request);
    }

    private GetBookingsResponse parseGetBookingsResponse(JsonNode rootNode) {
        GetBookingsResponse getBookingsResponse = null;
        ObjectMapper mapper = new ObjectMapper();
        // path returns a missing node rather than null when there is no bookings member.
        JsonNode bookingsNode = rootNode.path("bookings");
        JsonParser parser = bookingsNode.traverse();
        try {
            // Maps only the bookings subtree into a Bookings object.
            Bookings bookings = mapper.readValue(parser, new TypeReference<Bookings>() {
            });
            getBookingsResponse = new GetBookingsResponse();
            getBookingsResponse.setBookings(bookings);
        } catch (JsonMappingException e) {
            Log.e(TAG, e.getMessage());
            try {
                mapper.readValue(parser, new TypeReference<Object>() {
                });
                getBookingsResponse = new GetBookingsResponse();
                getBookingsResponse.setBookings(new Bookings());
            } catch (Exception e2) {
                Log.e(TAG, e2.getMessage());
            }
        } catch (IOException e) {
            // Other read failures also return null.
            Log.e(TAG, e.getMessage());
        }
        return getBookingsResponse;
    }


    /**
     * Callbacks for the two buttons of displayClassicPopup; the cancel callback can only fire when
     * a cancel label was given.
     */
    public interface ClassicPopupListener {
        void onButtonOkClick();

        void onButtonCancelClick();
    }
}
