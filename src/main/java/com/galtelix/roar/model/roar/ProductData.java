/*
 * Product details held by a roar: an image URL, identifiers, a review-display flag, a name and a
 * list of stores. Jackson binds each field to an explicit JSON key, ignores unknown keys and skips
 * nulls on output. The Parcelable side writes fields in declaration order, and the parcel
 * constructor reads them back in that order.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ProductData implements Parcelable {

    /**
     * The JSON key imageUrl is stored in the field imagepath and exposed through
     * getImagepath/setImagepath.
     */
    @JsonProperty("imageUrl")
    private String imagepath;
    /**
     * The accessors for wId use different method names, so the JSON key is pinned on them too to
     * keep the property named wId.
     */
    @JsonProperty("wId")
    private String wId;
    @JsonProperty("upc")
    private String upc;
    @JsonProperty("showReview")
    private boolean showreview;
    @JsonProperty("name")
    private String name;


    /**
     * Starts empty so a fresh instance returns an empty list rather than null; the parcel
     * constructor replaces it with the list it reads.
     */
    @JsonProperty("stores")
    private List<Store> mStores = new ArrayList<>();

    public ProductData() {
    }

    protected ProductData(Parcel in) {
        imagepath = in.readString();
        wId = in.readString();
        upc = in.readString();
        // The boolean is carried as one byte; any non-zero value reads as true.
        showreview = in.readByte() != 0;
        name = in.readString();
        // Stores are read last, matching writeTypedList as the final write.
        mStores = in.createTypedArrayList(Store.CREATOR);
    }

    public static final Creator<ProductData> CREATOR = new Creator<ProductData>() {
        @Override
        public ProductData createFromParcel(Parcel in) {
            return new ProductData(in);
        }

        @Override
        public ProductData[] newArray(int size) {
            return new ProductData[size];
        }
    };

    @JsonProperty("imageUrl")
    public String getImagepath() {
        return imagepath;
    }

    @JsonProperty("imageUrl")
    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    @JsonProperty("wId")
    public String getWalmartId() {
        return wId;
    }

    @JsonProperty("wId")
    public void setWalmartId(String walmartId) {
        this.wId = walmartId;
    }

    public String getUpc() {
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public List<Store> getStores() {
        return mStores;
    }

    public void setStores(List<Store> stores) {
        mStores = stores;
    }

    public boolean isShowreview() {
        return showreview;
    }

    @JsonProperty("showReview")
    public void setShowreview(boolean showreview) {
        this.showreview = showreview;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagepath);
        dest.writeString(wId);
        dest.writeString(upc);
        dest.writeByte((byte) (showreview ? 1 : 0));
        dest.writeString(name);
        // The stores list must stay last here because the parcel constructor reads it last; a null
        // list comes back as null.
        dest.writeTypedList(mStores);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ProductData{" +
                "imagepath='" + imagepath + '\'' +
                ", wId='" + wId + '\'' +
                ", upc='" + upc + '\'' +
                ", showreview=" + showreview +
                ", name='" + name + '\'' +
                ", mStores=" + mStores +
                '}';
    }
}
