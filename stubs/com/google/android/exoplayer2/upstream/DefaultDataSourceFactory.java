// Stand-in for ExoPlayer 2.9's DefaultDataSourceFactory: built as the app builds it and handed to
// ExtractorMediaSource.Factory. android.media.MediaPlayer opens files, assets and urls itself.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, TransferListener listener,
                                    DataSource.Factory baseDataSourceFactory) {
    }
}
