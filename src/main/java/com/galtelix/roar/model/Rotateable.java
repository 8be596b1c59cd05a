/*
 * Rotation by three angles, returning whether the rotation took effect.
 */
package com.galtelix.roar.model;

@SuppressWarnings("WeakerAccess")
public interface Rotateable {
    boolean rotate(float rotX, float rotY, float rotZ);
}
