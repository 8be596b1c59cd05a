/*
 * Holds one recognized marker's product data (flags, identifiers, name, preview image and a nested
 * list of similar entries) so it can be read from JSON with Jackson and passed between Android
 * components as a Parcel. Jackson skips unknown JSON keys and leaves null fields out of output,
 * while explicit property names map the store and marker identifiers. The Parcel constructor and
 * writeToParcel must keep the same field order, and similar entries are written recursively
 * through the same CREATOR.
 */
package com.galtelix.roar.vuforia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Metadata implements Parcelable {
    /**
     * Android uses this CREATOR to rebuild instances from a Parcel; it is also passed to
     * createTypedArrayList so nested similar entries are rebuilt the same way.
     */
    public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
        @Override
        public Metadata createFromParcel(Parcel in) {
            return new Metadata(in);
        }

        @Override
        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };

    private boolean isWallmart;
    private boolean isHaveRoar;
    /**
     * Defaults to true, so JSON without this key leaves reviews shown; the Parcel constructor
     * overwrites it with the stored value.
     */
    private boolean isShowingReviews = true;

    private String mItemtId;
    private String mWalmartId;
    private String mName;
    private String mPreviewImage;
    private String mVuforiaId;
    /**
     * Starts empty, but setSimilarTagList can set it to null; Parcel stores a null typed list as
     * null, and createTypedArrayList then returns null.
     */
    private List<Metadata> mSimilarTagList = new ArrayList<Metadata>();

    /**
     * No-argument constructor that Jackson uses before calling the setters.
     */
    public Metadata() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, booleans as one byte where any
     * nonzero value means true; reordering either side shifts every later field.
     */
    protected Metadata(Parcel in) {
        isWallmart = in.readByte() != 0;
        isHaveRoar = in.readByte() != 0;
        isShowingReviews = in.readByte() != 0;
        mItemtId = in.readString();
        mName = in.readString();
        mPreviewImage = in.readString();
        mSimilarTagList = in.createTypedArrayList(CREATOR);
        mWalmartId = in.readString();
        mVuforiaId = in.readString();
    }

    public boolean isWallmart() {
        return isWallmart;
    }

    public void setIsWallmart(boolean isWallmart) {
        this.isWallmart = isWallmart;
    }

    public String getItemId() {
        return mItemtId;
    }

    public void setItemId(String itemtId) {
        this.mItemtId = itemtId;
    }

    public boolean isHaveRoar() {
        return isHaveRoar ;
    }

    public void setIsHaveRoar(boolean haveRoar) {
        this.isHaveRoar = haveRoar;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getPreviewImage() {
        return mPreviewImage;
    }

    public void setPreviewImage(String previewImage) {
        this.mPreviewImage = previewImage;
    }

    /**
     * The JSON key is wallmartId, spelled with a double l, for both reading and writing.
     */
    @JsonProperty("wallmartId")
    public String getWalmartId() {
        return mWalmartId;
    }

    @JsonProperty("wallmartId")
    public void setWalmartId(String walmartId) {
        this.mWalmartId = walmartId;
    }

    public List<Metadata> getSimilarTagList() {
        return mSimilarTagList;
    }

    public void setSimilarTagList(List<Metadata> similarTagList) {
        this.mSimilarTagList = similarTagList;
    }

    /**
     * Maps the JSON key markerId onto the Vuforia identifier.
     */
    @JsonProperty("markerId")
    public void setVuforiaId(String vuforiaId) {
        this.mVuforiaId = vuforiaId;
    }

    @JsonProperty("markerId")
    public String getVuforiaId() {
        return mVuforiaId;
    }

    public boolean isShowingReviews() {
        return isShowingReviews;
    }

    @JsonProperty("isShowingReviews")
    public void setShowingReviews(boolean isShowingReviews) {
        this.isShowingReviews = isShowingReviews;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isWallmart ? 1 : 0));
        dest.writeByte((byte) (isHaveRoar ? 1 : 0));
        dest.writeByte((byte) (isShowingReviews ? 1 : 0));
        dest.writeString(mItemtId);
        dest.writeString(mName);
        dest.writeString(mPreviewImage);
        // Each similar entry is written with its own writeToParcel, so nested lists are flattened
        // recursively.
        dest.writeTypedList(mSimilarTagList);
        dest.writeString(mWalmartId);
        dest.writeString(mVuforiaId);
    }

    @Override
    public String toString() {
        return "Metadata{" +
                "isWallmart=" + isWallmart +
                ", isHaveRoar=" + isHaveRoar +
                ", isShowingReviews=" + isShowingReviews +
                ", mItemtId='" + mItemtId + '\'' +
                ", mWalmartId='" + mWalmartId + '\'' +
                ", mName='" + mName + '\'' +
                ", mPreviewImage='" + mPreviewImage + '\'' +
                ", mVuforiaId='" + mVuforiaId + '\'' +
                ", mSimilarTagList=" + mSimilarTagList +
                '}';
    }
}
