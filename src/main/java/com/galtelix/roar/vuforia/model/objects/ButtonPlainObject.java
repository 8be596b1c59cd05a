package com.galtelix.roar.vuforia.model.objects;

import com.galtelix.roar.model.roar.Transform;
import com.galtelix.roar.vuforia.model.Scene;

/**
 * A button picture on a quad. With autorotate3d it keeps turning about its vertical axis, one
 * degree per drawn frame; the hit test sees the same angle.
 */
public class ButtonPlainObject extends ImagePlainObject {

    private static final String TAG = ButtonPlainObject.class.getSimpleName();

    private final boolean mIsAutorotate3d;

    public ButtonPlainObject(Transform transform, float arActualWidth, float arActualHeight,
                             boolean isAutorotate3d) {
        super(transform, arActualWidth, arActualHeight);
        mIsAutorotate3d = isAutorotate3d;
    }

    @Override
    public float[] createMVPMatrix(Scene scene, float[] viewMatrix, float[] projectionMatrix) {
        if (mIsAutorotate3d) {
            mRotY = (mRotY + 1.0f) % 360.0f;
        }
        return super.createMVPMatrix(scene, viewMatrix, projectionMatrix);
    }
}
