// Stand-in for Vuforia's Tracker base (the AR engine is not served by any registry). Own code
// written from the app's callers, not taken from Vuforia's samples or sources: a tracker is started
// or stopped, and reports targets only while started.
package com.vuforia;

public abstract class Tracker {

    private volatile boolean mStarted;

    public boolean start() {
        mStarted = true;
        return true;
    }

    public void stop() {
        mStarted = false;
    }

    boolean isStarted() {
        return mStarted;
    }
}
