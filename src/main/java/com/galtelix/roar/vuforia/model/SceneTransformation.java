package com.galtelix.roar.vuforia.model;

/**
 * The user's rotation (degrees about X, Y and Z) and uniform scale of a whole scene. Written from
 * the gesture thread and read by the GL thread each frame.
 */
public class SceneTransformation {

    private volatile float mRotateX;
    private volatile float mRotateY;
    private volatile float mRotateZ;
    private volatile float mScale = 1.0f;

    private SceneTransformation() {
    }

    /**
     * No rotation and a scale of 1.
     */
    public static SceneTransformation newInstance() {
        return new SceneTransformation();
    }

    public float rotateX() {
        return mRotateX;
    }

    public float rotateY() {
        return mRotateY;
    }

    public float rotateZ() {
        return mRotateZ;
    }

    public float scale() {
        return mScale;
    }

    /**
     * Sets all three angles; Scene passes 0, 0, 0 to reset them.
     */
    public void rotate(float rotateX, float rotateY, float rotateZ) {
        mRotateX = rotateX;
        mRotateY = rotateY;
        mRotateZ = rotateZ;
    }

    public void rotateZMinus(float degrees) {
        mRotateZ -= degrees;
    }

    public void rotateXMinus(float degrees) {
        mRotateX -= degrees;
    }

    /**
     * Sets the scale factor; it does not multiply the current one.
     */
    public void scale(float scaleFactor) {
        mScale = scaleFactor;
    }
}
