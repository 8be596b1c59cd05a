/*
 * Plain button entity that adds tap handling to BaseEntity. A single tap reads the Data value and
 * asks the callback to open a numbered section or a web page, while double taps are never handled.
 * Unknown JSON fields are ignored, and null fields are left out when the button is written.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.galtelix.roar.model.data.IClickableRoarObject;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Button extends BaseEntity implements IClickableRoarObject {
    private static final String TAG = Button.class.getSimpleName();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds no fields, so the parcel layout is exactly BaseEntity's.
        super.writeToParcel(dest, flags);
    }

    public Button() {
    }

    protected Button(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Button> CREATOR = new Parcelable.Creator<Button>() {
        @Override
        public Button createFromParcel(Parcel source) {
            return new Button(source);
        }

        @Override
        public Button[] newArray(int size) {
            return new Button[size];
        }
    };

    @Override
    public boolean onClick(@NonNull ActionCallback action) {
        // getData() is null when the JSON had no data field, and this call then throws
        // NullPointerException.
        String value = getData().getValue();
        // A digits-only value becomes a section code: "3" gives section 3, OPEN_BUY_NEAR. Digits
        // too long for an int make parseInt throw.
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            int section = Integer.parseInt(value);
            action.clickOnOpenSection(section);
            return true;
        } else if (!TextUtils.isEmpty(value) && value.startsWith("http")) {
            action.clickOnOpenWeb(value);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleClick(@NonNull ActionCallback action) {
        return false;
    }


    @Override
    public String toString() {
        return "Button{} " + super.toString();
    }
}
