/*
 * Request body naming a company and a list of marker ids, built on the fields of
 * SendEmailBaseRequest. It serialises to JSON as companyName and markerIds, with null values left
 * out. The list starts empty, so addMarkerId can be called on a new request. The Parcel layout
 * writes the base fields first, then the company name, then the id list.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ClaimMyBrandRequest extends SendEmailBaseRequest {
    private String mCompanyName;
    private List<String> mMarkerIds;

    /**
     * Only this constructor creates the list. After setMarkerIds(null), or a parcel that holds a
     * null list, the field is null and addMarkerId throws.
     */
    public ClaimMyBrandRequest() {
        mMarkerIds = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mCompanyName);
        dest.writeStringList(this.mMarkerIds);
    }

    protected ClaimMyBrandRequest(Parcel in) {
        // The base constructor must run first because it reads the fields that the base
        // writeToParcel wrote first.
        super(in);
        this.mCompanyName = in.readString();
        this.mMarkerIds = in.createStringArrayList();
    }

    public static final Parcelable.Creator<ClaimMyBrandRequest> CREATOR = new Parcelable.Creator<ClaimMyBrandRequest>() {
        @Override
        public ClaimMyBrandRequest createFromParcel(Parcel source) {
            return new ClaimMyBrandRequest(source);
        }

        @Override
        public ClaimMyBrandRequest[] newArray(int size) {
            return new ClaimMyBrandRequest[size];
        }
    };

    @JsonProperty("companyName")
    public String getCompanyName() {
        return mCompanyName;
    }

    @JsonProperty("companyName")
    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    @JsonProperty("markerIds")
    public List<String> getMarkerIds() {
        // Returns the live list, so any change the caller makes changes this request.
        return mMarkerIds;
    }

    @JsonProperty("markerIds")
    public void setMarkerIds(List<String> markerIds) {
        mMarkerIds = markerIds;
    }

    public void addMarkerId(String markerId) {
        this.mMarkerIds.add(markerId);
    }

    @Override
    public String toString() {
        return "ClaimMyBrandRequest{" +
                "mCompanyName='" + mCompanyName + '\'' +
                ", mMarkerId='" + mMarkerIds + '\'' +
                "} " + super.toString();
    }
}
