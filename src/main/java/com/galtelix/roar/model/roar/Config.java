/*
 * Playback settings for a media item: autoplay and autorepeat flags, a source-type string and an
 * optional Fx. The class is read from JSON with unknown fields ignored, leaves null fields out on
 * output, and passes between components as a Parcelable. The SourceType annotation limits
 * sourceType to YOUTUBE, EXTERNAL and INTERNAL for lint only; setSourceType is not annotated, so
 * any string can be stored.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringDef;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Config implements Parcelable {

    /**
     * Source retention means this check exists only for lint at build time, and nothing enforces
     * the values at run time.
     */
    @StringDef({YOUTUBE, EXTERNAL, INTERNAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceType {}
    public static final String YOUTUBE = "YOUTUBE";
    public static final String EXTERNAL = "EXTERNAL";
    public static final String INTERNAL = "INTERNAL";

    /**
     * Both flags default to false when the JSON omits them.
     */
    private boolean autoplay;
    private boolean autorepeat;
    private String sourceType;
    private Fx fx;

    public boolean isAutoplay() {
        return autoplay;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public boolean isAutorepeat() {
        return autorepeat;
    }

    public void setAutorepeat(boolean autorepeat) {
        this.autorepeat = autorepeat;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Fx getFx() {
        return fx;
    }

    public void setFx(Fx fx) {
        this.fx = fx;
    }

    public Config() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag takes one byte. The constructor below reads them back in the same order,
        // followed by sourceType and fx.
        dest.writeByte(this.autoplay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autorepeat ? (byte) 1 : (byte) 0);
        dest.writeString(this.sourceType);
        dest.writeParcelable(this.fx, flags);
    }

    protected Config(Parcel in) {
        this.autoplay = in.readByte() != 0;
        this.autorepeat = in.readByte() != 0;
        this.sourceType = in.readString();
        // fx may be null; readParcelable returns null when a null was written.
        this.fx = in.readParcelable(Fx.class.getClassLoader());
    }

    public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel source) {
            return new Config(source);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };
}
