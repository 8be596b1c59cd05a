// Stand-in for Vuforia's Renderer (the AR engine is not served by any registry). Own code written
// from the app's callers, not taken from Vuforia's samples or sources. begin gives the state of
// the frame to draw; there is no camera image, so drawing the video background clears the colour
// and depth buffers with the clear colour. It keeps the video background configuration.
package com.vuforia;

import android.opengl.GLES20;

public class Renderer {

    private static final Renderer INSTANCE = new Renderer();

    private volatile VideoBackgroundConfig mVideoBackgroundConfig = new VideoBackgroundConfig();

    public static Renderer getInstance() {
        return INSTANCE;
    }

    public State begin() {
        return new State();
    }

    public void end() {
        // nothing is held for a frame
    }

    public void drawVideoBackground() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public VideoBackgroundConfig getVideoBackgroundConfig() {
        return mVideoBackgroundConfig;
    }

    public void setVideoBackgroundConfig(VideoBackgroundConfig config) {
        mVideoBackgroundConfig = config;
    }
}
