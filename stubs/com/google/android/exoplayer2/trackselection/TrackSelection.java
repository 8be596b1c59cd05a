// Stand-in for ExoPlayer 2.9's TrackSelection: only its Factory type, which DefaultTrackSelector takes.
// android.media.MediaPlayer selects the tracks itself.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
