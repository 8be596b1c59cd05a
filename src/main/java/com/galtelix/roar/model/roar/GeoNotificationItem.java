/*
 * Jackson and Parcelable holder for one geo notification. It carries display strings, an id and a
 * list of GeoZoneData zones. The zone list is the only field with a setter, so it can be replaced
 * after parsing. The parcel writes the scalars first and the zones last as a typed list, and each
 * zone parcels itself.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

/**
 * A geo notification: what to show (title, message, icon, marker image) and the zones where it
 * fires.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GeoNotificationItem implements Parcelable {

    /**
     * A primitive int, so a missing id reads as 0 rather than null and is always serialised even
     * under NON_NULL.
     */
    @JsonProperty("id")
    private int mId;

    @JsonProperty("title")
    private String mTitle;

    @JsonProperty("message")
    private String mMessage;

    @JsonProperty("icon")
    private String mIcon;

    @JsonProperty("markerUrl")
    private String mMarkerUrl;

    /**
     * Null when the JSON has no geoZones key. Callers that loop over it must check for null first.
     */
    @JsonProperty("geoZones")
    private List<GeoZoneData> mGeoZones;

    public GeoNotificationItem() {
    }

    /**
     * Read order must match writeToParcel; a null zone list is written and read back as null.
     */
    protected GeoNotificationItem(Parcel in) {
        mId = in.readInt();
        mTitle = in.readString();
        mMessage = in.readString();
        mIcon = in.readString();
        mMarkerUrl = in.readString();
        // createTypedArrayList builds each zone straight through GeoZoneData.CREATOR, without
        // looking up a class name. This only matches because writeTypedList wrote the zones
        // without class names either.
        mGeoZones = in.createTypedArrayList(GeoZoneData.CREATOR);
    }

    public static final Creator<GeoNotificationItem> CREATOR = new Creator<GeoNotificationItem>() {
        @Override
        public GeoNotificationItem createFromParcel(Parcel in) {
            return new GeoNotificationItem(in);
        }

        @Override
        public GeoNotificationItem[] newArray(int size) {
            return new GeoNotificationItem[size];
        }
    };

    @JsonProperty("id")
    public int getId() {
        return mId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }

    @JsonProperty("icon")
    public String getIcon() {
        return mIcon;
    }

    @JsonProperty("markerUrl")
    public String getMarkerUrl() {
        return mMarkerUrl;
    }

    @JsonProperty("geoZones")
    public List<GeoZoneData> getGeoZones() {
        return mGeoZones;
    }

    @JsonProperty("geoZones")
    public void setGeoZones(List<GeoZoneData> geoZones) {
        mGeoZones = geoZones;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mTitle);
        dest.writeString(mMessage);
        dest.writeString(mIcon);
        dest.writeString(mMarkerUrl);
        // writeTypedList writes a count and then each zone through GeoZoneData.writeToParcel. A
        // change to GeoZoneData's parcel layout therefore changes this item's layout too.
        dest.writeTypedList(mGeoZones);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Includes each zone's own toString, so logging one item prints every zone in it.
        return "GeoNotificationItem{" +
                "mId=" + mId +
                ", mTitle='" + mTitle + '\'' +
                ", mMessage='" + mMessage + '\'' +
                ", mIcon='" + mIcon + '\'' +
                ", mMarkerUrl='" + mMarkerUrl + '\'' +
                ", mGeoZones=" + mGeoZones +
                '}';
    }
}
