/*
 * Button subtype whose tap handler sends the value from its data to the callback as a web page to
 * open. It holds no fields of its own, so Button does all of the parcelling.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.galtelix.roar.model.data.IClickableRoarObject;

/**
 * Button with data.type "url": a tap opens the web page in data.value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UrlButton extends Button {

    private static final String TAG = "UrlButton";

    public UrlButton() {
    }

    /**
     * Reads exactly what Button.writeToParcel wrote, since nothing is added here.
     */
    protected UrlButton(Parcel in) {
        super(in);
    }

    public static final Creator<UrlButton> CREATOR = new Creator<UrlButton>() {
        @Override
        public UrlButton createFromParcel(Parcel in) {
            return new UrlButton(in);
        }

        @Override
        public UrlButton[] newArray(int size) {
            return new UrlButton[size];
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
     * Unlike Text.onClick, this does not check for an http prefix. Any non-empty value, a bare
     * domain for example, goes to clickOnOpenWeb unchanged. A null or empty value returns false.
     */
    @Override
    public boolean onClick(@NonNull IClickableRoarObject.ActionCallback callback) {
        String url = getData().getValue();
        if (!TextUtils.isEmpty(url)) {
            callback.clickOnOpenWeb(url);
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "UrlButton{" +
                "} " + super.toString();
    }
}
