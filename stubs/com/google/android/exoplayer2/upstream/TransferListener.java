// Stand-in for ExoPlayer 2.9's TransferListener: the type the data source factories take
// (DefaultBandwidthMeter is one). android.media.MediaPlayer reports no transfers.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
