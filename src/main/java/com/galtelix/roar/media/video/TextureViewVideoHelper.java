package com.galtelix.roar.media.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.Player;
import com.galtelix.roar.media.exoplayer.RoarExoPlayer;

/**
 * Helper for {@link TextureView} video player
 */

public class TextureViewVideoHelper implements TextureView.SurfaceTextureListener {

    public interface Callback {

        void error(RoarExoPlayer player);

        void readyForPlay(RoarExoPlayer player);

        void reachEnd(RoarExoPlayer player);
    }

    private String mVideoFileName;
    private Callback mCallback;
    private RoarExoPlayer mPlayer;
    private Context mContext;
    private boolean mIsNeedRepeat;

    public TextureViewVideoHelper(Context context, String fileName, Callback callback, boolean isNeedRepeat) {
        mCallback = callback;
        mVideoFileName = fileName;
        mIsNeedRepeat = isNeedRepeat;
        mContext = context;
    }

    /**
     * Only STATE_ENDED and errors reach the callback. Other state changes are dropped.
     */
    private RoarExoPlayer.Listener mListener = new RoarExoPlayer.Listener() {
        @Override
        public void onStateChanged(boolean playWhenReady, int state) {
            if(state == Player.STATE_ENDED) {
                if(mCallback != null) {
                    mCallback.reachEnd(mPlayer);
                }
            }
        }

        @Override
        public void onError(Exception e) {
            if (mCallback != null) {
                mCallback.error(mPlayer);
            }
        }
    };

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The player only exists after the surface becomes available, so playAgain and release do
        // nothing before this. Each new surface releases the previous player and creates a new one.
        release();
        mPlayer = new RoarExoPlayer(mContext, new Surface(surface), mVideoFileName, mIsNeedRepeat);
        mPlayer.addListener(mListener);

        if (mCallback != null) {
            // Ready means created and prepared, not playing. The callback starts playback with
            // setPlayWhenReady(true).
            mCallback.readyForPlay(mPlayer);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player goes with its surface; returning true lets the view release the SurfaceTexture.
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Use to play the video again if we set {@link TextureViewVideoHelper#mIsNeedRepeat} false
     */
    public void playAgain() {
        if (mPlayer != null) {
            // Seeking to 0 after STATE_ENDED restarts a single-pass video.
            mPlayer.seekTo(0);
            mPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Release current player
     */
    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

}
