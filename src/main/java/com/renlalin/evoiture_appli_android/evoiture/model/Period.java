/*
 * Holds a reservation's start and end Moments and works out its length in minutes through
 * DateUtils, using the web service's date format. A parcel stores each Moment as its date string,
 * or null when the Moment is missing. The private constructor rebuilds the Moments with Moment.of,
 * which turns a null string back into a null Moment, so a round trip keeps missing ends missing.
 */
package com.renlalin.evoiture_appli_android.evoiture.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renlalin.evoiture_appli_android.evoiture.utils.DateUtils;

/**
 * The start and end of a reservation, each holding a "yyyy-MM-dd HH:mm:ss" date string.
 */
public class Period implements Parcelable {

    private Moment start;
    private Moment end;

    public Period() {
    }

    public Moment getStart() {
        return start;
    }

    public Moment getEnd() {
        return end;
    }

    /**
     * Minutes between the start and the end dates.
     */
    public long getDurationInMn() {
        // Both Moments must be present, because getDate() is called on each without a null check.
        // Both strings are parsed with the same format constant from DateUtils.
        return DateUtils.getDurationInMn(start.getDate(), end.getDate(),
                DateUtils.ReservationItemDateFormatFromWS);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null is written for a missing Moment instead of skipping it. This keeps two strings in
        // the parcel, so the end is always the second value read.
        dest.writeString(this.start == null ? null : this.start.date);
        dest.writeString(this.end == null ? null : this.end.date);
    }

    public static final Creator<Period> CREATOR = new Creator<Period>() {
        @Override
        public Period createFromParcel(Parcel source) {
            return new Period(source);
        }

        @Override
        public Period[] newArray(int size) {
            return new Period[size];
        }
    };

    private Period(Parcel in) {
        // Start is read first to match the write order.
        this.start = Moment.of(in.readString());
        this.end = Moment.of(in.readString());
    }

    /**
     * One end of the period, as the web service sends it: {"date": "yyyy-MM-dd HH:mm:ss"}.
     */
    public static class Moment {

        private String date;

        public String getDate() {
            return date;
        }

        /**
         * A null date gives no Moment at all rather than a Moment with a null date, which mirrors
         * how writeToParcel flattens a missing Moment.
         */
        private static Moment of(String date) {
            if (date == null) {
                return null;
            }
            Moment moment = new Moment();
            moment.date = date;
            return moment;
        }
    }
}
