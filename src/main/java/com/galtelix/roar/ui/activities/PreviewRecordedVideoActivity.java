/*
 * Reuses PlayerActivity's playback for a recorded video and adds a window title. The uri and the
 * title both travel in the launching intent.
 */
package com.galtelix.roar.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Plays a video the scanner has just recorded, under the given title.
 */
public class PreviewRecordedVideoActivity extends PlayerActivity {

    private static final String EXTRA_TITLE = "extra.title";

    /**
     * The uri goes in as intent data because that is where PlayerActivity reads the source.
     */
    public static Intent getIntent(Context context, Uri videoUri, String title) {
        return new Intent(context, PreviewRecordedVideoActivity.class)
                .setData(videoUri)
                .putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super, so playback setup is already under way when the title is set.
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
    }
}
