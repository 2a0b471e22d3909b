/*
 * Holds a station id and name and sends them through a Parcel as two strings, id first. The
 * private constructor reads them in the same order. Because both values are strings, a mismatch in
 * order would swap them without any error.
 */
package com.renlalin.evoiture_appli_android.evoiture.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A station where cars are picked up, grouped by city in the stations response.
 */
public class Station implements Parcelable {

    private String id;
    private String name;

    public Station() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    /**
     * The Parcelable machinery looks up this field by name to create Station objects.
     */
    public static final Creator<Station> CREATOR = new Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel source) {
            return new Station(source);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };

    /**
     * Must read in the order writeToParcel writes: id, then name.
     */
    private Station(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }
}
