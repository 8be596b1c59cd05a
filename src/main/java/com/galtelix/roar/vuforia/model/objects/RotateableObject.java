/*
 * Contract for objects that take rotation angles on three axes and a uniform scale.
 */
package com.galtelix.roar.vuforia.model.objects;

public interface RotateableObject {

    void rotate(float rotateX, float rotateY, float rotateZ);

    void scale(float scaleFactor);
}
