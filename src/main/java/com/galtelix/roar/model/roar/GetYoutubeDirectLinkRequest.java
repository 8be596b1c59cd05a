/*
 * Carries a class name, a method name and a URL as a request payload, and parcels them as three
 * strings in declaration order.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetYoutubeDirectLinkRequest implements Parcelable {
    /**
     * These defaults apply only to instances made with the no-argument constructor; the parcel
     * constructor overwrites both with whatever was written, including null.
     */
    private String mClass = "Youtube";
    private String mMethod = "getUrl";
    private String mUrl;

    protected GetYoutubeDirectLinkRequest(Parcel in) {
        mClass = in.readString();
        mMethod = in.readString();
        mUrl = in.readString();
    }

    public static final Creator<GetYoutubeDirectLinkRequest> CREATOR = new Creator<GetYoutubeDirectLinkRequest>() {
        @Override
        public GetYoutubeDirectLinkRequest createFromParcel(Parcel in) {
            return new GetYoutubeDirectLinkRequest(in);
        }

        @Override
        public GetYoutubeDirectLinkRequest[] newArray(int size) {
            return new GetYoutubeDirectLinkRequest[size];
        }
    };

    public GetYoutubeDirectLinkRequest() {
    }

    /**
     * Serialized under the JSON key "class"; the accessor is named getClazz because getClass is
     * final on Object and cannot be reused.
     */
    @JsonProperty("class")
    public String getClazz() {
        return mClass;
    }

    @JsonProperty("class")
    public void setClazz(String mClass) {
        this.mClass = mClass;
    }

    public String getMethod() {
        return mMethod;
    }

    public void setMethod(String method) {
        mMethod = method;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order class, method, URL must match the reads in the parcel constructor, or the
        // values come back in the wrong fields.
        dest.writeString(mClass);
        dest.writeString(mMethod);
        dest.writeString(mUrl);
    }

    @Override
    public String toString() {
        return "GetYoutubeDirectLinkRequest{" +
                "mClass='" + mClass + '\'' +
                ", mMethod='" + mMethod + '\'' +
                ", mUrl='" + mUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
