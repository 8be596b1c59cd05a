package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * The data element of every entity. type picks the button kind in RoarButtonDeserializer ("url",
 * "phone", "like"); value is the button's payload (section number, URL, phone number or Facebook
 * page). Media entities use src, config and the playback flags.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Data implements Parcelable {

    @JsonProperty("type")
    private String type;

    @JsonProperty("value")
    private String value;

    @JsonProperty("src")
    private Src src;

    @JsonProperty("config")
    private Config config;

    @JsonProperty("autoplay")
    private boolean autoplay;

    @JsonProperty("autorepeat")
    private boolean autorepeat;

    /**
     * Percent of the full volume, 0 to 100.
     */
    @JsonProperty("maxVolume")
    private int maxVolume;

    @JsonProperty("autorotate3d")
    private boolean autorotate3d;

    /**
     * Key colour as an ARGB int; null when the JSON has none.
     */
    @JsonProperty("chromakey")
    private Integer chromakey;

    @JsonProperty("youtube")
    private boolean youtube;

    public Data() {
    }

    /**
     * Read order must match writeToParcel. A missing chromakey travels as -1, which getChromakey
     * also reports for none.
     */
    protected Data(Parcel in) {
        type = in.readString();
        value = in.readString();
        src = in.readParcelable(Src.class.getClassLoader());
        config = in.readParcelable(Config.class.getClassLoader());
        autoplay = in.readByte() != 0;
        autorepeat = in.readByte() != 0;
        maxVolume = in.readInt();
        autorotate3d = in.readByte() != 0;
        chromakey = in.readInt();
        youtube = in.readByte() != 0;
    }

    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };

    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    @JsonProperty("src")
    public Src getSrc() {
        return src;
    }

    @JsonProperty("config")
    public Config getConfig() {
        return config;
    }

    @JsonProperty("autoplay")
    public boolean isAutoplay() {
        return autoplay;
    }

    @JsonProperty("autorepeat")
    public boolean isAutorepeat() {
        return autorepeat;
    }

    @JsonProperty("maxVolume")
    public int getMaxVolume() {
        return maxVolume;
    }

    @JsonProperty("autorotate3d")
    public boolean isAutorotate3d() {
        return autorotate3d;
    }

    /**
     * Returns -1 when no chroma key is set.
     */
    @JsonProperty("chromakey")
    public int getChromakey() {
        return chromakey == null ? -1 : chromakey;
    }

    @JsonProperty("youtube")
    public boolean isYoutube() {
        return youtube;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(value);
        dest.writeParcelable(src, flags);
        dest.writeParcelable(config, flags);
        dest.writeByte((byte) (autoplay ? 1 : 0));
        dest.writeByte((byte) (autorepeat ? 1 : 0));
        dest.writeInt(maxVolume);
        dest.writeByte((byte) (autorotate3d ? 1 : 0));
        dest.writeInt(getChromakey());
        dest.writeByte((byte) (youtube ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Data{" +
                "type='" + type + '\'' +
                ", value='" + value + '\'' +
                ", src=" + src +
                ", autoplay=" + autoplay +
                ", autorepeat=" + autorepeat +
                ", maxVolume=" + maxVolume +
                ", autorotate3d=" + autorotate3d +
                ", chromakey=" + chromakey +
                ", youtube=" + youtube +
                '}';
    }
}
