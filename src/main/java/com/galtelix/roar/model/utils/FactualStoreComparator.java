/*
 * Orders stores by ascending price.
 */
package com.galtelix.roar.model.utils;

import com.galtelix.roar.model.roar.Store;

import java.util.Comparator;

public class FactualStoreComparator implements Comparator<Store> {

    @Override
    public int compare(Store firstStore, Store secondStore) {
        // Prices 3 and 5 give -1, placing the first store earlier; equal prices give 0.
        return firstStore.getPrice() > secondStore.getPrice() ? 1
                : (firstStore.getPrice() < secondStore.getPrice() ? -1 : 0);
    }
}
