/*
 * Holds three saved search values as strings and sends them through a Parcel in a fixed order:
 * city, station id, then vehicle category id. The private constructor reads them back in that
 * order. Any of the three may be null, because writeString and readString both accept null.
 */
package com.renlalin.evoiture_appli_android.evoiture.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's saved search choices, read by the search screen to fill its form.
 */
public class Preferences implements Parcelable {

    private String city;
    private String stationId;
    private String vehicleCategoryId;

    public Preferences() {
    }

    public String getCity() {
        return city;
    }

    public String getStationId() {
        return stationId;
    }

    public String getVehicleCategoryId() {
        return vehicleCategoryId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.city);
        dest.writeString(this.stationId);
        dest.writeString(this.vehicleCategoryId);
    }

    /**
     * Android finds this field by name when it unparcels a Preferences object.
     */
    public static final Creator<Preferences> CREATOR = new Creator<Preferences>() {
        @Override
        public Preferences createFromParcel(Parcel source) {
            return new Preferences(source);
        }

        @Override
        public Preferences[] newArray(int size) {
            return new Preferences[size];
        }
    };

    /**
     * All three values are strings, so reading them in a different order from writeToParcel would
     * silently mix them up rather than fail.
     */
    private Preferences(Parcel in) {
        this.city = in.readString();
        this.stationId = in.readString();
        this.vehicleCategoryId = in.readString();
    }
}
