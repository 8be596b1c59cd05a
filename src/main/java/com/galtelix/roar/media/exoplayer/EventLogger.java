/*
 * Writes the player's callbacks to logcat under one tag. It covers state changes, loading, repeat
 * and shuffle modes, and timeline and position changes with their raw reason codes. Errors are
 * logged with their stack trace. It keeps no state and calls nothing on the player, so attaching
 * or removing it leaves playback unchanged.
 */
package com.galtelix.roar.media.exoplayer;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Logs every player event. RoarExoPlayer adds it to its player beside itself.
 */
public class EventLogger implements Player.EventListener {

    /**
     * One tag for every line, so filtering logcat on it shows the whole event sequence in order.
     */
    private static final String TAG = "EventLogger";

    /**
     * The selector is the player's; nothing is read from it, since the events carry what is logged.
     */
    public EventLogger(MappingTrackSelector trackSelector) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // reason is logged as the raw int the player passes, not as a name.
        Log.d(TAG, "timelineChanged [" + reason + "]");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.d(TAG, "tracksChanged");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playWhenReady shows whether playback runs once the state reaches READY; the state itself
        // is logged by name.
        Log.d(TAG, "state [" + playWhenReady + ", " + stateName(playbackState) + "]");
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.d(TAG, "repeatMode [" + repeatMode + "]");
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.d(TAG, "shuffleModeEnabled [" + shuffleModeEnabled + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Logged at error level with the exception attached, so the stack trace appears in logcat.
        Log.e(TAG, "playerFailed", error);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.d(TAG, "positionDiscontinuity [" + reason + "]");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d(TAG, "playbackParameters");
    }

    @Override
    public void onSeekProcessed() {
        Log.d(TAG, "seekProcessed");
    }

    /**
     * Maps the four Player.STATE_ constants to names. For example, Player.STATE_READY gives
     * "READY", and any other value gives "?" rather than failing.
     */
    private static String stateName(int state) {
        switch (state) {
            case Player.STATE_IDLE:
                return "IDLE";
            case Player.STATE_BUFFERING:
                return "BUFFERING";
            case Player.STATE_READY:
                return "READY";
            case Player.STATE_ENDED:
                return "ENDED";
            default:
                return "?";
        }
    }
}
