// Stand-in for Vuforia's VideoBackgroundConfig (the AR engine is not served by any registry). Own
// code written from the app's callers, not taken from Vuforia's samples or sources: the size the
// camera image is drawn at on the screen, centred, and its reflection (1 mirrors it, for the
// front camera; the stand-in's plain background looks the same either way).
package com.vuforia;

public class VideoBackgroundConfig {

    private int mWidth;
    private int mHeight;
    private int mReflection;

    VideoBackgroundConfig() {
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setReflection(int reflection) {
        mReflection = reflection;
    }
}
