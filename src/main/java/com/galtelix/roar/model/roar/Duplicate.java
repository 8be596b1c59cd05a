package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * One element of a roar's duplicates. Nothing reads its fields, so every JSON key is skipped and
 * the parcel is empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Duplicate implements Parcelable {

    public Duplicate() {
    }

    protected Duplicate(Parcel in) {
    }

    public static final Creator<Duplicate> CREATOR = new Creator<Duplicate>() {
        @Override
        public Duplicate createFromParcel(Parcel in) {
            return new Duplicate(in);
        }

        @Override
        public Duplicate[] newArray(int size) {
            return new Duplicate[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Duplicate{}";
    }
}
