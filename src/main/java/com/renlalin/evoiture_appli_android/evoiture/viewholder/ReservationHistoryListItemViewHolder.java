/*
 * Shows a past reservation row: the parent holder fills seats, station and dates, then this class
 * recolors them in grey on a dark background and swaps in grey seat icons and a white chevron. Its
 * init override looks up its own layout once, before the shared views.
 */
package com.renlalin.evoiture_appli_android.evoiture.viewholder;

import android.content.res.Resources;
import android.widget.RelativeLayout;

import com.renlalin.evoiture_appli_android.evoiture.R;
import com.renlalin.evoiture_appli_android.evoiture.model.Reservation;

/**
 * View holder History Reservations.
 *
 */
public class ReservationHistoryListItemViewHolder extends ReservationPresentListItemViewHolder {

    private RelativeLayout mLayout;

    /**
     * Fills the view with the specified content.
     *
     * @param pPosition   position of the view in the adapter.
     * @param pReservation the reservation to print
     */
    @Override
    public void setContent(Resources res, int pPosition, Reservation pReservation) {
        // Runs before the restyling so that the parent's white seat icon and colors are
        // overwritten, not the reverse.
        super.setContent(res, pPosition, pReservation);
        mLayout.setBackgroundColor(res.getColor(R.color.app_black_70));
        mSeatCountLabel.setTextColor(res.getColor(R.color.app_grey_txt));
        mSeatCount.setTextColor(res.getColor(R.color.app_black_70));
        mStation.setTextColor(res.getColor(R.color.app_grey_txt));
        mStartingDate.setTextColor(res.getColor(R.color.app_grey_txt));
        mEndingDate.setTextColor(res.getColor(R.color.app_grey_txt));
        mArrow.setImageDrawable(res.getDrawable(R.drawable.ico_chevron_white));
        if (pReservation.getModelCar()!=null) {
            int icoVehicle=0;
            // Only 3, 5, 7 and 9 seats have a grey icon; any other count passes 0.
            switch (pReservation.getModelCar().getSeats()){
                case 3: icoVehicle=R.drawable.ico_3places_gris; break;
                case 5: icoVehicle=R.drawable.ico_5places_gris; break;
                case 7: icoVehicle=R.drawable.ico_7_places_gris; break;
                case 9: icoVehicle=R.drawable.ico_9places_gris; break;
            }
            mVehicleImg.setImageResource(icoVehicle);
        }
    }

    @Override
    protected void init(final Resources res) {
        // Guards all lookups, including the parent's, so they happen on the first setContent only;
        // item_layout is a RelativeLayout here, unlike the LinearLayout of upcoming rows.
        if (mLayout == null) {
            mLayout = (RelativeLayout) getRootView().findViewById(R.id.item_layout);
            super.init(res);
        }
    }
}
