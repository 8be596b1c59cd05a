/*
 * Describes a marker with an optional crop region, an identifier and a boolean keyed
 * isARHiddenWithoutMarker. Each field is bound to a JSON key of the same name and parceled in
 * declaration order.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Marker implements Parcelable {

    @JsonProperty("crop")
    private Crop crop;

    @JsonProperty("uid")
    private String uid;

    /**
     * The explicit name keeps the JSON key identical to the field, "is" prefix included, since
     * Jackson's accessor naming for a boolean getter would drop that prefix.
     */
    @JsonProperty("isARHiddenWithoutMarker")
    private boolean isARHiddenWithoutMarker;

    protected Marker(Parcel in) {
        // Crop's class loader is passed so the nested Parcelable can be found when unparceling; a
        // null crop written by writeParcelable comes back as null.
        crop = in.readParcelable(Crop.class.getClassLoader());
        uid = in.readString();
        // Only byte 1 reads back as true, which matches writeToParcel writing exactly 1 or 0.
        isARHiddenWithoutMarker = in.readByte() == 1;
    }

    /**
     * A new instance starts with a null crop, a null uid and false.
     */
    public Marker() {
    }

    public static final Creator<Marker> CREATOR = new Creator<Marker>() {
        @Override
        public Marker createFromParcel(Parcel in) {
            return new Marker(in);
        }

        @Override
        public Marker[] newArray(int size) {
            return new Marker[size];
        }
    };

    @JsonProperty("crop")
    public Crop getCrop() {
        return crop;
    }

    @JsonProperty("crop")
    public void setCrop(Crop crop) {
        this.crop = crop;
    }


    @JsonProperty("uid")
    public String getUid() {
        return uid;
    }

    @JsonProperty("uid")
    public void setUid(String uid) {
        this.uid = uid;
    }

    @JsonProperty("isARHiddenWithoutMarker")
    public boolean isARHiddenWithoutMarker() {
        return isARHiddenWithoutMarker;
    }

    @JsonProperty("isARHiddenWithoutMarker")
    public void setARHiddenWithoutMarker(boolean ARHiddenWithoutMarker) {
        isARHiddenWithoutMarker = ARHiddenWithoutMarker;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(crop, flags);
        dest.writeString(uid);
        dest.writeByte((byte) (isARHiddenWithoutMarker ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Marker{" +
                "crop=" + crop +
                ", uid='" + uid + '\'' +
                ", isARHiddenWithoutMarker=" + isARHiddenWithoutMarker +
                '}';
    }
}
