/*
 * Extends the shared API entity with an auth token string, keeping the token through both JSON
 * binding and parceling.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LoginDataResponce extends ApiEntity{

    /**
     * Protected, so subclasses can reach the token directly.
     */
    protected String mToken;

    /**
     * Reads the parent's fields first because writeToParcel calls super before writing the token;
     * swapping the order on either side would misalign every later read.
     */
    protected LoginDataResponce(Parcel in) {
        super(in);
        mToken = in.readString();
    }

    public static final Creator<LoginDataResponce> CREATOR = new Creator<LoginDataResponce>() {
        @Override
        public LoginDataResponce createFromParcel(Parcel in) {
            return new LoginDataResponce(in);
        }

        @Override
        public LoginDataResponce[] newArray(int size) {
            return new LoginDataResponce[size];
        }
    };

    public LoginDataResponce() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mToken);
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
