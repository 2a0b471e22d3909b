/*
 * Shows an upcoming reservation row: the parent holder fills seats, station and dates, then this
 * class recolors the same views in blue on a light background and decides whether the modify
 * controls stay visible. Its init override resolves its own layout once, together with the
 * parent's views.
 */
package com.renlalin.evoiture_appli_android.evoiture.viewholder;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import com.renlalin.evoiture_appli_android.evoiture.R;
import com.renlalin.evoiture_appli_android.evoiture.model.Reservation;
import com.renlalin.evoiture_appli_android.evoiture.utils.DateUtils;

import java.util.Date;

/**
 * View holder Incoming Reservations
 *
 */
public class ReservationComingListItemViewHolder extends ReservationPresentListItemViewHolder {

    private LinearLayout mLayout;

    /**
     * Fills the view with the specified content.
     *
     * @param res        android resources to load view.
     * @param pPosition  position of the view in the adapter.
     * @param pReservation the reservation to print
     */
    @Override
    public void setContent(Resources res, int pPosition, Reservation pReservation) {
        // Must come first: the parent sets the texts and a white seat icon, which the lines below
        // recolor and replace.
        super.setContent(res, pPosition, pReservation);
        mLayout.setBackgroundColor(res.getColor(R.color.app_white_90));
        mSeatCountLabel.setTextColor(res.getColor(R.color.app_blue));
        mSeatCount.setTextColor(res.getColor(android.R.color.white));
        mSeatCount.setBackgroundResource(R.drawable.bg_circle_blue);
        mStation.setTextColor(res.getColor(android.R.color.black));
        mStartingDate.setTextColor(res.getColor(android.R.color.black));
        mEndingDate.setTextColor(res.getColor(android.R.color.black));
        mArrow.setImageDrawable(res.getDrawable(R.drawable.ico_chevron_blue));
        if (pReservation.getModelCar()!=null) {
            int icoVehicle=0;
            // Seat counts other than 3, 5, 7 or 9 leave icoVehicle at 0.
            switch (pReservation.getModelCar().getSeats()){
                case 3: icoVehicle=R.drawable.ico_3places_bleue; break;
                case 5: icoVehicle=R.drawable.ico_5places_bleue; break;
                case 7: icoVehicle=R.drawable.ico_7_places_bleue; break;
                case 9: icoVehicle=R.drawable.ico_9places_bleue; break;
            }
            mVehicleImg.setImageResource(icoVehicle);
        }
        get(R.id.modify_layout).setVisibility(View.VISIBLE);
        // The modify controls are reset to visible just above, then hidden for PENDING or
        // CONFIRMED reservations whose start, parsed from the web-service format, is at or before
        // now; a start one minute ago gives compareTo below 0. Other statuses keep them shown.
        if (pReservation.getStatus().equals(Reservation.PENDING) || pReservation.getStatus().equals(Reservation.CONFIRMED)) {
            Date start = DateUtils.dateFromString(pReservation.getPeriod().getStart().getDate(), DateUtils.ReservationItemDateFormatFromWS);
            Date now = new Date();
            if (start.compareTo(now) <= 0) {
                get(R.id.modify_layout).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void init(final Resources res) {
        // Since the parent's setContent calls init on every fill, this null check limits all
        // lookups to the first fill.
        if (mLayout == null) {
            mLayout = (LinearLayout) getRootView().findViewById(R.id.item_layout);
            super.init(res);
        }
    }

    public View getModifyButton() {
        return get(R.id.modify_btn).getView();
    }

    public View getCancelButton() {
        return get(R.id.cancel_btn).getView();
    }


}
