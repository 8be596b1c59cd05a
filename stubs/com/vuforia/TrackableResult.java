// Stand-in for Vuforia's TrackableResult (the AR engine is not served by any registry). Own code
// written from the app's callers, not taken from Vuforia's samples or sources. Every tracked target
// has the same pose: upright, facing the camera, 1000 units straight ahead. The pose is row-major
// [R|t] in camera coordinates (x right, y down, z forward), so the target's y (up) and z (out of
// its face) point against the camera's y and z.
package com.vuforia;

public class TrackableResult {

    private static final float[] POSE = {
            1f, 0f, 0f, 0f,
            0f, -1f, 0f, 0f,
            0f, 0f, -1f, 1000f};

    private final Trackable mTrackable;

    TrackableResult(Trackable trackable) {
        mTrackable = trackable;
    }

    public Trackable getTrackable() {
        return mTrackable;
    }

    public Matrix34F getPose() {
        Matrix34F pose = new Matrix34F();
        pose.setData(POSE);
        return pose;
    }
}
