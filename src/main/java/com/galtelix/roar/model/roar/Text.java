package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.galtelix.roar.model.data.IClickableRoarObject;

/**
 * Text shown on the marker as the picture in data.src.dataUrl. When data.value is a web address,
 * a tap opens it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Text extends BaseEntity implements IClickableRoarObject {

    public Text() {
    }

    protected Text(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Text> CREATOR = new Parcelable.Creator<Text>() {
        @Override
        public Text createFromParcel(Parcel source) {
            return new Text(source);
        }

        @Override
        public Text[] newArray(int size) {
            return new Text[size];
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
     * Like Button, only a value starting with "http" opens the web; any other text is unhandled.
     */
    @Override
    public boolean onClick(@NonNull ActionCallback action) {
        String url = getData().getValue();
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            action.clickOnOpenWeb(url);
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
        return "Text{} " + super.toString();
    }
}
