// Stand-in for Vuforia's DataSet (the AR engine is not served by any registry). Own code written
// from the app's callers, not taken from Vuforia's samples or sources: the user-defined targets
// made from trackable sources, at most five.
package com.vuforia;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataSet {

    private static final int TRACKABLE_LIMIT = 5;

    private final List<ImageTarget> mTrackables = new CopyOnWriteArrayList<>();

    DataSet() {
    }

    public Trackable createTrackable(TrackableSource source) {
        if (hasReachedTrackableLimit()) {
            return null;
        }
        ImageTarget target = source.createTarget();
        mTrackables.add(target);
        return target;
    }

    public boolean destroy(Trackable trackable) {
        return mTrackables.remove(trackable);
    }

    public int getNumTrackables() {
        return mTrackables.size();
    }

    public Trackable getTrackable(int index) {
        return mTrackables.get(index);
    }

    public boolean hasReachedTrackableLimit() {
        return mTrackables.size() >= TRACKABLE_LIMIT;
    }

    List<ImageTarget> trackables() {
        return mTrackables;
    }
}
