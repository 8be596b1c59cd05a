/*
 * Wraps a list of gallery items as one page of content, bound from JSON and parceled as a typed
 * list.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Page implements Parcelable {

    /**
     * Starts as an empty list so the parcel constructor has a list to fill; field initializers run
     * before the constructor body.
     */
    protected List<GalleryItem> mContent = new ArrayList<>();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mContent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected Page(Parcel in) {
        // readTypedList fills the existing list in place, which is why mContent must be non-null
        // here.
        in.readTypedList(mContent, GalleryItem.CREATOR);

    }

    public Page() {
    }

    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };

    /**
     * Returns the live list, so changes made by callers affect this page.
     */
    public List<GalleryItem> getContent() {
        return mContent;
    }

    public void setContent(List<GalleryItem> content) {
        mContent = content;
    }
}
