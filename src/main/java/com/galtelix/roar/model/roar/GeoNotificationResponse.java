/*
 * Holds a list of geo notification items together with one longitude/latitude pair, and lets the
 * whole thing be passed between Android components as a Parcelable. The items are parceled first,
 * then the latitude, then the longitude, and the parcel constructor reads them back in that same
 * order.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;

/**
 * Because the class is itself a List, Jackson treats it as a JSON array, so the coordinate fields
 * are not filled from that array.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GeoNotificationResponse extends ArrayList<GeoNotificationItem> implements Parcelable{

    private double mLng;
    private double mLat;

    public GeoNotificationResponse() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: items, then latitude, then longitude.
     */
    protected GeoNotificationResponse(Parcel in) {
        addAll(in.createTypedArrayList(GeoNotificationItem.CREATOR));
        mLat = in.readDouble();
        mLng = in.readDouble();
    }

    public static final Creator<GeoNotificationResponse> CREATOR = new Creator<GeoNotificationResponse>() {
        @Override
        public GeoNotificationResponse createFromParcel(Parcel in) {
            return new GeoNotificationResponse(in);
        }

        @Override
        public GeoNotificationResponse[] newArray(int size) {
            return new GeoNotificationResponse[size];
        }
    };

    public double getLng() {
        return mLng;
    }

    public void setLng(double lng) {
        mLng = lng;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double lat) {
        mLat = lat;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this);
        dest.writeDouble(mLat);
        dest.writeDouble(mLng);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
