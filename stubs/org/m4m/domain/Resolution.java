// Stand-in for Media for Mobile's (org.m4m) Resolution: a width and a height in pixels.
package org.m4m.domain;

public final class Resolution {

    private final int mWidth;
    private final int mHeight;

    public Resolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int width() {
        return mWidth;
    }

    public int height() {
        return mHeight;
    }
}
