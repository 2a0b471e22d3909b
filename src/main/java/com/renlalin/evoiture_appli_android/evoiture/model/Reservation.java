/*
 * Reservation model with an id, plate, model id, a Period, start and destination stations, a
 * status string, nested car, category and station objects, and a duration string. status is
 * compared against the three constants, and no setter checks it. getDurationInMn derives minutes
 * from the Period, not from the duration string. writeToParcel and the Parcel constructor move all
 * eleven fields in the same fixed order.
 */
package com.renlalin.evoiture_appli_android.evoiture.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Reservation implements Parcelable {

    /**
     * Known status values; setStatus accepts any string, including null.
     */
    public final static String CONFIRMED = "CONFIRMED";
    public final static String CANCELLED = "CANCELLED";
    public final static String PENDING = "PENDING";

    private String id;
    private String licensePlate;
    private String modelId;
    private Period period;
    private String startStation;
    private String destination;
    private String status;
    private Car modelCar;
    private Category category;
    private Station modelStation;
    /**
     * Stored independently of period; getDurationInMn never reads it.
     */
    private String duration;

    public Reservation() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public String getStartStation() {
        return startStation;
    }

    public void setStartStation(String startStation) {
        this.startStation = startStation;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Car getModelCar() {
        return modelCar;
    }

    public void setModelCar(Car modelCar) {
        this.modelCar = modelCar;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Station getModelStation() {
        return modelStation;
    }

    public void setModelStation(Station modelStation) {
        this.modelStation = modelStation;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Returns 0 when there is no period, so a missing period looks the same as a zero-length one.
     */
    public long getDurationInMn() {
        if (this.period == null)
            return 0;

        return this.getPeriod().getDurationInMn();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.licensePlate);
        dest.writeString(this.modelId);
        // Nested parcelables are written with flag 0; a null one is written as null and read back
        // as null.
        dest.writeParcelable(this.period, 0);
        dest.writeString(this.startStation);
        dest.writeString(this.destination);
        dest.writeString(this.status);
        dest.writeParcelable(this.modelCar, 0);
        dest.writeParcelable(this.category, 0);
        dest.writeParcelable(this.modelStation, 0);
        dest.writeString(this.duration);
    }

    public static final Creator<Reservation> CREATOR = new Creator<Reservation>() {
        @Override
        public Reservation createFromParcel(Parcel source) {
            return new Reservation(source);
        }

        @Override
        public Reservation[] newArray(int size) {
            return new Reservation[size];
        }
    };

    /**
     * Each nested object is read with its own class's loader, in the order of writeToParcel.
     */
    private Reservation(Parcel in) {
        this.id = in.readString();
        this.licensePlate = in.readString();
        this.modelId = in.readString();
        this.period = in.readParcelable(Period.class.getClassLoader());
        this.startStation = in.readString();
        this.destination = in.readString();
        this.status = in.readString();
        this.modelCar = in.readParcelable(Car.class.getClassLoader());
        this.category = in.readParcelable(Category.class.getClassLoader());
        this.modelStation = in.readParcelable(Station.class.getClassLoader());
        this.duration = in.readString();
    }
}
