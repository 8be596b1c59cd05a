/*
 * Passes an image that has finished loading in the Universal Image Loader to a Texture by calling
 * loadTextureFromBitmap. Failures are only logged, and the start and cancel events are ignored.
 */
package com.galtelix.roar.vuforia.model.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galtelix.roar.vuforia.model.textures.Texture;

import java.lang.ref.WeakReference;

public class TextureBitmapLoaderListener implements ImageLoadingListener {

    private static final String TAG = TextureBitmapLoaderListener.class.getSimpleName();
    /**
     * Held weakly so an image load still in progress does not keep the texture alive.
     */
    private WeakReference<Texture> mTextureRef;

    public TextureBitmapLoaderListener(Texture texture) {
        mTextureRef = new WeakReference<>(texture);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        Log.e(TAG, "onLoadingFailed: " + failReason);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        Log.d(TAG, "onLoadingComplete");
        Texture texture = mTextureRef.get();
        // Nothing is loaded if the texture was already collected or the loader produced no bitmap.
        if (texture != null && loadedImage != null)
            texture.loadTextureFromBitmap(loadedImage);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
