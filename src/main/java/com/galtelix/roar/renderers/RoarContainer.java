/*
 * Host operations for pinning, adding targets, the model delegate, marker quality and Vuforia
 * screen size.
 */
package com.galtelix.roar.renderers;

import com.galtelix.roar.model.ModelDelegat;

public interface RoarContainer {

    void unpinRoar();

    void pinRoar();

    void addTarget();

    ModelDelegat getRoarDelegate();

    int getMarkerQuality();

    int getVuforiaScreenWidth();

    int getVuforiaScreenHeight();

}
