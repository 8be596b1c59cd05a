/*
 * Jackson and Parcelable holder for one video effect: a type string plus a free-form string map of
 * parameters. Both fields have getters and setters, so the effect can be built or changed after
 * parsing. The parcel form is the type followed by the map.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Map;

/**
 * Video effect. type is "CHROMA_KEY" or "LUMA_KEY"; for CHROMA_KEY, params holds "chromakey", the
 * key colour as a signed decimal ARGB int string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Fx implements Parcelable {

    /**
     * Null when the JSON has no type key, and NON_NULL inclusion then omits it on output.
     */
    @JsonProperty("type")
    private String type;

    /**
     * May hold keys other than the one named above. Consumers look up what they need and get null
     * for a missing key.
     */
    @JsonProperty("params")
    private Map<String, String> params;

    public Fx() {
    }

    /**
     * A null params map is written as null and read back as null.
     */
    @SuppressWarnings("unchecked")
    protected Fx(Parcel in) {
        type = in.readString();
        // readHashMap returns a raw HashMap, which is why the unchecked assignment is suppressed.
        // String's class loader is enough because writeMap only wrote string keys and values.
        params = in.readHashMap(String.class.getClassLoader());
    }

    public static final Creator<Fx> CREATOR = new Creator<Fx>() {
        @Override
        public Fx createFromParcel(Parcel in) {
            return new Fx(in);
        }

        @Override
        public Fx[] newArray(int size) {
            return new Fx[size];
        }
    };

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("params")
    public Map<String, String> getParams() {
        return params;
    }

    @JsonProperty("params")
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // writeMap writes each entry through writeValue, which pairs with readHashMap in the
        // constructor. The type must stay first and the map second on both sides.
        dest.writeMap(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Fx{" +
                "type='" + type + '\'' +
                ", params=" + params +
                '}';
    }
}
