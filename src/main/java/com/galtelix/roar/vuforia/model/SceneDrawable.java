/*
 * Defines what a renderer can ask of an augmented-reality scene: take the camera position,
 * projection and model-view matrices and a shader helper, update and draw its objects, switch
 * fullscreen and camera mirroring, and release resources. It also brings in Z ordering, rotation,
 * scaling and semi-transparency through its parent interfaces.
 */
package com.galtelix.roar.vuforia.model;

import com.galtelix.roar.model.Rotateable;
import com.galtelix.roar.model.Scaleable;
import com.galtelix.roar.renderers.ShadersHelper;

public interface SceneDrawable extends Orderable, Rotateable, Scaleable, Alphable {

    void clean();

    void drawSceneObjects(float[] projectionMatrix);

    void prepareForDrawingObjects();

    void setCameraPositionVector(float[] cameraFromVector);

    float[] getCameraPositionVector();

    void swapCamera(boolean isSwap);

    void setShadersHelper(ShadersHelper shadersHelper);

    void setProjectionMatrix(float[] projectionMatrixData);

    void setModelViewMatrix(float[] modelViewData);

    void updateSceneObjects(float surfaceWidth, float surfaceHeight);

    SceneTransformation transformations();

    void setFullScreen(boolean isFullScreen);

    boolean isNeedBlurScreen();
}
