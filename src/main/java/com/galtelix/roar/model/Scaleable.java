/*
 * Scaling by a multiplication factor, returning whether it took effect.
 */
package com.galtelix.roar.model;

@SuppressWarnings("WeakerAccess")
public interface Scaleable {
    boolean scale(float multiplyFactor);
}
