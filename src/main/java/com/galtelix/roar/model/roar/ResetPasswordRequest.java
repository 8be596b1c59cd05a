/*
 * Request payload holding a single email address, serialized under the capitalized JSON key
 * "Email" and parceled as one string.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ResetPasswordRequest implements Parcelable {
    private String mEmail;

    /**
     * The email is the only value in the parcel, so reading and writing one string keeps both
     * sides aligned.
     */
    protected ResetPasswordRequest(Parcel in) {
        mEmail = in.readString();
    }

    public static final Creator<ResetPasswordRequest> CREATOR = new Creator<ResetPasswordRequest>() {
        @Override
        public ResetPasswordRequest createFromParcel(Parcel in) {
            return new ResetPasswordRequest(in);
        }

        @Override
        public ResetPasswordRequest[] newArray(int size) {
            return new ResetPasswordRequest[size];
        }
    };

    public ResetPasswordRequest() {
    }
    /**
     * A capital E is the exact key on the wire; default accessor naming would produce a lowercase
     * email key.
     */
    @JsonProperty("Email")
    public String getEmail() {
        return mEmail;
    }

    @JsonProperty("Email")
    public void setEmail(String email) {
        mEmail = email;
    }

    @Override
    public String toString() {
        return "ResetPasswordRequest{" +
                "mEmail='" + mEmail + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEmail);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
