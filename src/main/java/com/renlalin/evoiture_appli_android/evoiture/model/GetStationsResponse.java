package com.renlalin.evoiture_appli_android.evoiture.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Holds stations grouped under String keys, plus a list of categories, and can be passed in a
 * Parcel. Writing puts the map and then the list into the parcel. Reading starts from the empty
 * collections made by the default constructor and fills them in the same order.
 */
public class GetStationsResponse implements Parcelable {

    /**
     * TreeMap keeps the keys in natural String order, both after setStations and after
     * unparcelling.
     */
    private TreeMap<String, ArrayList<Station>> stations;
    private List<Category> categories;

    public GetStationsResponse() {
        this.stations = new TreeMap<String, ArrayList<Station>>();
        this.categories = new ArrayList<Category>();
    }

    public TreeMap<String, ArrayList<Station>> getStations() {
        return stations;
    }

    public void setStations(TreeMap<String, ArrayList<Station>> stations) {
        this.stations = stations;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(this.stations);
        // Must stay after writeMap, because the reader reads the map first and then the list.
        dest.writeTypedList(this.categories);
    }

    public static final Creator<GetStationsResponse> CREATOR = new Creator<GetStationsResponse>() {
        @Override
        public GetStationsResponse createFromParcel(Parcel source) {
            return new GetStationsResponse(source);
        }

        @Override
        public GetStationsResponse[] newArray(int size) {
            return new GetStationsResponse[size];
        }
    };

    private GetStationsResponse(Parcel in) {
        // Needed because readMap and readTypedList fill existing containers; without it both
        // fields would be null and the reads would throw.
        this();
        // Values are lists of Station, so the Station class loader is used to rebuild them.
        in.readMap(this.stations, Station.class.getClassLoader());
        in.readTypedList(this.categories, Category.CREATOR);
    }
}
