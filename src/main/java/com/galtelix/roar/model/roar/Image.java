/*
 * Marker-picture entity with no state or behaviour of its own. BaseEntity supplies all of its
 * fields, JSON mapping and parcelling. Its own CREATOR means a parcel recreates an Image rather
 * than a BaseEntity.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Picture shown on the marker. data.src.dataUrl is the image, resolved against the roar's
 * cloudFrontPath.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Image extends BaseEntity {

    public Image() {
    }

    /**
     * Reads only what BaseEntity wrote. Any field added here must be read after super(in) and
     * written after super.writeToParcel.
     */
    protected Image(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Image{} " + super.toString();
    }
}
