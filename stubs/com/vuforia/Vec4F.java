// Stand-in for Vuforia's Vec4F value type (the AR engine is not served by any registry). Own code
// written from the app's callers, not taken from Vuforia's samples or sources: four floats (an
// RGBA colour where the app uses it), handed out as a copy and set by copying in.
package com.vuforia;

public class Vec4F {

    private final float[] mData;

    public Vec4F(float v0, float v1, float v2, float v3) {
        mData = new float[]{v0, v1, v2, v3};
    }

    public float[] getData() {
        return mData.clone();
    }

    public void setData(float[] data) {
        System.arraycopy(data, 0, mData, 0, mData.length);
    }
}
