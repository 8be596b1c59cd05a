/*
 * Plays sound only: it gives the base helper an ExoPlayer wrapper built with a null video surface,
 * and passes volume changes straight through to that player.
 */
package com.galtelix.roar.media.audio;

import android.content.Context;

import com.galtelix.roar.media.AbsMediaPlayerHelper;
import com.galtelix.roar.media.exoplayer.RoarExoPlayer;

/**
 * Audio media player helper
 */

public class AudioPlayerHelper extends AbsMediaPlayerHelper {

    @Override
    protected RoarExoPlayer initMediaPlayer(Context context, String filePath, boolean isNeedRepeat) {
        return new RoarExoPlayer(context, null, filePath, isNeedRepeat);
    }

    public void setVolume(float volume) {
        getMediaPlayer().setVolume(volume);
    }

}
