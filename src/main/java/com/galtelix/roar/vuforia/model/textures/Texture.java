/*
 * Holds one image as tightly packed RGBA bytes in a direct buffer, with a thread-shared state flag
 * and a one-slot id array. Every loading path (asset file, stream, drawable, bitmap) ends in
 * loadTextureFromIntBuffer, which converts ARGB ints to RGBA bytes, stores rows in reverse order
 * and only then marks the texture downloaded. Callers may also set the state directly, for example
 * markForDelete. isFake stays true until some load has filled the buffer.
 */
package com.galtelix.roar.vuforia.model.textures;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base class for any texture
 */

public class Texture {
    @Retention(RetentionPolicy.SOURCE)
    public @interface TextureState{}
    public static final int STATE_DOWNLOADED        = 0;
    public static final int STATE_INITIATED         = 1;
    public static final int STATE_UNKNOWN           = 2;
    public static final int STATE_NOT_DOWNLOADED    = -1;
    public static final int STATE_DELETE            = 3;
    private static final String TAG = Texture.class.getSimpleName();

    /**
     * One-element array whose value this class never sets beyond the zero default.
     */
    protected int[] mTextureID = new int[1];

    /**
     * Atomic so the state can be read and written from different threads without locking; starts
     * as not downloaded.
     */
    private AtomicInteger mStatus = new AtomicInteger(STATE_NOT_DOWNLOADED);

    public int getState(){return mStatus.get();}

    public void setState(@TextureState int state) {this.mStatus.set(state);}

    public void markForDelete(){setState(STATE_DELETE);}

    private int mWidth;
    private int mHeight;
    private int mChannels;
    private ByteBuffer mData;

    public void loadTextureFromApk(String fileName, AssetManager assets) {
        // The stream is closed either way; on an IOException the failure is only logged and the
        // state is left unchanged.
        try (InputStream inputStream = assets.open(fileName, AssetManager.ACCESS_BUFFER)) {
            loadTextureFromInputStream(inputStream);
        } catch (IOException e) {
            Log.e(TAG, "Failed to log texture '" + fileName + "' from APK");
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Data that does not decode as an image leaves the state unchanged.
     */
    public void loadTextureFromInputStream(InputStream inputStream) {
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        if (bitmap != null) loadTextureFromBitmap(bitmap);
    }

    public void loadTextureFromDrawable(Drawable drawable) {
        // Drawables that report no intrinsic size (-1) make createBitmap throw.
        Bitmap b = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        drawable.draw(c);
        loadTextureFromBitmap(b);
    }

    public void loadTextureFromBitmap(Bitmap b) {
        int[] data = new int[b.getWidth() * b.getHeight()];
        // Stride equals width, so pixels land row-major with no padding.
        b.getPixels(data, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        loadTextureFromIntBuffer(data, b.getWidth(), b.getHeight());
    }

    public void loadTextureFromIntBuffer(int[] data, int width, int height) {
        int numPixels = width * height;
        byte[] dataBytes = new byte[numPixels * 4];

        // ARGB ints -> RGBA bytes
        for (int p = 0; p < numPixels; ++p) {
            int colour = data[p];
            // Example: colour 0x80FF4020 gives bytes FF, 40, 20, 80, so alpha moves from the first
            // byte to the last.
            dataBytes[p * 4] = (byte) (colour >>> 16);
            dataBytes[p * 4 + 1] = (byte) (colour >>> 8);
            dataBytes[p * 4 + 2] = (byte) colour;
            dataBytes[p * 4 + 3] = (byte) (colour >>> 24);
        }

        mWidth = width;
        mHeight = height;
        mChannels = 4;
        mData  = ByteBuffer.allocateDirect(dataBytes.length)
                .order(ByteOrder.nativeOrder());
        // rows are copied bottom-up (vertical flip)
        int rowSize = mWidth * mChannels;
        // Example with width 1 and height 2: rowSize is 4, r=0 copies from offset 4 (the last
        // row), r=1 from offset 0.
        for (int r = 0; r < mHeight; r++)
            mData.put(dataBytes, rowSize * (mHeight - 1 - r), rowSize);
        // Resets the position to 0 so readers see the pixels from the start rather than an empty
        // remainder.
        mData.rewind();
        // Set last, so a reader that sees this state finds the buffer and sizes already filled.
        mStatus.set(Texture.STATE_DOWNLOADED);
    }

    public int[] getTextureIDs() {
        return mTextureID;
    }

    public int getHeight() {
        return mHeight;
    }
    public int getWidth() {
        return mWidth;
    }

    public ByteBuffer getData() {return mData;}

    public boolean isFake(){
        return mData == null;
    }

    @Override
    public String toString() {
        return "AbsTexture{" +
                "mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mChannels=" + mChannels +
                ", mData=" + mData +
                ", mTextureID=" + Arrays.toString(mTextureID) +
                ", mStatus=" + mStatus +
                '}';
    }
}
