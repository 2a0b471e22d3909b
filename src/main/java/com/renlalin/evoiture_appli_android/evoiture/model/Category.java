/*
 * Holds an id and a name and sends both through a Parcel as two strings, id first. The private
 * constructor reads them in the same order. Both are strings, so reading them in the wrong order
 * would swap id and name without any error.
 */
package com.renlalin.evoiture_appli_android.evoiture.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A vehicle category, listed by the search screen and carried by each reservation.
 */
public class Category implements Parcelable {

    private String id;
    private String name;

    public Category() {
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
     * Android's Parcelable machinery looks up this field by name to rebuild instances.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * The reads must follow the write order in writeToParcel: id, then name.
     */
    private Category(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }
}
