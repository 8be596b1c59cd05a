// Stand-in for Google Play services' Awareness fence API: a condition on the device's context,
// evaluated by FenceRegistry against a location to TRUE, FALSE or UNKNOWN.
package com.google.android.gms.awareness.fence;

import android.location.Location;

public abstract class AwarenessFence {

    AwarenessFence() {
    }

    /** The fence's state at this location: FenceState.TRUE, FALSE or UNKNOWN. */
    abstract int evaluate(Location location);

    /** TRUE when every fence is TRUE, FALSE when any is FALSE, otherwise UNKNOWN. */
    public static AwarenessFence and(final AwarenessFence... fences) {
        return new AwarenessFence() {
            @Override
            int evaluate(Location location) {
                int result = FenceState.TRUE;
                for (AwarenessFence fence : fences) {
                    int state = fence.evaluate(location);
                    if (state == FenceState.FALSE) {
                        return FenceState.FALSE;
                    }
                    if (state == FenceState.UNKNOWN) {
                        result = FenceState.UNKNOWN;
                    }
                }
                return result;
            }
        };
    }

    /** TRUE when any fence is TRUE, FALSE when every one is FALSE, otherwise UNKNOWN. */
    public static AwarenessFence or(final AwarenessFence... fences) {
        return new AwarenessFence() {
            @Override
            int evaluate(Location location) {
                int result = FenceState.FALSE;
                for (AwarenessFence fence : fences) {
                    int state = fence.evaluate(location);
                    if (state == FenceState.TRUE) {
                        return FenceState.TRUE;
                    }
                    if (state == FenceState.UNKNOWN) {
                        result = FenceState.UNKNOWN;
                    }
                }
                return result;
            }
        };
    }
}
