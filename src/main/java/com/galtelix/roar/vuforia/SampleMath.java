package com.galtelix.roar.vuforia;

import android.opengl.Matrix;

import com.vuforia.Matrix44F;

/**
 * Matrix helpers on Vuforia's matrix types.
 */
public class SampleMath {

    /**
     * Returns the inverse in a new matrix. A singular matrix (for example one never set, all
     * zeros) has no inverse and gives the zero matrix.
     */
    public static Matrix44F Matrix44FInverse(Matrix44F m) {
        // invertM leaves the result untouched when there is no inverse.
        float[] inverse = new float[16];
        Matrix.invertM(inverse, 0, m.getData(), 0);
        Matrix44F result = new Matrix44F();
        result.setData(inverse);
        return result;
    }
}
