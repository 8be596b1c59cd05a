package com.galtelix.roar.vuforia.model.objects;

import com.galtelix.roar.vuforia.model.Scene;
import com.vuforia.Matrix44F;

/**
 * A scene object a tap can hit. Scene asks each one, most recently added first.
 */
public interface ClickableObject {

    /**
     * True if the touch at (x, y), in surface pixels with y pointing down, falls on the object as
     * it is drawn under the scene's model-view and the projection whose inverse is given.
     */
    boolean checkIsClicked(Scene scene, Matrix44F modelView, Matrix44F inverseProjection,
                           int x, int y, float surfaceWidth, float surfaceHeight);
}
