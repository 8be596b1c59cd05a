/*
 * Jackson and Parcelable holder for one search-result tile. JSON fills its two strings through the
 * annotated fields, getters expose them, and the parcel carries them as two strings in a fixed
 * order.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One gallery tile: the marker image to show and the page code that loads its roar.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GalleryItem implements Parcelable {

    /**
     * There are no setters, so only Jackson or the parcel constructor can fill this field and the
     * marker image. Either one is null when its key is missing.
     */
    @JsonProperty("pageCode")
    private String mPageCode;

    @JsonProperty("markerImage")
    private String mMarkerImage;

    public GalleryItem() {
    }

    /**
     * Reads the page code and then the marker image, the order writeToParcel uses. Swapping either
     * side would quietly exchange the two values, since both are strings.
     */
    protected GalleryItem(Parcel in) {
        mPageCode = in.readString();
        mMarkerImage = in.readString();
    }

    public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
        @Override
        public GalleryItem createFromParcel(Parcel in) {
            return new GalleryItem(in);
        }

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };

    @JsonProperty("pageCode")
    public String getPageCode() {
        return mPageCode;
    }

    @JsonProperty("markerImage")
    public String getMarkerImage() {
        return mMarkerImage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPageCode);
        dest.writeString(mMarkerImage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "GalleryItem{" +
                "mPageCode='" + mPageCode + '\'' +
                ", mMarkerImage='" + mMarkerImage + '\'' +
                '}';
    }
}
