// Stand-in for Vuforia's VideoMode (the AR engine is not served by any registry). Own code written
// from the app's callers, not taken from Vuforia's samples or sources: the camera frame's size in
// pixels and its frame rate, as CameraDevice reports them.
package com.vuforia;

public class VideoMode {

    private final int mWidth;
    private final int mHeight;
    private final float mFramerate;

    VideoMode(int width, int height, float framerate) {
        mWidth = width;
        mHeight = height;
        mFramerate = framerate;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public float getFramerate() {
        return mFramerate;
    }
}
