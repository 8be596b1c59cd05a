/*
 * Holds a roar's marker, product data, AR content, duplicates, storage paths, sharing link, marker
 * id and AR platform. It is bound from JSON, and isValid reports whether it carries any buttons,
 * videos, images, models or texts. It is parceled in a fixed order that the parcel constructor
 * mirrors. The platform string is limited at compile time to four constants and falls back to
 * TARGET_IMAGE when unset.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringDef;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Roar implements Validatable, Parcelable {

    public static final String TARGET_IMAGE = "TARGET_IMAGE";
    public static final String ARKIT_ARCORE = "ARKIT_ARCORE";
    public static final String WEBAR = "WEBAR";
    public static final String FACEBOOK = "FACEBOOK";

    /**
     * A source-retention StringDef, so lint checks that only these four constants pass through the
     * platform accessors; it has no effect at runtime.
     */
    @StringDef({TARGET_IMAGE, ARKIT_ARCORE, WEBAR, FACEBOOK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ArPlatform {
    }

    /**
     * Starts as an empty Marker, so a new Roar does not return null from getMarker until a setter
     * or the parcel puts null in.
     */
    @JsonProperty("marker")
    private Marker mMarker = new Marker();

    @JsonProperty("productData")
    private ProductData mProductData;
    @JsonProperty("arContent")
    private Content arContent;

    @JsonProperty("duplicates")
    private List<Duplicate> mDuplicates = new ArrayList<>();

    @JsonProperty("s3BucketPath")
    private String s3BucketPath;

    @JsonProperty("cloudFrontPath")
    private String cloudFrontPath;

    private String mSharingLink;

    private String mMarkerId;

    /**
     * This field has no JSON annotation; Jackson can still bind it through the
     * getArPlatform/setArPlatform pair.
     */
    private String mArPlarform;

    public Roar() {
    }

    /**
     * Reads in writeToParcel's order, which differs from the field declaration order: content,
     * bucket path, product data, duplicates, sharing link, marker, marker id, cloudFrontPath,
     * platform. Any added field must take the same slot on both sides.
     */
    protected Roar(Parcel in) {
        arContent = in.readParcelable(Content.class.getClassLoader());
        s3BucketPath = in.readString();
        mProductData = in.readParcelable(ProductData.class.getClassLoader());
        mDuplicates = in.createTypedArrayList(Duplicate.CREATOR);
        mSharingLink = in.readString();
        mMarker = in.readParcelable(Marker.class.getClassLoader());
        mMarkerId = in.readString();
        cloudFrontPath = in.readString();
        mArPlarform = in.readString();

    }

    public static final Creator<Roar> CREATOR = new Creator<Roar>() {
        @Override
        public Roar createFromParcel(Parcel in) {
            return new Roar(in);
        }

        @Override
        public Roar[] newArray(int size) {
            return new Roar[size];
        }
    };

    public Content getArContent() {
        return arContent;
    }

    public void setArContent(Content arRoarResponse) {
        this.arContent = arRoarResponse;
    }

    public String getS3BucketPath() {
        return s3BucketPath;
    }

    public void setS3BucketPatch(String s3BucketPath) {
        this.s3BucketPath = s3BucketPath;
    }

    public String getCloudFrontPath() {
        return cloudFrontPath;
    }

    public void setCloudFrontPath(String cloudFrontPath) {
        this.cloudFrontPath = cloudFrontPath;
    }

    @JsonProperty("productdata")
    public ProductData getProductData() {
        return mProductData;
    }

    @JsonProperty("productdata")
    public void setProductData(ProductData productData) {
        mProductData = productData;
    }

    public List<Duplicate> getDuplicates() {
        return mDuplicates;
    }

    public void setDuplicates(List<Duplicate> duplicates) {
        mDuplicates = duplicates;
    }

    @JsonProperty("sharingLink")
    public String getSharingLink() {
        return mSharingLink;
    }

    @JsonProperty("sharingLink")
    public void setSharingLink(String sharingLink) {
        mSharingLink = sharingLink;
    }

    @JsonProperty("marker")
    public Marker getMarker() {
        return mMarker;
    }

    @JsonProperty("marker")
    public void setMarkers(Marker marker) {
        mMarker = marker;
    }

    public String getMarkerId() {
        return mMarkerId;
    }

    public void setMarkerId(String markerId) {
        mMarkerId = markerId;
    }

    @ArPlatform
    public String getArPlatform() {
        // Null covers both an instance that never had a platform set and one unparceled from an
        // unset value, and both are treated as TARGET_IMAGE.
        if (mArPlarform == null) {
            return TARGET_IMAGE;
        }
        return mArPlarform;
    }

    public void setArPlatform(@ArPlatform String arPlatform) {
        mArPlarform = arPlatform;
    }

    @Override
    public boolean isValid() {
        // Without AR content there is nothing to check, so the roar is invalid.
        if (arContent == null) {
            return false;
        }
        // Each empty or null category adds its own hex digit: buttons 0x1, videos 0x10, images
        // 0x100, models 0x1000, texts 0x10000. Each is added at most once, so no digit carries
        // into the next.
        int res = 0;
        if (arContent.getButtons() == null || arContent.getButtons().isEmpty()) {
            res = res + 0x1;
        }
        if (this.arContent.getVideos() == null || arContent.getVideos().isEmpty()) {
            res = res + 0x10;
        }
        if (arContent.getImages() == null || arContent.getImages().isEmpty()) {
            res = res + 0x100;
        }
        if (arContent.getModels() == null || arContent.getModels().isEmpty()) {
            res = res + 0x1000;
        }
        if (arContent.getTexts() == null || arContent.getTexts().isEmpty()) {
            res = res + 0x10000;
        }
        // Valid unless all five flags are set. For example, with only videos present the sum is
        // 0x1+0x100+0x1000+0x10000 = 0x11101, which differs from 0x11111, so the result is true;
        // with all five empty the sum is 0x11111, so it is false.
        return ((res & 0x11111) != 0x11111);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(arContent, flags);
        dest.writeString(s3BucketPath);
        dest.writeParcelable(mProductData, flags);
        dest.writeTypedList(mDuplicates);
        dest.writeString(mSharingLink);
        dest.writeParcelable(mMarker, flags);
        dest.writeString(mMarkerId);
        dest.writeString(cloudFrontPath);
        dest.writeString(mArPlarform);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
