package com.galtelix.roar.vuforia;

import com.vuforia.State;

/**
 * Draws one frame for VuforiaAppRenderer: the frame's state and the camera's projection.
 */
public interface VuforiaAppRendererControl {

    void renderFrame(State state, float[] projectionMatrix);
}
