// Stand-in for ExoPlayer 2.9's Timeline: only the type named by Player.EventListener.onTimelineChanged;
// the MediaPlayer-backed player reports no timeline.
package com.google.android.exoplayer2;

public final class Timeline {
}
