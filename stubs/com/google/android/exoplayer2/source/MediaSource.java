// Stand-in for ExoPlayer 2.9's MediaSource. Here a media source only says what SimpleExoPlayer hands
// to android.media.MediaPlayer: the Uri to open and whether to loop it.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    Uri getUri();

    boolean isLooping();
}
