package com.renlalin.evoiture_appli_android.evoiture.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Holds a station's Description and Phone details, bound by Jackson from the capitalized JSON keys
 * and passed in a Parcel in that order.
 */
public class StationExtendedData implements Parcelable {

    private StationExtendedDataDetail Description;
    private StationExtendedDataDetail Phone;

    public StationExtendedData() {
    }

    public StationExtendedDataDetail getDescription() {
        return Description;
    }

    @JsonProperty("Description")
    public void setDescription(StationExtendedDataDetail description) {
        Description = description;
    }

    public StationExtendedDataDetail getPhone() {
        return Phone;
    }

    @JsonProperty("Phone")
    public void setPhone(StationExtendedDataDetail phone) {
        Phone = phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Description is written before Phone, and the Parcel constructor reads them in that same
        // order.
        dest.writeParcelable(this.Description, 0);
        dest.writeParcelable(this.Phone, 0);
    }

    public static final Creator<StationExtendedData> CREATOR = new Creator<StationExtendedData>() {

        @Override
        public StationExtendedData createFromParcel(Parcel source) {
            return new StationExtendedData(source);
        }

        @Override
        public StationExtendedData[] newArray(int size) {
            return new StationExtendedData[size];
        }
    };

    private StationExtendedData(Parcel in) {
        this.Description = in.readParcelable(StationExtendedDataDetail.class.getClassLoader());
        this.Phone = in.readParcelable(StationExtendedDataDetail.class.getClassLoader());
    }
}
