// Stand-in for ExoPlayer 2.9's DefaultHttpDataSourceFactory: built as the app builds it, as the base
// of DefaultDataSourceFactory. android.media.MediaPlayer opens http(s) urls itself.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
    }
}
