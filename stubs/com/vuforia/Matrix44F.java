// Stand-in for Vuforia's Matrix44F value type (the AR engine is not served by any registry). Own
// code written from the app's callers, not taken from Vuforia's samples or sources: a 4x4 matrix
// of 16 floats in OpenGL's column-major order. getData hands out a copy and setData copies in.
package com.vuforia;

public class Matrix44F {

    private final float[] mData = new float[16];

    public float[] getData() {
        return mData.clone();
    }

    public void setData(float[] data) {
        System.arraycopy(data, 0, mData, 0, mData.length);
    }
}
