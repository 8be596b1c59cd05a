package com.galtelix.roar.media.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.galtelix.roar.media.AbsMediaPlayerHelper;
import com.galtelix.roar.media.MediaState;
import com.galtelix.roar.media.exoplayer.RoarExoPlayer;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Video media player helper class
 */

public class VideoPlayerHelper extends AbsMediaPlayerHelper {

    private static final String LOGTAG = "VideoPlayerHelper";
    private SurfaceTexture mSurfaceTexture = null;
    /**
     * The value updateVideoData returns as the texture to sample from.
     */
    private int mTextureID = 0;
    /**
     * Guards mSurfaceTexture across load, updateVideoData, setupSurfaceTexture,
     * getSurfaceTextureTransformMatrix and deinit.
     */
    private ReentrantLock mSurfaceTextureLock = null;

    public VideoPlayerHelper() {
        mSurfaceTextureLock = new ReentrantLock();
    }

    @Override
    protected RoarExoPlayer initMediaPlayer(Context context, String filePath, boolean isNeedRepeat) {
        // Requires setupSurfaceTexture to have run first, since load refuses while mSurfaceTexture
        // is null.
        return new RoarExoPlayer(context, new Surface(mSurfaceTexture), filePath, isNeedRepeat);
    }

    @Override
    public boolean load(Context context, String filePath, boolean startPlaying, boolean isNeedRepeat, int startPosition) {
        boolean result;

        // Without the texture-backed surface the player has nowhere to render frames, so loading
        // is refused.
        if(mSurfaceTexture == null) {
            Log.d(LOGTAG, "Can't load file to ON_TEXTURE because the Surface AbsTexture is not ready");
            return false;
        }

        // Holding the lock keeps the surface texture from being replaced or cleared while the base
        // load runs.
        mSurfaceTextureLock.lock();
        result = super.load(context, filePath, startPlaying, isNeedRepeat, startPosition);
        mSurfaceTextureLock.unlock();

        return result;
    }

    @Override
    public boolean unload() {
        mTextureID = -1;
        return super.unload();
    }

    /**
     * Refreshes the SurfaceTexture video texture while playing and returns its texture ID,
     * or -1 when there is no SurfaceTexture
     */
    @SuppressLint("NewApi")
    public int updateVideoData() {

        // -1 tells the renderer there is no texture to draw.
        int result = -1;

        mSurfaceTextureLock.lock();
        if(mSurfaceTexture != null) {

            // ---- only pull a new frame while the video plays
            if (getState() == MediaState.PLAYING) {
                // updateTexImage latches the newest frame. It must run on the thread whose GL
                // context owns the texture.
                mSurfaceTexture.updateTexImage();
            }

            result = mTextureID;
        }
        mSurfaceTextureLock.unlock();

        return result;
    }

    /**
     * Setup a SurfaceTexture for this video player with the given OpenGL texture ID
     */
    public void setupSurfaceTexture(int textureID) {
        // The same texture ID reuses the existing SurfaceTexture; another one replaces it.
        if(textureID != mTextureID) {
            mSurfaceTextureLock.lock();
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
            mSurfaceTexture = new SurfaceTexture(textureID);
            mTextureID = textureID;
            mSurfaceTextureLock.unlock();
        }
    }

    /**
     * Get the latest video transform matrix (update only after updateVideoData() is called)
     */
    public void getSurfaceTextureTransformMatrix(float[] matrix) {
        // The matrix is left unchanged when there is no surface texture.
        mSurfaceTextureLock.lock();
        if(mSurfaceTexture != null)
            mSurfaceTexture.getTransformMatrix(matrix);
        mSurfaceTextureLock.unlock();
    }

    @Override
    public boolean deinit() {
        mSurfaceTextureLock.lock();
        // Releasing under the lock keeps updateVideoData from using the texture while it is being
        // dropped.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        mSurfaceTexture = null;
        mSurfaceTextureLock.unlock();
        super.deinit();
        return true;
    }

}
