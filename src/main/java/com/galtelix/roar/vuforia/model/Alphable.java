/*
 * Lets an object switch a semi-transparent drawing mode on or off.
 */
package com.galtelix.roar.vuforia.model;

interface Alphable {
    void activateAlpha(boolean isActive);
}
