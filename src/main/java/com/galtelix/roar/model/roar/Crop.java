/*
 * A marker crop's width and height, read from JSON and passed as a Parcelable of two floats, width
 * first.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Size of the marker's crop, in the units the entity transforms use.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Crop implements Parcelable {

    /**
     * A key absent from the JSON leaves the float at 0, so callers get 0 for a missing size, never
     * null.
     */
    @JsonProperty("width")
    private float width;

    @JsonProperty("height")
    private float height;

    public Crop() {
    }

    protected Crop(Parcel in) {
        // Must read in the order writeToParcel writes, width then height. Since both values are
        // floats, swapping the order on either side swaps the dimensions without any error.
        width = in.readFloat();
        height = in.readFloat();
    }

    public static final Creator<Crop> CREATOR = new Creator<Crop>() {
        @Override
        public Crop createFromParcel(Parcel in) {
            return new Crop(in);
        }

        @Override
        public Crop[] newArray(int size) {
            return new Crop[size];
        }
    };

    @JsonProperty("width")
    public float getWidth() {
        return width;
    }

    @JsonProperty("height")
    public float getHeight() {
        return height;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(width);
        dest.writeFloat(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Crop{" +
                "width=" + width +
                ", height=" + height +
                '}';
    }
}
