// Stand-in for Google Play services' Awareness activity fences. There is no activity recognition
// here: the device is taken to be standing still, so a fence is TRUE exactly when it lists STILL.
package com.google.android.gms.awareness.fence;

import android.location.Location;

public final class DetectedActivityFence {

    public static final int STILL = 3;
    public static final int WALKING = 7;

    private DetectedActivityFence() {
    }

    /** TRUE while the user's current activity is one of the given ones. */
    public static AwarenessFence during(final int... activityTypes) {
        return new AwarenessFence() {
            @Override
            int evaluate(Location location) {
                for (int type : activityTypes) {
                    if (type == STILL) {
                        return FenceState.TRUE;
                    }
                }
                return FenceState.FALSE;
            }
        };
    }
}
