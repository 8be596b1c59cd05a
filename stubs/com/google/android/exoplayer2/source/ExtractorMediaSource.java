// Stand-in for ExoPlayer 2.9's ExtractorMediaSource: a single pass of the media at a Uri. The
// MediaPlayer-backed SimpleExoPlayer opens the Uri itself, so the data source factory is not used.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }

    private final Uri mUri;

    private ExtractorMediaSource(Uri uri) {
        mUri = uri;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public boolean isLooping() {
        return false;
    }
}
