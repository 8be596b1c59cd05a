// Stand-in for Google Play services' Awareness fence API: the answer to a fence query.
package com.google.android.gms.awareness.fence;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Only wraps the status and states that FenceRegistry.queryFences hands it; no Play services query
 * happens.
 */
public final class FenceQueryResult implements Result {

    private final Status mStatus;
    private final FenceStateMap mFenceStateMap;

    FenceQueryResult(Status status, FenceStateMap fenceStateMap) {
        mStatus = status;
        mFenceStateMap = fenceStateMap;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public FenceStateMap getFenceStateMap() {
        return mFenceStateMap;
    }

    @Override
    public String toString() {
        return "FenceQueryResult{" + mStatus + ", fences=" + mFenceStateMap.getFenceKeys() + "}";
    }
}
