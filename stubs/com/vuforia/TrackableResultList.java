// Stand-in for Vuforia's TrackableResultList (the AR engine is not served by any registry). Own
// code written from the app's callers, not taken from Vuforia's samples or sources: at answers
// null past the last result, which the renderer reads as "no target".
package com.vuforia;

import java.util.List;

public class TrackableResultList {

    private final List<TrackableResult> mResults;

    TrackableResultList(List<TrackableResult> results) {
        mResults = results;
    }

    public TrackableResult at(int index) {
        return index < mResults.size() ? mResults.get(index) : null;
    }
}
