/*
 * Contract for media player helpers covering loading by URL, unloading, playback control and
 * position queries. It extends RoarExoPlayer.Listener so an implementation can register itself for
 * player errors and state changes.
 */
package com.galtelix.roar.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.galtelix.roar.media.exoplayer.RoarExoPlayer;

public interface IMediaPlayerHelper extends RoarExoPlayer.Listener {

    void setListener(MediaState.MediaStateistener listener);
    boolean load(final Context context,
                 final String url,
                 final boolean startPlaying,
                 final boolean isNeedRepeat,
                 final int seekPos);
    boolean deinit() ;
    boolean unload() ;
    int     getState() ;
    float   getLength() ;
    boolean seekTo(int pos) ;
    int     getCurrentPosition();
    /**
     * AbsMediaPlayerHelper treats CURRENT_POSITION as keeping the current position.
     */
    boolean play(int seekPosition);
    boolean pause();
    RoarExoPlayer getMediaPlayer();
    int getDuration();
    void onError(Exception e);
    void onStateChanged(boolean playWhenReady, int playbackState);
    void onPrepared(MediaPlayer mediaPlayer);
}
