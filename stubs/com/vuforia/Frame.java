// Stand-in for Vuforia's Frame, one camera frame (the AR engine is not served by any registry). Own
// code written from the app's callers, not taken from Vuforia's samples or sources. The stand-in
// frame has no image, only its time, in seconds.
package com.vuforia;

public class Frame {

    private final double mTimeStamp;

    Frame(double timeStamp) {
        mTimeStamp = timeStamp;
    }

    public double getTimeStamp() {
        return mTimeStamp;
    }
}
