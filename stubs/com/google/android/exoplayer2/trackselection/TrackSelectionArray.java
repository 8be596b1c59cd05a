// Stand-in for ExoPlayer 2.9's TrackSelectionArray: only the type named by
// Player.EventListener.onTracksChanged; the MediaPlayer-backed player reports no tracks.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
