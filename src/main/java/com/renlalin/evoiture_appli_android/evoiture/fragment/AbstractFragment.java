/*
 * Base fragment that passes loader, error and popup requests to its host activity, but only when
 * that host is an AbstractActivity; with any other host these calls do nothing. On attach it keeps
 * the host as a navigation listener and clears it on detach. onResume then uses that listener to
 * scroll up. Back handling and the bookings hook have do-nothing defaults that subclasses can
 * override.
 */
package com.renlalin.evoiture_appli_android.evoiture.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.android.volley.VolleyError;
import com.renlalin.evoiture_appli_android.evoiture.activity.AbstractActivity;
import com.renlalin.evoiture_appli_android.evoiture.model.Reservation;

import java.util.List;

public abstract class AbstractFragment extends Fragment {
    protected OnFragmentNavigationListener mNavigationListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is only set for AbstractActivity hosts and stays null for any other host.
        if (activity instanceof AbstractActivity) {
            mNavigationListener = (OnFragmentNavigationListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // The loader is hidden first, while the fragment is still attached, so it is not left
        // showing after the fragment leaves; the listener is cleared last.
        hideLoader();
        super.onDetach();
        mNavigationListener = null;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Needs onAttach to have set the listener, so the host must be an AbstractActivity by the
        // time the fragment resumes.
        mNavigationListener.scrollUp();
    }


    public void showLoader() {
        if (getActivity() instanceof AbstractActivity) {
            AbstractActivity abstractActivity = (AbstractActivity) getActivity();
            abstractActivity.showLoader();
        }
    }

    public void hideLoader() {
        if (getActivity() instanceof AbstractActivity) {
            AbstractActivity abstractActivity = (AbstractActivity) getActivity();
            abstractActivity.hideLoader();
        }
    }

    public void handleWSError(VolleyError error) {
        if (getActivity() instanceof AbstractActivity) {
            AbstractActivity abstractActivity = (AbstractActivity) getActivity();
            abstractActivity.handleWSError(error);
        }
    }

    public void displayErrorMessage(String message) {
        if (getActivity() instanceof AbstractActivity) {
            AbstractActivity abstractActivity = (AbstractActivity) getActivity();
            abstractActivity.displayErrorMessage(message);
        }
    }

    public void displayClassicPopup(String title, String message, String buttonText) {
        if (getActivity() instanceof AbstractActivity) {
            AbstractActivity abstractActivity = (AbstractActivity) getActivity();
            abstractActivity.displayClassicPopup(title, message, buttonText);
        }
    }

    public void displayClassicPopup(String title, String message, String buttonText, AbstractActivity.ClassicPopupListener listener) {
        // Passes null as the second button text, so only the first button text is supplied.
        displayClassicPopup(title, message, buttonText, null, listener);
    }

    public void displayClassicPopup(String title, String message, String buttonText, String button2Text, AbstractActivity.ClassicPopupListener listener){
        if (getActivity() instanceof AbstractActivity) {
            ((AbstractActivity) getActivity()).displayClassicPopup(title, message, buttonText, button2Text, listener);
        }
    }

    /**
     * Returns false by default; onBackPressed below pops one entry off the host's support fragment
     * back stack.
     */
    public boolean shouldOverrideBack() {
        return false;
    }

    public void onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Receives bookings already split into present, coming and history lists.
     */
    public void handleGetBookingsUpdate(List<Reservation> presentBookings,
                                        List<Reservation> comingBookings,
                                        List<Reservation> historyBookings) {
        // Does nothing by default
    }

    /**
     * onPushFragment takes the fragment to show, the target layout id and whether to add it to the
     * back stack.
     */
    public interface OnFragmentNavigationListener {
        void onPushFragment(AbstractFragment fragment, int layoutId, boolean addToBackstack);

        void scrollUp();
    }
}
