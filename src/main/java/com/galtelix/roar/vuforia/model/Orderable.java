/*
 * Reads and assigns the Z value used to order drawn objects.
 */
package com.galtelix.roar.vuforia.model;

public interface Orderable {
    float getZOrder();
    void pushBaseZOrder(float zOrder);
}
