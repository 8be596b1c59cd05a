/*
 * A button whose click turns its data value into a dial request: it pulls a phone-like part out of
 * the text and hands a dialer Intent to the callback instead of starting it itself. Parceling and
 * JSON binding are left to the Button parent, since this subclass adds no fields.
 */
package com.galtelix.roar.model.roar;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.galtelix.roar.model.data.IClickableRoarObject;

import java.util.regex.Matcher;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PhoneButton extends Button {

    private static final String TAG = "PhoneButton";

    public PhoneButton() {
    }

    protected PhoneButton(Parcel in) {
        super(in);
    }

    public static final Creator<PhoneButton> CREATOR = new Creator<PhoneButton>() {
        @Override
        public PhoneButton createFromParcel(Parcel in) {
            return new PhoneButton(in);
        }

        @Override
        public PhoneButton[] newArray(int size) {
            return new PhoneButton[size];
        }
    };

    /**
     * There is nothing extra to write, so the parcel layout is identical to Button's.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always reports the click as handled, even when the value is empty or holds no phone-like
     * text, in which case no Intent reaches the callback.
     */
    @Override
    public boolean onClick(@NonNull IClickableRoarObject.ActionCallback callback) {
        String phone = getData().getValue();
        if (!TextUtils.isEmpty(phone)) {
            // find() accepts text that merely contains a phone-like part; only that part goes into
            // the tel: URI.
            Matcher m = Patterns.PHONE.matcher(phone);
            if (m.find()) {
                // ACTION_DIAL opens the dialer with the number filled in and needs no call
                // permission, unlike ACTION_CALL.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + m.group()));
                callback.clickOnPhoneCall(callIntent);
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "Button{" +
                "} " + super.toString();
    }
}
