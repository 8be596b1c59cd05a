package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Response of the content endpoints: the envelope fields of ApiEntity plus the roar.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RoarContentNew extends ApiEntity implements Validatable {

    @JsonProperty("roar")
    private Roar mRoar;

    public RoarContentNew() {
    }

    /**
     * ApiEntity's fields come first in the parcel and the roar after them.
     */
    protected RoarContentNew(Parcel in) {
        super(in);
        mRoar = in.readParcelable(Roar.class.getClassLoader());
    }

    public static final Creator<RoarContentNew> CREATOR = new Creator<RoarContentNew>() {
        @Override
        public RoarContentNew createFromParcel(Parcel in) {
            return new RoarContentNew(in);
        }

        @Override
        public RoarContentNew[] newArray(int size) {
            return new RoarContentNew[size];
        }
    };

    @JsonProperty("roar")
    public Roar getRoar() {
        return mRoar;
    }

    /**
     * Valid when there is a roar and the roar itself is valid.
     */
    @Override
    public boolean isValid() {
        return mRoar != null && mRoar.isValid();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mRoar, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "RoarContentNew{" +
                "mRoar=" + mRoar +
                "} " + super.toString();
    }
}
