/*
 * Mutable Jackson and Parcelable wrapper around one URL string. JSON or the parcel constructor
 * sets it, and the setter can replace it later. The parcel form is that single string.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Source of an entity's media. dataUrl may be relative to the roar's cloudFrontPath or absolute;
 * RoarDataLoader rewrites video URLs in place.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Src implements Parcelable {

    /**
     * Because setDataUrl changes this object in place, every holder of the same Src sees a
     * rewritten URL. It is null when the key is missing.
     */
    @JsonProperty("dataUrl")
    private String dataUrl;

    public Src() {
    }

    /**
     * A single string in the parcel, so a null URL comes back as null.
     */
    protected Src(Parcel in) {
        dataUrl = in.readString();
    }

    public static final Creator<Src> CREATOR = new Creator<Src>() {
        @Override
        public Src createFromParcel(Parcel in) {
            return new Src(in);
        }

        @Override
        public Src[] newArray(int size) {
            return new Src[size];
        }
    };

    @JsonProperty("dataUrl")
    public String getDataUrl() {
        return dataUrl;
    }

    @JsonProperty("dataUrl")
    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dataUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Src{" +
                "dataUrl='" + dataUrl + '\'' +
                '}';
    }
}
