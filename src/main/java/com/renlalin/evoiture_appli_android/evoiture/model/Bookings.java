package com.renlalin.evoiture_appli_android.evoiture.model;

import java.util.List;

/**
 * Plain holder of three reservation lists named futur, present and past. Each list is null until
 * set, and the setters store the given list itself.
 */
public class Bookings {

    private List<Reservation> futur;
    private List<Reservation> present;
    private List<Reservation> past;

    public List<Reservation> getFutur() {
        return futur;
    }

    public void setFutur(List<Reservation> futur) {
        this.futur = futur;
    }

    public List<Reservation> getPresent() {
        return present;
    }

    public void setPresent(List<Reservation> present) {
        this.present = present;
    }

    public List<Reservation> getPast() {
        return past;
    }

    public void setPast(List<Reservation> past) {
        this.past = past;
    }
}
