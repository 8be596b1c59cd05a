/*
 * Read-only Jackson and Parcelable record of one circular zone. Jackson or the parcel constructor
 * sets its four fields, and getters expose them. It is parcelled as int, double, double, int, the
 * layout GeoNotificationItem's typed list relies on.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * A circular zone of a geo notification: centre lat/lng and a radius in metres.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GeoZoneData implements Parcelable {

    /**
     * Primitive like the rest of the fields, so a missing key reads as 0 and is still serialised
     * under NON_NULL.
     */
    @JsonProperty("id")
    private int mId;

    /**
     * A double keeps the full precision of the JSON coordinate, where Transform's values are
     * floats.
     */
    @JsonProperty("lat")
    private double mLat;

    @JsonProperty("lng")
    private double mLng;

    /**
     * An int, so the radius is held in whole units.
     */
    @JsonProperty("radius")
    private int mRadius;

    public GeoZoneData() {
    }

    /**
     * Read order must match writeToParcel: id, lat, lng, radius.
     */
    protected GeoZoneData(Parcel in) {
        mId = in.readInt();
        mLat = in.readDouble();
        mLng = in.readDouble();
        mRadius = in.readInt();
    }

    public static final Creator<GeoZoneData> CREATOR = new Creator<GeoZoneData>() {
        @Override
        public GeoZoneData createFromParcel(Parcel in) {
            return new GeoZoneData(in);
        }

        @Override
        public GeoZoneData[] newArray(int size) {
            return new GeoZoneData[size];
        }
    };

    @JsonProperty("id")
    public int getId() {
        return mId;
    }

    @JsonProperty("lat")
    public double getLat() {
        return mLat;
    }

    @JsonProperty("lng")
    public double getLng() {
        return mLng;
    }

    @JsonProperty("radius")
    public int getRadius() {
        return mRadius;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        // writeDouble keeps lat and lng exactly as parsed across the parcel. Writing them as
        // floats would round the coordinates.
        dest.writeDouble(mLat);
        dest.writeDouble(mLng);
        dest.writeInt(mRadius);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "GeoZoneData{" +
                "mId=" + mId +
                ", mLat=" + mLat +
                ", mLng=" + mLng +
                ", mRadius=" + mRadius +
                '}';
    }
}
