package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.galtelix.roar.model.data.IClickableRoarObject;

/**
 * Video played on the marker. data.src.dataUrl is the video; data.config (or, without it,
 * data.youtube, data.autoplay, data.autorepeat and data.chromakey) sets how it plays.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Video extends BaseEntity implements IClickableRoarObject {

    public Video() {
    }

    protected Video(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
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
     * A tap plays or pauses the video.
     */
    @Override
    public boolean onClick(@NonNull ActionCallback action) {
        action.clickOnVideo();
        return true;
    }

    /**
     * A double tap opens the video URL in the player. The URL goes second, where the callback
     * reads it; the entity uid goes first.
     */
    @Override
    public boolean onDoubleClick(@NonNull ActionCallback action) {
        action.doubleClickOnVideo(getUid(), getData().getSrc().getDataUrl());
        return true;
    }

    @Override
    public String toString() {
        return "Video{} " + super.toString();
    }
}
