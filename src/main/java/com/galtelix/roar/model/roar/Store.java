/*
 * Read-only Jackson and Parcelable record of a price. Jackson or the parcel constructor sets it, a
 * getter exposes it, and the parcel form is a single float.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * A store that sells the product, with its price; FactualStoreComparator sorts by that price.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Store implements Parcelable {

    /**
     * A primitive float, so a missing price reads as 0.0, is always serialised, and sorts as the
     * lowest non-negative price.
     */
    @JsonProperty("price")
    private float price;

    public Store() {
    }

    protected Store(Parcel in) {
        // The only value in the parcel. It must stay in step with writeToParcel.
        price = in.readFloat();
    }

    public static final Creator<Store> CREATOR = new Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel in) {
            return new Store(in);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    @JsonProperty("price")
    public float getPrice() {
        return price;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Store{" +
                "price=" + price +
                '}';
    }
}
