/*
 * Holds a seat count and carries it through a Parcel as a single int. The private Parcel
 * constructor reads back exactly what writeToParcel writes.
 */
package com.renlalin.evoiture_appli_android.evoiture.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The car model of a reservation; the lists show its seat count.
 */
public class Car implements Parcelable {

    /**
     * Stays 0 until something fills it; the public constructor leaves it unset.
     */
    private int seats;

    public Car() {
    }

    public int getSeats() {
        return seats;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.seats);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild Car instances from a
     * Parcel.
     */
    public static final Creator<Car> CREATOR = new Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel source) {
            return new Car(source);
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };

    private Car(Parcel in) {
        this.seats = in.readInt();
    }
}
