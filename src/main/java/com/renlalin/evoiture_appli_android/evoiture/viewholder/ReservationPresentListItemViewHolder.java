/*
 * Fills a reservation list row with seat count, station name, start and end dates and a white seat
 * icon, and hands out the row's action buttons. setContent first calls init to resolve the child
 * views into protected fields, then writes into them. Subclasses override init so the views are
 * resolved once, and override setContent to restyle those same fields after calling this one.
 */
package com.renlalin.evoiture_appli_android.evoiture.viewholder;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsafen.bkdroid.adapters.AbstractViewHolder;
import com.renlalin.evoiture_appli_android.evoiture.R;
import com.renlalin.evoiture_appli_android.evoiture.model.Reservation;
import com.renlalin.evoiture_appli_android.evoiture.utils.DateUtils;

/**
 * View holder present Reservations.
 *
 */
public class ReservationPresentListItemViewHolder extends AbstractViewHolder<Reservation> {

    /**
     * Protected so subclasses can recolor them after this class has set their content.
     */
    protected TextView mSeatCount;
    protected TextView mStation;
    protected TextView mStartingDate;
    protected TextView mEndingDate;
    protected TextView mSeatCountLabel;
    protected ImageView mVehicleImg;
    protected ImageView mArrow;

    /**
     * Fills the view with the specified content.
     *
     * @param pPosition   position of the view in the adapter.
     * @param pReservation the reservation to print
     */
    @Override
    public void setContent(Resources res, int pPosition, Reservation pReservation) {
        // In this class the lookups are repeated on every fill; through dynamic dispatch a
        // subclass's init runs instead.
        init(res);
        // Each part is optional: a null car, station, period, start or end leaves that view's
        // earlier content untouched.
        if (pReservation.getModelCar() != null) {
            mSeatCount.setText(String.valueOf(pReservation.getModelCar().getSeats()));
        }
        if (pReservation.getModelStation() != null) {
            mStation.setText(pReservation.getModelStation().getName());
        }
        if (pReservation.getPeriod() != null) {
            if (pReservation.getPeriod().getStart() != null) {
                // The web-service date string is parsed with ReservationItemDateFormatFromWS and
                // rewritten with the start format; the end date below uses the end format.
                mStartingDate.setText(DateUtils.reformatDate(pReservation.getPeriod().getStart().getDate(), DateUtils.ReservationItemDateFormatFromWS, DateUtils.ReservationItemDateFormatStart));
            }
            if (pReservation.getPeriod().getEnd() != null) {
                mEndingDate.setText(DateUtils.reformatDate(pReservation.getPeriod().getEnd().getDate(), DateUtils.ReservationItemDateFormatFromWS, DateUtils.ReservationItemDateFormatEnd));
            }
        }
        if (pReservation.getModelCar()!=null) {
            int icoVehicle=0;
            // Seat counts 3, 5, 7 and 9 map to an icon; any other value leaves icoVehicle at 0.
            switch (pReservation.getModelCar().getSeats()){
                case 3: icoVehicle=R.drawable.ico_3places_blanc; break;
                case 5: icoVehicle=R.drawable.ico_5places_blanc; break;
                case 7: icoVehicle=R.drawable.ico_7_places_blanc; break;
                case 9: icoVehicle=R.drawable.ico_9places_blanc; break;
            }
            mVehicleImg.setImageResource(icoVehicle);
        }
    }

    /**
     * Must run before any field is read; setContent calls it before touching them.
     */
    protected void init(final Resources res) {
        mVehicleImg = (ImageView) getRootView().findViewById(R.id.item_vehicle_img);
        mSeatCount = (TextView) getRootView().findViewById(R.id.item_vehicle_seats);
        mStation = (TextView) getRootView().findViewById(R.id.item_station);
        mStartingDate = (TextView) getRootView().findViewById(R.id.item_starting_date);
        mEndingDate = (TextView) getRootView().findViewById(R.id.item_ending_date);
        mSeatCountLabel = (TextView) getRootView().findViewById(R.id.item_vehicle_seats_label);
        mArrow = (ImageView) getRootView().findViewById(R.id.item_arrow);
    }

    /**
     * These getters look the views up by id on each call so callers can attach listeners.
     */
    public View getChooseDelayButton() {
        return get(R.id.choose_delay_btn).getView();
    }

    public View getChooseDelayTV() {
        return get(R.id.choose_delay_btn).getView();
    }

    public View getReportDelayButton() {
        return get(R.id.report_delay_btn).getView();
    }

    public View getReportDamageButton() {
        return get(R.id.report_defect_btn).getView();
    }



}
