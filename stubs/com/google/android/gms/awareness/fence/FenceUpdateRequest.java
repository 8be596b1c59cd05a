// Stand-in for Google Play services' Awareness fence API: fences to add and keys to remove,
// applied in the order they were given.
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FenceUpdateRequest {

    /** One change: an addition when fence is set, otherwise a removal of the key. */
    static final class Change {
        final String key;
        final AwarenessFence fence;
        final PendingIntent pendingIntent;

        Change(String key, AwarenessFence fence, PendingIntent pendingIntent) {
            this.key = key;
            this.fence = fence;
            this.pendingIntent = pendingIntent;
        }
    }

    public static final class Builder {
        private final List<Change> mChanges = new ArrayList<>();

        public Builder addFence(String fenceKey, AwarenessFence fence, PendingIntent pendingIntent) {
            if (fenceKey == null || fence == null || pendingIntent == null) {
                throw new IllegalArgumentException("fence key, fence and PendingIntent are required");
            }
            mChanges.add(new Change(fenceKey, fence, pendingIntent));
            return this;
        }

        public Builder removeFence(String fenceKey) {
            mChanges.add(new Change(fenceKey, null, null));
            return this;
        }

        public FenceUpdateRequest build() {
            return new FenceUpdateRequest(new ArrayList<>(mChanges));
        }
    }

    final List<Change> changes;

    private FenceUpdateRequest(List<Change> changes) {
        this.changes = Collections.unmodifiableList(changes);
    }
}
