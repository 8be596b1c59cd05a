// Stand-in for Vuforia's TrackerManager (the AR engine is not served by any registry). Own code
// written from the app's callers, not taken from Vuforia's samples or sources. The object tracker
// is the only kind there is: initTracker creates it (or hands back the one there is), deinitTracker
// stops and drops it. updateState is how the session takes each camera frame: the trackers' state
// for the camera's current view.
package com.vuforia;

public class TrackerManager {

    private static final TrackerManager INSTANCE = new TrackerManager();

    private volatile ObjectTracker mObjectTracker;

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    public synchronized Tracker initTracker(Type type) {
        if (mObjectTracker == null) {
            mObjectTracker = new ObjectTracker();
        }
        return mObjectTracker;
    }

    public Tracker getTracker(Type type) {
        return mObjectTracker;
    }

    public synchronized boolean deinitTracker(Type type) {
        if (mObjectTracker == null) {
            return false;
        }
        mObjectTracker.stop();
        mObjectTracker = null;
        return true;
    }

    public State updateState() {
        return new State();
    }
}
