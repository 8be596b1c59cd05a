// Stand-in for Vuforia's State (the AR engine is not served by any registry). Own code written from
// the app's callers, not taken from Vuforia's samples or sources: one camera frame and the targets
// the object tracker tracks in it, taken when the state is made (by TrackerManager.updateState for
// the session, by Renderer.begin for the renderer).
package com.vuforia;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class State {

    private final Frame mFrame = new Frame(SystemClock.elapsedRealtime() / 1000.0);
    private final List<TrackableResult> mResults;

    State() {
        ObjectTracker tracker =
                (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        mResults = tracker != null ? tracker.trackableResults() : new ArrayList<>();
    }

    public Frame getFrame() {
        return mFrame;
    }

    public int getNumTrackableResults() {
        return mResults.size();
    }

    public TrackableResult getTrackableResult(int index) {
        return mResults.get(index);
    }

    public TrackableResultList getTrackableResults() {
        return new TrackableResultList(mResults);
    }
}
