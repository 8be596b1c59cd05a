/*
 * Robolectric shadows that give MediaCodec a working input surface. createInputSurface returns a
 * Surface remembered against its codec. An EGL window surface created on that Surface is then
 * linked to the same codec. Each eglSwapBuffers on a linked surface queues one 4-byte input buffer
 * holding that codec's running frame count. signalEndOfInputStream queues an empty buffer flagged
 * as end of stream. The three static identity maps carry this chain from codec to Surface to EGL
 * surface and are shared by every codec.
 */
package com.galtelix.roar.media;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The device part Robolectric's MediaCodec lacks: an encoder's input surface. Each frame swapped on
 * an EGL window surface made on it reaches the encoder as one input buffer holding the frame's
 * number (1, 2, ...); the end of input becomes the end-of-stream buffer.
 */
public final class EncoderInputSurface {

    /**
     * Microseconds, so dequeueInputBuffer waits up to one second for a free input buffer.
     */
    private static final long TIMEOUT_US = 1000000;
    // By identity: Robolectric's EGL surfaces all carry one handle, and so are equal.
    private static final Map<Surface, MediaCodec> sInputSurfaces = Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * Links each EGL window surface to the codec whose input Surface it was created on.
     */
    private static final Map<EGLSurface, MediaCodec> sWindowSurfaces = Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * Frames swapped so far for each codec; a codec has no entry until its first swap.
     */
    private static final Map<MediaCodec, Integer> sFrames = Collections.synchronizedMap(new IdentityHashMap<>());

    private static void queue(MediaCodec codec, ByteBuffer frame, int flags) {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        // The size is read before put(), because put() moves the frame's position to its limit and
        // leaves remaining() at 0.
        int size = frame.remaining();
        codec.getInputBuffer(index).put(frame);
        // The presentation time is in microseconds, taken from nanoTime() divided by 1000.
        codec.queueInputBuffer(index, 0, size, System.nanoTime() / 1000, flags);
    }

    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @RealObject
        private MediaCodec mCodec;

        @Implementation
        protected Surface createInputSurface() {
            // The SurfaceTexture only gives the Surface something to wrap; the Surface serves as
            // the key that links a later EGL window surface back to this codec.
            Surface surface = new Surface(new SurfaceTexture(0));
            sInputSurfaces.put(surface, mCodec);
            return surface;
        }

        @Implementation
        protected void signalEndOfInputStream() {
            // An empty buffer of size 0 carries only the end-of-stream flag.
            queue(mCodec, ByteBuffer.allocate(0), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Implements(EGL14.class)
    public static class Egl extends ShadowEGL14 {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
                                                           int[] attributes, int offset) {
            // The base shadow creates the surface, and a link is added only when the window is a
            // Surface handed out by createInputSurface.
            EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
            MediaCodec codec = sInputSurfaces.get(window);
            if (codec != null) {
                sWindowSurfaces.put(surface, codec);
            }
            return surface;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            MediaCodec codec = sWindowSurfaces.get(surface);
            if (codec != null) {
                // merge stores 1 on the first swap and adds 1 on each later one, giving 1, 2, 3
                // for successive frames.
                int frame = sFrames.merge(codec, 1, Integer::sum);
                // putInt with an index leaves the position at 0, so remaining() is 4 and the whole
                // frame number reaches the codec.
                queue(codec, ByteBuffer.allocate(4).putInt(0, frame), 0);
            }
            // Swaps report success for every surface, linked or not.
            return true;
        }
    }

    private EncoderInputSurface() {
    }
}
