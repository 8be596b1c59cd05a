package com.galtelix.roar.ui.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * The GL surface the AR renderer draws on, with an OpenGL ES 2.0 context.
 */
public class VuforiaApplicationGLView extends GLSurfaceView {

    public VuforiaApplicationGLView(Context context) {
        super(context);
    }

    /**
     * Chooses the surface's config before setRenderer: RGBA 8888 on a translucent surface, or
     * RGB 565, with the given depth and stencil bits.
     */
    public void init(boolean translucent, int depth, int stencil) {
        setEGLContextClientVersion(2);
        if (translucent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
            setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
        } else {
            setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
        }
    }
}
