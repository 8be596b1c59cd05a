// Stand-in for ExoPlayer 2.9's LoopingMediaSource: repeats a media source. android.media.MediaPlayer
// can only play once or loop without end, so a loop count of Integer.MAX_VALUE loops and any other
// count plays a single pass (the app asks for 1 or Integer.MAX_VALUE).
package com.google.android.exoplayer2.source;

import android.net.Uri;

public final class LoopingMediaSource implements MediaSource {

    private final MediaSource mChildSource;
    private final int mLoopCount;

    public LoopingMediaSource(MediaSource childSource, int loopCount) {
        mChildSource = childSource;
        mLoopCount = loopCount;
    }

    @Override
    public Uri getUri() {
        return mChildSource.getUri();
    }

    @Override
    public boolean isLooping() {
        return mLoopCount == Integer.MAX_VALUE;
    }
}
