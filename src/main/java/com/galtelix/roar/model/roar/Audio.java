/*
 * An AR sound entity that adds no fields of its own. BaseEntity carries the data, and the parcel
 * methods and CREATOR only delegate to it, so the Parcel layout is exactly BaseEntity's.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Sound played with the roar. data.src.dataUrl, data.autorepeat and data.maxVolume drive the
 * player.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Audio extends BaseEntity {

    public Audio() {
    }

    protected Audio(Parcel in) {
        super(in);
    }

    /**
     * Lets typed lists such as Content's audios rebuild Audio objects rather than BaseEntity ones.
     */
    public static final Parcelable.Creator<Audio> CREATOR = new Parcelable.Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel source) {
            return new Audio(source);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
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
        return "Audio{} " + super.toString();
    }
}
