// Stand-in for Vuforia's TargetFinderQueryResult (the AR engine is not served by any registry). Own
// code written from the app's callers, not taken from Vuforia's samples or sources: one query's
// status (2 new results, 0 nothing new, negative a service error) and its results.
package com.vuforia;

import java.util.List;

public class TargetFinderQueryResult {

    private final int mStatus;
    private final TargetSearchResultList mResults;

    TargetFinderQueryResult(int status, List<TargetSearchResult> results) {
        mStatus = status;
        mResults = new TargetSearchResultList(results);
    }

    public int getStatus() {
        return mStatus;
    }

    public TargetSearchResultList getResults() {
        return mResults;
    }
}
