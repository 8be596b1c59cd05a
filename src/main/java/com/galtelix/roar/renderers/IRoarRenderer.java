/*
 * Contract for drawing a single frame on demand.
 */
package com.galtelix.roar.renderers;

public interface IRoarRenderer {

    void renderFrame();

}
