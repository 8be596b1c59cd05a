/*
 * An image quad that spins about its own z axis: each createMVPMatrix call takes the parent's
 * matrix and post-multiplies a z rotation whose angle changes on every call.
 */
package com.galtelix.roar.vuforia.model.objects;

import android.opengl.Matrix;

import com.galtelix.roar.model.roar.Transform;
import com.galtelix.roar.vuforia.model.Scene;

public class RotatedImagePlainObject extends ImagePlainObject{

    private static final String TAG = RotatedImagePlainObject.class.getSimpleName();

    private float mRotateZ = 360f;

    public RotatedImagePlainObject(Transform transform, float arActualWidth, float arActualHeight) {
        super(transform, arActualWidth, arActualHeight);
    }

    @Override
    public float[] createMVPMatrix(Scene vuforiaARScene, float[] viewMatrix, float[] projectionMatrix) {
        return initTextureMatrix(super.createMVPMatrix(vuforiaARScene,viewMatrix,projectionMatrix));
    }

    /**
     * The angle steps 360, 359, and so on down to 1, then returns to 360, so the quad turns one
     * degree per call. The matrix is changed in place and returned.
     */
    float[] initTextureMatrix(float[] modelProjectionMatrix){
        Matrix.rotateM(modelProjectionMatrix, 0, mRotateZ, 0f, 0f, 1f);
        mRotateZ--;
        if(mRotateZ==0){
            mRotateZ=360;
        }
        return modelProjectionMatrix;
    }
}
