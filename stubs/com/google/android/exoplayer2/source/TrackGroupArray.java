// Stand-in for ExoPlayer 2.9's TrackGroupArray: only the type named by
// Player.EventListener.onTracksChanged; the MediaPlayer-backed player reports no tracks.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
