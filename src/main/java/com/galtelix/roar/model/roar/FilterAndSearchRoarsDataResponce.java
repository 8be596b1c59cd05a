/*
 * Deserialised search response that holds one Page next to the fields inherited from ApiEntity. It
 * travels between Android components as a Parcelable, writing the parent's fields first and the
 * page after them.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Roar search response: the envelope fields of ApiEntity plus one page of gallery items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FilterAndSearchRoarsDataResponce extends ApiEntity {

    /**
     * Stays null when the JSON has no page key, and NON_NULL inclusion then leaves it out on
     * serialisation.
     */
    @JsonProperty("page")
    protected Page mPage;

    /**
     * ApiEntity's fields come first in the parcel and the page after them.
     */
    protected FilterAndSearchRoarsDataResponce(Parcel in) {
        super(in);
        mPage = in.readParcelable(Page.class.getClassLoader());
    }

    public static final Creator<FilterAndSearchRoarsDataResponce> CREATOR = new Creator<FilterAndSearchRoarsDataResponce>() {
        @Override
        public FilterAndSearchRoarsDataResponce createFromParcel(Parcel in) {
            return new FilterAndSearchRoarsDataResponce(in);
        }

        @Override
        public FilterAndSearchRoarsDataResponce[] newArray(int size) {
            return new FilterAndSearchRoarsDataResponce[size];
        }
    };

    public FilterAndSearchRoarsDataResponce() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable stores the page's class name, so the constructor must read it with
        // readParcelable and a class loader that can find Page. A null page comes back as null.
        dest.writeParcelable(mPage, flags);
    }

    @JsonProperty("page")
    public Page getPage() {
        return mPage;
    }
}
