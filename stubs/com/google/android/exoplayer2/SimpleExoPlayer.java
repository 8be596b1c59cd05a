// Stand-in for ExoPlayer 2.9's SimpleExoPlayer, which no registry here serves at the API the app calls.
// Playback is handed to android.media.MediaPlayer: prepare(MediaSource) opens the source's Uri (an
// http(s) url or a file path, or "asset:///name" read from the app's assets) and prepares it
// asynchronously; playWhenReady starts and pauses it once it is ready; a LoopingMediaSource that repeats
// without end makes it loop. State changes (STATE_BUFFERING on prepare, STATE_READY, STATE_ENDED at the
// end of a single pass, STATE_IDLE on an error), errors and processed seeks are reported to the
// listeners on the main looper, after the call that caused them returns.
package com.google.android.exoplayer2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    /**
     * What getDuration() returns while the duration is not known (ExoPlayer's C.TIME_UNSET).
     */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    private static final String ASSET_SCHEME = "asset";

    private final Context mContext;
    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> mListeners = new CopyOnWriteArrayList<>();
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    /**
     * A seek asked for while the media is still being prepared; applied once it is ready.
     */
    private long mPendingSeekMs = -1;

    SimpleExoPlayer(Context context) {
        mContext = context.getApplicationContext();
        mMediaPlayer.setOnPreparedListener(mp -> {
            if (mPendingSeekMs >= 0) {
                mp.seekTo((int) mPendingSeekMs);
                mPendingSeekMs = -1;
            }
            if (mPlayWhenReady) {
                mp.start();
            }
            setState(STATE_READY);
        });
        mMediaPlayer.setOnCompletionListener(mp -> setState(STATE_ENDED));
        mMediaPlayer.setOnSeekCompleteListener(mp -> mHandler.post(() -> {
            for (EventListener listener : mListeners) {
                listener.onSeekProcessed();
            }
        }));
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(new IOException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
    }

    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    public void setVideoSurface(Surface surface) {
        mMediaPlayer.setSurface(surface);
    }

    public void prepare(MediaSource mediaSource) {
        try {
            mMediaPlayer.setLooping(mediaSource.isLooping());
            Uri uri = mediaSource.getUri();
            if (ASSET_SCHEME.equals(uri.getScheme())) {
                try (AssetFileDescriptor fd = mContext.getAssets().openFd(uri.getPath().substring(1))) {
                    mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            } else {
                mMediaPlayer.setDataSource(mContext, uri);
            }
            mMediaPlayer.prepareAsync();
            setState(STATE_BUFFERING);
        } catch (IOException e) {
            fail(e);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        mPlayWhenReady = playWhenReady;
        if (mState == STATE_READY) {
            if (playWhenReady) {
                mMediaPlayer.start();
            } else if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    /**
     * Seeking at the end of a single pass makes the media ready again, and it plays on if
     * playWhenReady is set.
     */
    public void seekTo(long positionMs) {
        if (mState == STATE_READY) {
            mMediaPlayer.seekTo((int) positionMs);
        } else if (mState == STATE_ENDED) {
            // Paused first: started from its completed state, MediaPlayer would begin at 0.
            mMediaPlayer.pause();
            mMediaPlayer.seekTo((int) positionMs);
            if (mPlayWhenReady) {
                mMediaPlayer.start();
            }
            setState(STATE_READY);
        } else {
            mPendingSeekMs = positionMs;
        }
    }

    public void setVolume(float volume) {
        mMediaPlayer.setVolume(volume, volume);
    }

    public long getCurrentPosition() {
        if (mState == STATE_READY || mState == STATE_ENDED) {
            return mMediaPlayer.getCurrentPosition();
        }
        return Math.max(mPendingSeekMs, 0);
    }

    public long getDuration() {
        if (mState == STATE_READY || mState == STATE_ENDED) {
            return mMediaPlayer.getDuration();
        }
        return TIME_UNSET;
    }

    /**
     * Nothing is reported after release, not even what was already on its way to the listeners.
     */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mMediaPlayer.release();
        mState = STATE_IDLE;
    }

    private void setState(int state) {
        mState = state;
        notifyState();
    }

    private void notifyState() {
        final boolean playWhenReady = mPlayWhenReady;
        final int state = mState;
        mHandler.post(() -> {
            for (EventListener listener : mListeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }

    private void fail(Exception cause) {
        setState(STATE_IDLE);
        final ExoPlaybackException error = new ExoPlaybackException(cause);
        mHandler.post(() -> {
            for (EventListener listener : mListeners) {
                listener.onPlayerError(error);
            }
        });
    }
}
