// Stand-in for ExoPlayer 2.9's PlaybackParameters: only the type named by
// Player.EventListener.onPlaybackParametersChanged; the MediaPlayer-backed player never changes them.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
