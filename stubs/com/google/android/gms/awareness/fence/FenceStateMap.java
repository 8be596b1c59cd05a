// Stand-in for Google Play services' Awareness fence API: the states of the queried fences, by key.
package com.google.android.gms.awareness.fence;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class FenceStateMap {

    private final Map<String, FenceState> mStates;

    FenceStateMap(Map<String, FenceState> states) {
        mStates = Collections.unmodifiableMap(new LinkedHashMap<>(states));
    }

    public Set<String> getFenceKeys() {
        return mStates.keySet();
    }

    /** The state of the fence with this key, or null when the query did not return it. */
    public FenceState getFenceState(String fenceKey) {
        return mStates.get(fenceKey);
    }
}
