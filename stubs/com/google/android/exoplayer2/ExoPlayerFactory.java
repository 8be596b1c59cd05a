// Stand-in for ExoPlayer 2.9's ExoPlayerFactory: builds the MediaPlayer-backed SimpleExoPlayer. The
// track selector is accepted for the caller's sake; MediaPlayer picks the tracks itself.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector) {
        return new SimpleExoPlayer(context);
    }
}
