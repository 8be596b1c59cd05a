/*
 * Turns an RGBA pixel buffer read from GL into a bitmap on a worker thread. It flips the bitmap
 * vertically because GL rows start at the bottom, and passes a mutable copy to the callback if the
 * callback is still reachable.
 */
package com.galtelix.roar.renderers;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.IntBuffer;

public class BitmapSnapshotTask implements Runnable {

    private final WeakReference<SnapshotCallback> mCallbackWeakRef;
    private final int mW, mH, mSw, mSh;
    private IntBuffer mBuffer;

    BitmapSnapshotTask(SnapshotCallback snapshotCallback, int w, int h, int sw, int sh, IntBuffer buffer) {
        mBuffer = buffer;
        mW = w;
        mH = h;
        mSw = sw;
        mSh = sh;
        mCallbackWeakRef = new WeakReference<>(snapshotCallback);
    }

    @Override
    public void run() {
        // ARGB_8888 stores bytes in RGBA order, matching glReadPixels output, so the copy needs no
        // conversion.
        Bitmap bitmap = Bitmap.createBitmap(mW, mH, Bitmap.Config.ARGB_8888);
        ((Buffer) mBuffer).rewind();
        bitmap.copyPixelsFromBuffer(mBuffer);
        ((Buffer) mBuffer).clear();
        // Flip vertically, GL pixels start at the bottom row
        Matrix matrix = new Matrix();
        matrix.setScale(1f, -1f);
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, mW, mH, matrix, true);
        bitmap.recycle();
        // The callback gets a mutable copy; both intermediate bitmaps are recycled.
        Bitmap fixed = bitmap2.copy(Bitmap.Config.ARGB_8888, true);
        bitmap2.recycle();
        SnapshotCallback snapshotCallback = mCallbackWeakRef.get();
        if (snapshotCallback != null) {
            snapshotCallback.snapshotReady(fixed);
        }
    }

    public interface SnapshotCallback {
        void snapshotReady(Bitmap result);
    }
}
