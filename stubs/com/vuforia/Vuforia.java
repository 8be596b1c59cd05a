// Stand-in for Vuforia's engine entry class (the AR engine is not served by any registry). Own
// code written from the app's callers, not taken from Vuforia's samples or sources. Only the
// question the renderer asks is here.
package com.vuforia;

public class Vuforia {

    /**
     * The stand-in's video background is opaque, so the GL surface needs no alpha of its own.
     */
    public static boolean requiresAlpha() {
        return false;
    }
}
