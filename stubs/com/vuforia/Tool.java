// Stand-in for Vuforia's Tool helper (the AR engine is not served by any registry). Own code
// written from the app's callers, not taken from Vuforia's samples or sources. Only the pose
// conversion the app calls is here.
package com.vuforia;

public class Tool {

    /**
     * Turns a row-major 3x4 pose [R|t] into the column-major 4x4 OpenGL model-view matrix with
     * [0 0 0 1] as its last row. The translation ends up in slots 12, 13 and 14.
     */
    public static Matrix44F convertPose2GLMatrix(Matrix34F pose) {
        float[] poseData = pose.getData();
        float[] glData = new float[16];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                glData[col * 4 + row] = poseData[row * 4 + col];
            }
        }
        glData[15] = 1.0f;
        Matrix44F result = new Matrix44F();
        result.setData(glData);
        return result;
    }
}
