// Stand-in for ExoPlayer 2.9's MappingTrackSelector: the selector type the app keeps and hands to
// ExoPlayerFactory and its EventLogger. android.media.MediaPlayer selects the tracks itself.
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector {
}
