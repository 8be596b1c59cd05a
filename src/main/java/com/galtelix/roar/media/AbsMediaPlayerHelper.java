/*
 * Wraps a RoarExoPlayer built by a subclass through initMediaPlayer and keeps its own MediaState
 * code in mCurrentState, which every playback call checks first. load creates the player once and
 * records whether to autostart and where to seek. The player's callbacks then move the state to
 * PLAYING, PAUSED or ERROR and notify the external listener. A ReentrantLock serialises access to
 * the player across load, unload, play, pause, seek and the position queries, though mCurrentState
 * is read outside it. A pause requested before readiness is remembered and applied at the first
 * READY event.
 */
package com.galtelix.roar.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.galtelix.roar.media.exoplayer.RoarExoPlayer;
import com.google.android.exoplayer2.Player;

import java.util.concurrent.locks.ReentrantLock;

public abstract class AbsMediaPlayerHelper implements IMediaPlayerHelper {
    private static final String LOGTAG = "AbsMediaPlayerHelper";

    /**
     * Null until load succeeds, and set back to null by unload and deinit.
     */
    private RoarExoPlayer mMediaPlayer = null;
    /**
     * Holds one of the MediaState codes and starts at NOT_READY.
     */
    private int mCurrentState = MediaState.NOT_READY;
    private MediaState.MediaStateistener mExternalListener;
    /**
     * True from a successful load until the first READY event, so readyForPlay fires once per
     * load.
     */
    private boolean mIsNewTrack;
    private boolean mShouldPlayImmediately = false;
    /**
     * CURRENT_POSITION means no seek. onPrepared uses the value and then resets it to 0.
     */
    private int mSeekPosition = CURRENT_POSITION;
    /**
     * Set by pause before readiness. It is cleared by load, unload, onError, a rejected play and
     * the READY handling.
     */
    private boolean isForcePaused;

    private int mCurrentBufferingPercentage = 0;

    /**
     * Sentinel for play meaning keep the current position.
     */
    public static final int CURRENT_POSITION = -1;

    protected abstract RoarExoPlayer initMediaPlayer(Context context, String url, boolean isNeedRepeat);

    /**
     * Guards mMediaPlayer. It is not released in finally, so every early return unlocks it by
     * hand.
     */
    private ReentrantLock mMediaPlayerLock = null;

    public AbsMediaPlayerHelper() {
        mMediaPlayerLock = new ReentrantLock();
    }

    @Override
    public void setListener(MediaState.MediaStateistener listener) {
        mExternalListener = listener;
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        String ret = "" ;
        switch (playbackState) {
            case Player.STATE_IDLE :
                ret += "idle" ;
                break ;
            case Player.STATE_BUFFERING :
                ret += "buffering";
                break ;
            case Player.STATE_READY :
                ret += "ready" ;
                // A pending pause wins: the player is parked at 1 ms and paused. The method
                // returns before the new-track branch, so readyForPlay is not called.
                if(isForcePaused) {
                    mMediaPlayer.seekTo(1);
                    mMediaPlayer.setPlayWhenReady(false);
                    mCurrentState = MediaState.PAUSED;
                    isForcePaused = false;
                    mIsNewTrack = false;
                    return;
                }
                // First READY after a load either starts playback or parks at 1 ms paused, then
                // notifies the listener once.
                if(mIsNewTrack) {
                    if(mShouldPlayImmediately) {
                        mMediaPlayer.setPlayWhenReady(true);
                        mCurrentState = MediaState.PLAYING;
                    }
                    else {
                        mMediaPlayer.seekTo(1);
                        mMediaPlayer.setPlayWhenReady(false);
                        mCurrentState = MediaState.PAUSED;
                    }
                    if(mExternalListener != null) {
                        mExternalListener.readyForPlay();
                    }
                    mIsNewTrack = false;
                }
                break ;
            case Player.STATE_ENDED :
                ret += "ended";
                // At the end of the stream it rewinds to 1 ms and pauses, so the state becomes
                // PAUSED rather than REACHED_END.
                mMediaPlayer.seekTo(1);
                mMediaPlayer.setPlayWhenReady(false);
                mCurrentState = MediaState.PAUSED;
                break ;
            default :
                ret += "unknown" ;
                break ;
        }
    }

    @Override
    public void onError(Exception error) {
        isForcePaused = false;
        Log.e(LOGTAG, "Error while opening the file. Unloading the media player (" + error.getMessage() + ")");
        // unload sets NOT_READY, so ERROR is assigned afterwards to avoid being overwritten.
        unload();
        mCurrentState = MediaState.ERROR;
        if(mExternalListener != null) {
            mExternalListener.error();
        }
    }

    @Override
    public boolean deinit() {
        unload();
        mMediaPlayer = null;
        return true;
    }

    @Override
    public boolean load(final Context context,
                        final String url,
                        final boolean startPlaying,
                        final boolean isNeedRepeat,
                        final int seekPos) {

        // A null or empty URL is rejected before the lock is taken.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        isForcePaused = false;

        mMediaPlayerLock.lock();

        // A new player is built only when none exists and the state is not READY. Otherwise the
        // existing player is kept and startPlaying is ignored, but the seek position is still
        // updated.
        if (mCurrentState != MediaState.READY && mMediaPlayer == null) {
            try {
                mMediaPlayer = initMediaPlayer(context, url, isNeedRepeat);
                // Registering this object lets the player's callbacks drive mCurrentState. Holding
                // playWhenReady false stops playback until the first READY decides.
                mMediaPlayer.addListener(this);
                mMediaPlayer.setPlayWhenReady(false);
                mShouldPlayImmediately = startPlaying;
                mIsNewTrack = true;
            }
            catch (Exception e) {
                Log.e(LOGTAG, "Error while creating the MediaPlayer: " + e.toString());
                mCurrentState = MediaState.ERROR;
                mMediaPlayerLock.unlock();
                return false;
            }
        }
        else {
            Log.d(LOGTAG, "Already loaded");
        }
        mSeekPosition = seekPos;
        mMediaPlayerLock.unlock();
        return true;
    }

    @Override
    public boolean unload() {
        mMediaPlayerLock.lock();
        isForcePaused = false;
        // The state is reset to NOT_READY after unlocking, whether or not a player existed.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mMediaPlayerLock.unlock();
        mCurrentState = MediaState.NOT_READY;
        return true;
    }

    @Override
    public int getState() {
        return mCurrentState;
    }

    @Override
    public float getLength() {
        int pos = -1;
        if (mCurrentState != MediaState.NOT_READY &&
                mCurrentState != MediaState.ERROR) {
            mMediaPlayerLock.lock();
            // Duration in milliseconds becomes whole seconds: 90500 becomes 90. The result is -1
            // when not ready or when there is no player.
            pos = mMediaPlayer != null ? (int) (mMediaPlayer.getDuration() / 1000) : -1;
            mMediaPlayerLock.unlock();
        }
        return pos;
    }

    @Override
    public boolean play(int seekPosition) {
        // Play the current stream; returns false if the player is not ready or fails
        if (mCurrentState == MediaState.NOT_READY ||
                mCurrentState == MediaState.ERROR) {
            Log.d(LOGTAG, "Cannot play this video if it is not ready");
            isForcePaused = false;
            return false;
        }

        mMediaPlayerLock.lock();
        // An explicit position is sought first. With CURRENT_POSITION, playback resumes in place
        // unless the state is REACHED_END, which rewinds to 0.
        if (seekPosition != CURRENT_POSITION) {
            try {
                mMediaPlayer.seekTo(seekPosition);
            }
            catch (Exception e) {
                mMediaPlayerLock.unlock();
                Log.e(LOGTAG, "Could not seek to position");
                return false;
            }
        }
        else {
            if (mCurrentState == MediaState.REACHED_END) {
                try {
                    mMediaPlayer.seekTo(0);
                }
                catch (Exception e) {
                    mMediaPlayerLock.unlock();
                    Log.e(LOGTAG, "Could not seek to position");
                    return false;
                }
            }
        }

        try {
            mMediaPlayer.setPlayWhenReady(true);
        }
        catch (Exception e) {
            mMediaPlayerLock.unlock();
            Log.e(LOGTAG, "Could not start playback");
            return false;
        }

        // The state is set to PLAYING as soon as playWhenReady is set, before the player reports
        // buffering or ready.
        mCurrentState = MediaState.PLAYING;
        mMediaPlayerLock.unlock();
        return true;
    }

    @Override
    public boolean pause() {
        // Pause the current stream; if not ready yet, remember to stay paused once it is
        if (mCurrentState == MediaState.NOT_READY || mCurrentState == MediaState.ERROR) {
            // Before readiness, the pause is only recorded and applied at the first READY.
            isForcePaused = true;
            return false;
        }
        // Returns true only if the player was set to play. Pausing an already paused player
        // returns false and leaves the state unchanged.
        boolean isPlaying = false;
        mMediaPlayerLock.lock();
        if (mMediaPlayer != null && mMediaPlayer.getPlayWhenReady()) {
            try {
                mMediaPlayer.setPlayWhenReady(false);
            }
            catch (Exception e) {
                mMediaPlayerLock.unlock();
                Log.e(LOGTAG, "Could not pause playback");
                return false;
            }
            mCurrentState = MediaState.PAUSED;
            isPlaying = true;
        }
        mMediaPlayerLock.unlock();
        return isPlaying;
    }

    @Override
    public boolean seekTo(final int pos) {
        // Seek to the indicated position, clamped to the stream duration
        if (mCurrentState == MediaState.NOT_READY ||
                mCurrentState == MediaState.ERROR) {
            return false;
        }
        boolean seekDone = false;
        mMediaPlayerLock.lock();
        if (mMediaPlayer != null) {
            try {
                // Negative positions become 0 and positions past the end the stream's duration.
                long seekPos = Math.min(Math.max(0, pos), mMediaPlayer.getDuration());
                mMediaPlayer.seekTo(seekPos);
            }
            catch (Exception e) {
                mMediaPlayerLock.unlock();
                Log.e(LOGTAG, "Could not seek to position");
                return false;
            }
            seekDone = true;
        }
        mMediaPlayerLock.unlock();
        return seekDone;
    }

    @Override
    public int getCurrentPosition() {
        int pos = -1;
        if (mCurrentState != MediaState.NOT_READY &&
                mCurrentState != MediaState.ERROR) {
            mMediaPlayerLock.lock();
            // -1 when not ready or when there is no player; otherwise the position in
            // milliseconds, truncated to int.
            pos = mMediaPlayer != null ? (int) mMediaPlayer.getCurrentPosition() : pos;
            mMediaPlayerLock.unlock();
        }
        return pos;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // A pending forced pause skips this preparation step and leaves the state as it is.
        if (isForcePaused) {
            return;
        }
        // READY must be set first so play passes its guard; pause then undoes autostart when it
        // was not requested.
        mCurrentState = MediaState.READY;

        play(mSeekPosition);
        if(!mShouldPlayImmediately) {
            pause();
        }
        // Resetting to 0 makes any later call to this method start from the beginning instead of
        // the load-time position.
        mSeekPosition = 0;
    }

    @Override
    public RoarExoPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public int getDuration() {
        // Always returns 0; getLength gives the duration in seconds.
        return 0;
    }
}
