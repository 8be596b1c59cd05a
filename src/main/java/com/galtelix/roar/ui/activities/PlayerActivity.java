/*
 * Plays the video at the intent's data uri in a full-screen TextureView. A TextureViewVideoHelper
 * listens to the texture's surface events and reports back through the callback, which starts
 * playback once the player is ready. The helper is released when the activity is destroyed.
 */
package com.galtelix.roar.ui.activities;

import android.os.Bundle;
import android.view.TextureView;

import androidx.appcompat.app.AppCompatActivity;

import com.galtelix.roar.media.exoplayer.RoarExoPlayer;
import com.galtelix.roar.media.video.TextureViewVideoHelper;

/**
 * Plays the video at the intent's data uri full screen.
 */
public class PlayerActivity extends AppCompatActivity {

    private TextureViewVideoHelper mVideoHelper;

    /**
     * Only readiness causes an action; errors and reaching the end are ignored here.
     */
    private final TextureViewVideoHelper.Callback mVideoCallback = new TextureViewVideoHelper.Callback() {
        @Override
        public void readyForPlay(RoarExoPlayer player) {
            player.setPlayWhenReady(true);
        }

        @Override
        public void error(RoarExoPlayer player) {
        }

        @Override
        public void reachEnd(RoarExoPlayer player) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextureView videoView = new TextureView(this);
        setContentView(videoView);
        // The intent must carry data, because the uri is turned into a string for the helper;
        // subclasses set it through their intent factories.
        mVideoHelper = new TextureViewVideoHelper(this, getIntent().getData().toString(), mVideoCallback, false);
        // The helper receives the texture's availability callbacks, so player setup follows the
        // surface's lifecycle.
        videoView.setSurfaceTextureListener(mVideoHelper);
    }

    @Override
    protected void onDestroy() {
        // Released before super so the player lets go of its resources while the activity still
        // exists.
        mVideoHelper.release();
        super.onDestroy();
    }
}
