/*
 * A Parcelable with no state. writeToParcel writes nothing and CREATOR returns a new empty
 * instance without reading anything, so both sides agree on an empty payload.
 */
package com.renlalin.evoiture_appli_android.evoiture.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a station's extended data (its description or its phone).
 */
public class StationExtendedDataDetail implements Parcelable {

    public StationExtendedDataDetail() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written here, which matches createFromParcel reading nothing. A field added later
     * has to be written here and read back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<StationExtendedDataDetail> CREATOR = new Creator<StationExtendedDataDetail>() {
        @Override
        public StationExtendedDataDetail createFromParcel(Parcel source) {
            // A fresh instance is made without touching the source, because nothing was written to
            // it.
            return new StationExtendedDataDetail();
        }

        @Override
        public StationExtendedDataDetail[] newArray(int size) {
            return new StationExtendedDataDetail[size];
        }
    };
}
