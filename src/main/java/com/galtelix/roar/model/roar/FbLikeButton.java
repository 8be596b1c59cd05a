/*
 * Jackson-mapped, Parcelable button that only adds a tap handler. The handler passes the value
 * from its data to the action callback as a Facebook like. It holds no fields of its own, so
 * Button does all of the parcelling.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.galtelix.roar.model.data.IClickableRoarObject;

/**
 * Button with data.type "like": a tap likes the Facebook page whose id (or URL) is in data.value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class FbLikeButton extends Button {

    private static final String TAG = "FbLikeButton";

    public FbLikeButton() {
    }

    /**
     * Reads exactly what Button.writeToParcel wrote, because this class puts nothing extra in the
     * parcel.
     */
    protected FbLikeButton(Parcel in) {
        super(in);
    }

    public static final Creator<FbLikeButton> CREATOR = new Creator<FbLikeButton>() {
        @Override
        public FbLikeButton createFromParcel(Parcel in) {
            return new FbLikeButton(in);
        }

        @Override
        public FbLikeButton[] newArray(int size) {
            return new FbLikeButton[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns true only after the value has been handed to the callback. A null or empty value
     * (TextUtils.isEmpty covers both) returns false, so the caller can treat the tap as unhandled.
     */
    @Override
    public boolean onClick(@NonNull IClickableRoarObject.ActionCallback callback) {
        String page = getData().getValue();
        if (!TextUtils.isEmpty(page)) {
            callback.clickOnLikeButton(IClickableRoarObject.ActionCallback.FACEBOOK, page);
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "FbLikeButton{" +
                "} " + super.toString();
    }
}
