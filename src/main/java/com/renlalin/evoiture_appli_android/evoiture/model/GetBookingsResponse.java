package com.renlalin.evoiture_appli_android.evoiture.model;

/**
 * Wrapper whose single bookings field is null until set.
 */
public class GetBookingsResponse {

    private Bookings bookings;

    public Bookings getBookings() {
        return bookings;
    }

    public void setBookings(Bookings bookings) {
        this.bookings = bookings;
    }
}
