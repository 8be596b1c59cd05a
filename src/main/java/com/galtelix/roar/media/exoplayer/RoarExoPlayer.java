/*
 * Wraps a SimpleExoPlayer that plays one file or URI. The constructor does all of the setup in
 * order: it builds the data sources, installs the shared cookie manager, creates the player with
 * its track selector, attaches the event logger and this object as listeners, sets the surface and
 * prepares the source. Nothing plays until setPlayWhenReady(true) is called. Of all the player
 * events, only state changes and errors are forwarded to the registered Listeners. The control and
 * query methods delegate directly to the player.
 */
package com.galtelix.roar.media.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <code>RoarExoPlayer</code> is a wrapper for ExoPlayer
 */

public class RoarExoPlayer implements Player.EventListener {

    /**
     * Called when playback state changed (Player.State changed)
     * Playback error (Exception occur)
     */
    public interface Listener {

        /**
         * playbackState is one of ExoPlayer's Player.STATE_* values, passed through unchanged; for
         * example, STATE_ENDED signals that the last loop has finished.
         */
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);
    }

    /**
     * A single meter is shared by all instances and feeds both data source factory layers below.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * The manager accepts cookies only from the server that set them. The constructor makes it the
     * process-wide default handler.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    private static final String USER_AGENT = "ROAR User Agent";

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private DataSource.Factory mediaDataSourceFactory;
    private final SimpleExoPlayer player;
    private MappingTrackSelector trackSelector;
    private EventLogger mLogger;
    /**
     * Copy-on-write lets listeners be added while callbacks iterate; each loop sees a snapshot of
     * the list at the time it starts.
     */
    private CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Wrapper for {@link SimpleExoPlayer}
     */
    public RoarExoPlayer(Context context, Surface surface, String filePath, boolean isNeedRepeat) {
        // Local file and content URIs are opened directly, and HTTP(S) URIs go through the inner
        // HTTP factory with USER_AGENT.
        mediaDataSourceFactory = new DefaultDataSourceFactory(context, BANDWIDTH_METER,
                new DefaultHttpDataSourceFactory(USER_AGENT, BANDWIDTH_METER));

        // CookieHandler is global to the process, so replacing it affects every HttpURLConnection
        // in the app. The check avoids reinstalling it when it is already set.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);

        mLogger = new EventLogger(trackSelector);
        player.addListener(mLogger);
        player.addListener(this);

        // A null surface, as passed by the audio helper, leaves the player with no video output.
        player.setVideoSurface(surface);

        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(Uri.parse(filePath));
        // With repeat enabled, the loop count is Integer.MAX_VALUE, so playback effectively never
        // ends; otherwise the source plays once and then reaches STATE_ENDED.
        LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource, isNeedRepeat ? Integer.MAX_VALUE : 1);
        // Preparing only starts loading and buffering; playback starts when play-when-ready is
        // true.
        player.prepare(loopingSource);
    }

    /**
     * Add the listener to {@link RoarExoPlayer}
     */
    public void addListener(Listener listener) {
        // Duplicates are not filtered, so a listener added twice receives every callback twice.
        mListeners.add(listener);
    }

    /**
     * Set if playback will resume as soon as enough data is buffered
     *
     * @param playWhenReady flag
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long ms) {
        // Seeks within the current window, with the position given in milliseconds.
        player.seekTo(ms);
    }

    public void release() {
        // Once released, the underlying player must not be used again; this wrapper still keeps
        // its reference.
        player.release();
    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, int playbackState) {
        // ExoPlayer invokes this on the thread that created the player, so listeners run on that
        // thread too.
        for (Listener l : mListeners) {
            l.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        for (Listener l : mListeners) {
            l.onError(error);
        }
    }

    /**
     * Set the audio file's volume
     */
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    /**
     * The remaining EventListener callbacks are required by the interface but deliberately not
     * forwarded.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Get the current playback position
     */
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Get the duration of the media (in milliseconds)
     */
    public long getDuration() {
        // This can be C.TIME_UNSET until the duration is known.
        return player.getDuration();
    }

    /**
     * Get the value of ready to play flag
     */
    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

}
