// Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter: handed to the data source factories as their
// TransferListener. android.media.MediaPlayer adapts to bandwidth itself, so nothing is measured.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements TransferListener {
}
