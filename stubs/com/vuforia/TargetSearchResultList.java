// Stand-in for Vuforia's TargetSearchResultList (the AR engine is not served by any registry). Own
// code written from the app's callers, not taken from Vuforia's samples or sources.
package com.vuforia;

import java.util.List;

public class TargetSearchResultList {

    private final List<TargetSearchResult> mResults;

    TargetSearchResultList(List<TargetSearchResult> results) {
        mResults = results;
    }

    public boolean empty() {
        return mResults.isEmpty();
    }

    public TargetSearchResult at(int index) {
        return mResults.get(index);
    }
}
