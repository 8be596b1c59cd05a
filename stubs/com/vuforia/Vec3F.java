// Stand-in for Vuforia's Vec3F value type (the AR engine is not served by any registry). Own code
// written from the app's callers, not taken from Vuforia's samples or sources: three floats,
// handed out as a copy.
package com.vuforia;

public class Vec3F {

    private final float[] mData;

    public Vec3F(float v0, float v1, float v2) {
        mData = new float[]{v0, v1, v2};
    }

    public float[] getData() {
        return mData.clone();
    }
}
