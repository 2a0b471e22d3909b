package com.renlalin.evoiture_appli_android.evoiture.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wrapper around one Preferences object so it can be passed in a Parcel. It writes the object as a
 * nested Parcelable and reads it back with the Preferences class loader, so Preferences must
 * itself be Parcelable.
 */
public class GetPreferencesResponse implements Parcelable {

    private Preferences preferences;

    public GetPreferencesResponse() {
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null preferences is written as null and read back as null.
        dest.writeParcelable(this.preferences, 0);
    }

    public static final Creator<GetPreferencesResponse> CREATOR = new Creator<GetPreferencesResponse>() {
        @Override
        public GetPreferencesResponse createFromParcel(Parcel source) {
            return new GetPreferencesResponse(source);
        }

        @Override
        public GetPreferencesResponse[] newArray(int size) {
            return new GetPreferencesResponse[size];
        }
    };

    private GetPreferencesResponse(Parcel in) {
        this.preferences = in.readParcelable(Preferences.class.getClassLoader());
    }
}
