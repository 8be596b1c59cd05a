/*
 * Supplies the base-class control as a new CloudVuforiaApplicaitonControlImpl on every call.
 */
package com.callero.vuforia;

import com.galtelix.roar.vuforia.AbsVuforiaApplicationControlImpl;

public class VuforiaApplicationControlInjector {

    public static AbsVuforiaApplicationControlImpl getVuforiaApplicationControl() {
        return new CloudVuforiaApplicaitonControlImpl();
    }

}
