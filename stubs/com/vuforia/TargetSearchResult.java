// Stand-in for Vuforia's TargetSearchResult base (the AR engine is not served by any registry). Own
// code written from the app's callers, not taken from Vuforia's samples or sources: a search
// result knows its type.
package com.vuforia;

public class TargetSearchResult {

    private final Type mType;

    TargetSearchResult(Type type) {
        mType = type;
    }

    public boolean isOfType(Type type) {
        return mType == type;
    }
}
