// Stand-in for ExoPlayer 2.9's DefaultTrackSelector: built from a TrackSelection.Factory as the app
// does; android.media.MediaPlayer selects the tracks itself, so it holds nothing.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends MappingTrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
