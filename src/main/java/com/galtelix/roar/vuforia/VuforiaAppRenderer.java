package com.galtelix.roar.vuforia;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.galtelix.roar.renderers.ShadersHelper;
import com.vuforia.CameraDevice;
import com.vuforia.Renderer;
import com.vuforia.State;
import com.vuforia.VideoBackgroundConfig;
import com.vuforia.VideoMode;

/**
 * The frame's engine side for a GL renderer: it begins the frame and hands its state and the
 * camera's projection to the control's renderFrame, draws the video background, and fits the
 * background to the screen. The control ends the frame itself (Renderer.end).
 */
public class VuforiaAppRenderer {

    /**
     * The camera's vertical field of view, in degrees over the video background's height.
     */
    private static final float FIELD_OF_VIEW_Y = 45f;

    private final VuforiaAppRendererControl mRenderingInterface;
    private final float mNearPlane;
    private final float mFarPlane;
    private final float[] mProjectionMatrix = new float[16];
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * The app draws one mono view, deviceMode 0 without stereo, the only mode there is here.
     */
    public VuforiaAppRenderer(VuforiaAppRendererControl renderingInterface, int deviceMode,
                              boolean stereo, float nearPlane, float farPlane) {
        mRenderingInterface = renderingInterface;
        mNearPlane = nearPlane;
        mFarPlane = farPlane;
    }

    public void onSurfaceCreated(ShadersHelper shadersHelper) {
        // The background is drawn by clearing, so there is no GL object to make for it.
    }

    /**
     * Refits the background to the surface when the renderer is active (setActive does it
     * otherwise) and answers the camera's video mode.
     */
    public VideoMode onConfigurationChanged(Context context, boolean isActive) {
        if (isActive) {
            configureVideoBackground();
        }
        return CameraDevice.getInstance().getVideoMode();
    }

    public void render() {
        State state = Renderer.getInstance().begin();
        mRenderingInterface.renderFrame(state, mProjectionMatrix);
    }

    /**
     * Valid once the background is configured; the same array every time.
     */
    public float[] getProjectionMatrix() {
        return mProjectionMatrix;
    }

    /**
     * Draws the background and leaves the viewport on it, for the scene drawn over it. There is no
     * camera image to blur, so blur changes nothing.
     */
    public void renderVideoBackground(State state, boolean blur) {
        VideoBackgroundConfig config = Renderer.getInstance().getVideoBackgroundConfig();
        GLES20.glViewport((mScreenWidth - config.getWidth()) / 2, (mScreenHeight - config.getHeight()) / 2,
                config.getWidth(), config.getHeight());
        Renderer.getInstance().drawVideoBackground();
    }

    /**
     * Scales the camera frame to cover the screen (the session's size), centred, and sets the
     * projection for that area. A portrait screen shows the landscape frame turned.
     */
    public void configureVideoBackground() {
        VuforiaApplicationSession session = VuforiaApplicationSession.getSessionInstance();
        mScreenWidth = session.getScreenWidth();
        mScreenHeight = session.getScreenHeight();
        VideoMode videoMode = CameraDevice.getInstance().getVideoMode();
        boolean portrait = mScreenHeight > mScreenWidth;
        float videoWidth = portrait ? videoMode.getHeight() : videoMode.getWidth();
        float videoHeight = portrait ? videoMode.getWidth() : videoMode.getHeight();
        float scale = Math.max(mScreenWidth / videoWidth, mScreenHeight / videoHeight);

        VideoBackgroundConfig config = Renderer.getInstance().getVideoBackgroundConfig();
        config.setSize(Math.round(videoWidth * scale), Math.round(videoHeight * scale));
        Renderer.getInstance().setVideoBackgroundConfig(config);

        // Poses are in camera coordinates (x right, y down, z forward); GL looks down -z with y up,
        // so y and z are flipped before the perspective.
        Matrix.perspectiveM(mProjectionMatrix, 0, FIELD_OF_VIEW_Y, videoWidth / videoHeight,
                mNearPlane, mFarPlane);
        Matrix.scaleM(mProjectionMatrix, 0, 1f, -1f, -1f);
    }
}
