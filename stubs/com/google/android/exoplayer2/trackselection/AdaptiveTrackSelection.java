// Stand-in for ExoPlayer 2.9's AdaptiveTrackSelection: only its Factory, which the app hands to
// DefaultTrackSelector. android.media.MediaPlayer selects the tracks itself.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
    }
}
