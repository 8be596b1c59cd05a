// Stand-in for ExoPlayer 2.9's ExoPlaybackException: the error SimpleExoPlayer reports through
// Player.EventListener.onPlayerError when android.media.MediaPlayer cannot open or play the media.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
