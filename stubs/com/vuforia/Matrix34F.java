// Stand-in for Vuforia's Matrix34F value type (the AR engine is not served by any registry). Own
// code written from the app's callers, not taken from Vuforia's samples or sources: a 3x4 matrix
// of 12 floats, row-major. getData hands out a copy and setData copies in, so a caller changes the
// matrix only through setData.
package com.vuforia;

public class Matrix34F {

    private final float[] mData = new float[12];

    public float[] getData() {
        return mData.clone();
    }

    public void setData(float[] data) {
        System.arraycopy(data, 0, mData, 0, mData.length);
    }
}
