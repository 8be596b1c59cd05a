// Stand-in for Vuforia's CloudRecoSearchResult (the AR engine and its cloud recognition service
// are not served by any registry). Own code written from the app's callers, not taken from
// Vuforia's samples or sources: a cloud target the finder recognised, by its unique id, always
// good enough to track (rating 5).
package com.vuforia;

public class CloudRecoSearchResult extends TargetSearchResult {

    private static final Type CLASS_TYPE = new Type("CloudRecoSearchResult");
    private static final int TRACKING_RATING = 5;

    private final String mUniqueTargetId;

    CloudRecoSearchResult(String uniqueTargetId) {
        super(CLASS_TYPE);
        mUniqueTargetId = uniqueTargetId;
    }

    public static Type getClassType() {
        return CLASS_TYPE;
    }

    public int getTrackingRating() {
        return TRACKING_RATING;
    }

    public String getUniqueTargetId() {
        return mUniqueTargetId;
    }
}
