// Stand-in for Google Play services' Awareness fence API: a fence's state, as queried or as
// carried by the intent that FenceRegistry fires when the state changes.
package com.google.android.gms.awareness.fence;

import android.content.Intent;

public final class FenceState {

    public static final int UNKNOWN = 0;
    public static final int FALSE = 1;
    public static final int TRUE = 2;

    static final String EXTRA_FENCE_KEY = "com.google.android.gms.awareness.fence.FENCE_KEY";
    static final String EXTRA_CURRENT_STATE = "com.google.android.gms.awareness.fence.CURRENT_STATE";

    private final String mFenceKey;
    private final int mCurrentState;

    FenceState(String fenceKey, int currentState) {
        mFenceKey = fenceKey;
        mCurrentState = currentState;
    }

    /**
     * Reads the state from an intent fired for a fence. An intent without it gives an UNKNOWN
     * state with a null key.
     */
    public static FenceState extract(Intent intent) {
        return new FenceState(intent.getStringExtra(EXTRA_FENCE_KEY),
                intent.getIntExtra(EXTRA_CURRENT_STATE, UNKNOWN));
    }

    public String getFenceKey() {
        return mFenceKey;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    @Override
    public String toString() {
        return "FenceState{" + mFenceKey + "=" + mCurrentState + "}";
    }
}
