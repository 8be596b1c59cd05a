/*
 * Holds an error code and message that can be passed between Android components as a Parcelable
 * and mapped to and from JSON by Jackson.
 */
package com.galtelix.roar.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Null fields are left out when serialized, and unknown JSON properties are skipped on read, so
 * extra server fields do not make parsing fail.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Error implements Parcelable {
    // region STATIC VARIABLES

    public static final int DEF_ERROR = -1;
    //endregion

    private int mCode;
    private String mMessage;

    /**
     * Defaults to DEF_ERROR, which is -1, with no message.
     */
    public Error() {
        this(DEF_ERROR, null);
    }

    public Error(int errorType, String message) {
        mCode = errorType;
        mMessage = message;
    }


    /**
     * Reads the code and then the message, the same order writeToParcel writes them.
     */
    protected Error(Parcel in) {
        mCode = in.readInt();
        mMessage = in.readString();
    }

    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCode);
        dest.writeString(mMessage);
    }

    //region GETTERS - SETTERS
    public int getCode() {
        return mCode;
    }

    public void setCode(int errorType) {
        mCode = errorType;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
    //endregion

    @Override
    public String toString() {
        return "RoarResponce{" +
                "mErrorType=" + mCode +
                ", mMessage='" + mMessage + '\'' +
                '}';
    }
}
