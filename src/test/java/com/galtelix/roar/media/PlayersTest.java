/*
 * Exercises the audio and video helpers on Robolectric's MediaPlayer. Before each test, both URLs
 * are registered as 10-second media that take 300 ms to prepare. The tests then move the main
 * looper's clock to drive preparation and playback. They cover autoplay and pause, waiting for
 * play without autoplay, looping against a single pass, seeking, the texture id used for sampling,
 * and a TextureViewVideoHelper replacing its player when a new surface arrives.
 */
package com.galtelix.roar.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.galtelix.roar.media.audio.AudioPlayerHelper;
import com.galtelix.roar.media.exoplayer.RoarExoPlayer;
import com.galtelix.roar.media.video.TextureViewVideoHelper;
import com.galtelix.roar.media.video.VideoPlayerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    /**
     * Both URLs only key the media info that ShadowMediaPlayer answers with, as registered in
     * registerMedia.
     */
    private static final String VIDEO_URL = "https://cdn.theroar.io/media/clip.mp4";
    private static final String AUDIO_URL = "https://cdn.theroar.io/media/track.mp3";
    private static final int DURATION_MS = 10000;
    private static final int PREPARATION_MS = 300;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts readyForPlay calls; JUnit makes a fresh instance for each test, so every test starts
     * at 0.
     */
    private int readyCalls;
    private final MediaState.MediaStateistener listener = new MediaState.MediaStateistener() {
        @Override
        public void error() {
        }

        @Override
        public void readyForPlay() {
            readyCalls++;
        }
    };

    @Before
    public void registerMedia() {
        for (String url : new String[]{VIDEO_URL, AUDIO_URL}) {
            // The helpers must set the same data source, or the registered duration and
            // preparation time would not apply.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                    new ShadowMediaPlayer.MediaInfo(DURATION_MS, PREPARATION_MS));
        }
    }

    @Test
    public void videoWithAutoplayPlaysOnceReadyAndPausesOnRequest() {
        VideoPlayerHelper video = new VideoPlayerHelper();
        video.setListener(listener);
        video.setupSurfaceTexture(1);
        // Loaded with autoplay and without repeat, so the player should start by itself once
        // prepared.
        assertTrue(video.load(context, VIDEO_URL, true, false, 0));
        // The state stays NOT_READY until the 300 ms of preparation have passed on the looper
        // clock.
        assertEquals(MediaState.NOT_READY, video.getState());

        // Advancing exactly the preparation time completes preparation, makes one ready call, and
        // starts playback.
        advance(PREPARATION_MS);
        assertEquals(1, readyCalls);
        assertEquals(MediaState.PLAYING, video.getState());
        // While the player is playing, one second of clock moves the position by 1000 ms.
        assertAdvancesBy(1000, video);

        assertTrue(video.pause());
        assertEquals(MediaState.PAUSED, video.getState());
        // Once paused, another second of clock leaves the position unchanged.
        assertAdvancesBy(0, video);
    }

    @Test
    public void audioWithoutAutoplayIsReadyButWaitsForPlay() {
        AudioPlayerHelper audio = new AudioPlayerHelper();
        audio.setListener(listener);
        assertTrue(audio.load(context, AUDIO_URL, false, false, 0));

        advance(PREPARATION_MS);
        assertEquals(1, readyCalls);
        // Without autoplay, preparation ends in PAUSED and the position does not move.
        assertEquals(MediaState.PAUSED, audio.getState());
        assertAdvancesBy(0, audio);

        // CURRENT_POSITION resumes from where the player stands.
        assertTrue(audio.play(AbsMediaPlayerHelper.CURRENT_POSITION));
        assertEquals(MediaState.PLAYING, audio.getState());
        assertAdvancesBy(1000, audio);
    }

    @Test
    public void autorepeatLoopsWhileASinglePassRewindsAndPausesAtTheEnd() {
        AudioPlayerHelper looping = new AudioPlayerHelper();
        AudioPlayerHelper once = new AudioPlayerHelper();
        looping.load(context, AUDIO_URL, true, true, 0);
        once.load(context, AUDIO_URL, true, false, 0);
        advance(PREPARATION_MS);

        // After 12000 ms of clock, the looping player has wrapped the 10000 ms track once and
        // stands at 2000; the single pass has been paused at position 1 and stays there.
        advance(DURATION_MS + 2000);
        assertEquals(MediaState.PLAYING, looping.getState());
        assertEquals(2000, looping.getCurrentPosition());
        assertEquals(MediaState.PAUSED, once.getState());
        assertEquals(1, once.getCurrentPosition());
        assertAdvancesBy(0, once);
    }

    @Test
    public void aVideoIsSampledFromATextureIdAbove127() {
        VideoPlayerHelper video = new VideoPlayerHelper();
        video.setupSurfaceTexture(200);

        // 200 is above 127, as the test requires, and updateVideoData must return that same
        // texture id.
        assertEquals(200, video.updateVideoData());
    }

    @Test
    public void seekingMovesToTheAskedPositionWithinTheTrack() {
        AudioPlayerHelper audio = new AudioPlayerHelper();
        audio.load(context, AUDIO_URL, false, false, 0);
        advance(PREPARATION_MS);

        assertTrue(audio.seekTo(4000));
        // advance(0) runs the seek completion posted on the looper without moving the clock.
        advance(0);
        assertEquals(4000, audio.getCurrentPosition());
    }

    @Test
    public void aNewSurfaceForATextureViewReleasesThePreviousPlayer() {
        List<RoarExoPlayer> players = new ArrayList<>();
        TextureViewVideoHelper helper = new TextureViewVideoHelper(context, VIDEO_URL, new TextureViewVideoHelper.Callback() {
            @Override
            public void error(RoarExoPlayer player) {
            }

            @Override
            public void readyForPlay(RoarExoPlayer player) {
                // Each prepared player is started and recorded in order of readiness, so index 0
                // is the first surface's player.
                player.setPlayWhenReady(true);
                players.add(player);
            }

            @Override
            public void reachEnd(RoarExoPlayer player) {
            }
        }, false);
        helper.onSurfaceTextureAvailable(new SurfaceTexture(1), 640, 360);
        advance(PREPARATION_MS);
        // The second surface arrives after the first player is ready, but before any clock passes
        // while it plays. The first player is released at position 0, while the second prepares in
        // 300 ms and then plays 1000 ms.
        helper.onSurfaceTextureAvailable(new SurfaceTexture(2), 640, 360);
        advance(PREPARATION_MS + 1000);

        assertEquals(0, players.get(0).getCurrentPosition());
        assertEquals(1000, players.get(1).getCurrentPosition());
    }

    private static void advance(long ms) {
        // idleFor moves the main looper's clock forward and runs every task that falls due, which
        // is how the shadow player prepares, plays and seeks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Asserts that the position moves by exactly ms over one second of clock: 1000 while playing,
     * 0 while paused.
     */
    private static void assertAdvancesBy(int ms, IMediaPlayerHelper helper) {
        int before = helper.getCurrentPosition();
        advance(1000);
        assertEquals(before + ms, helper.getCurrentPosition());
    }
}
