// Stand-in for Vuforia's TrackableSource (the AR engine is not served by any registry). Own code
// written from the app's callers, not taken from Vuforia's samples or sources: what
// ImageTargetBuilder.build made, opaque to the app, which hands it to DataSet.createTrackable.
package com.vuforia;

public class TrackableSource {

    private final String mName;
    private final Vec3F mSize;

    TrackableSource(String name, Vec3F size) {
        mName = name;
        mSize = size;
    }

    ImageTarget createTarget() {
        return new ImageTarget(mName, "", mSize);
    }

    @Override
    public String toString() {
        return "TrackableSource " + mName;
    }
}
