/*
 * Response payload carrying an error flag and a result string. JSON input ignores unknown keys and
 * JSON output leaves out null fields. It is also a Parcelable, so it can be passed between
 * components.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetYoutubeDirectLinkResponse implements Parcelable {
    private boolean isError;
    private String mResult;

    protected GetYoutubeDirectLinkResponse(Parcel in) {
        // The flag travels as one byte, written as 1 or 0; any non-zero byte reads back as true.
        isError = in.readByte() != 0;
        mResult = in.readString();
    }

    public static final Creator<GetYoutubeDirectLinkResponse> CREATOR = new Creator<GetYoutubeDirectLinkResponse>() {
        @Override
        public GetYoutubeDirectLinkResponse createFromParcel(Parcel in) {
            return new GetYoutubeDirectLinkResponse(in);
        }

        @Override
        public GetYoutubeDirectLinkResponse[] newArray(int size) {
            return new GetYoutubeDirectLinkResponse[size];
        }
    };

    public GetYoutubeDirectLinkResponse() {
    }

    /**
     * The getter and setter both map to the JSON key "error", while the result string binds
     * through getResult/setResult.
     */
    @JsonProperty("error")
    public boolean isError() {
        return isError;
    }
    @JsonProperty("error")

    public void setError(boolean error) {
        isError = error;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The byte goes first, then the result, matching the read order in the parcel constructor.
        dest.writeByte((byte) (isError ? 1 : 0));
        dest.writeString(mResult);
    }

    @Override
    public String toString() {
        return "GetYoutubeDirectLinkResponse{" +
                "isError=" + isError +
                ", mResult='" + mResult + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
