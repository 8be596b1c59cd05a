/*
 * Screen shown when camera permission is missing. It plays an intro video from the app's assets on
 * a TextureView and offers a button that requests the camera permission, then reports the outcome
 * to the host activity through Callback. The host must implement Callback, because onAttach casts
 * the context to it. The video helper is created on the first resume, then set as the
 * TextureView's surface listener and restarted on every resume. Tapping the video replays it, and
 * the helper is released on detach.
 */
package com.galtelix.roar.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galtelix.roar.R;
import com.galtelix.roar.media.exoplayer.RoarExoPlayer;
import com.galtelix.roar.media.video.TextureViewVideoHelper;

public class NoCameraFragment extends Fragment {

    public static final String TAG = "NoCameraFragment";

    /**
     * Request code matched in onRequestPermissionsResult; results with any other code are ignored
     * here.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 2442;
    private static final String VIDEO_PATH = "asset:///intro_0.mp4";

    private TextureViewVideoHelper mMediaPlayer;
    private TextureView mTextureView;
    private Callback callback;

    /**
     * Only readiness is acted on, and playback starts as soon as the player is ready. Errors and
     * the end of the video are ignored, so nothing more happens until the video is tapped.
     */
    private final TextureViewVideoHelper.Callback mVideoCallback = new TextureViewVideoHelper.Callback() {
        @Override
        public void readyForPlay(RoarExoPlayer exoPlayer) {
            exoPlayer.setPlayWhenReady(true);
        }

        @Override
        public void error(RoarExoPlayer exoPlayer) {
        }

        @Override
        public void reachEnd(RoarExoPlayer exoPlayer) {
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.allow_btn:
                    // Uses the fragment's requestPermissions, so the result is delivered to this
                    // fragment's onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    break;

                case R.id.video:
                    if (mMediaPlayer != null) {
                        mMediaPlayer.playAgain();
                    }
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (Callback) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup fragmentNoCameraPermissionsLayout = (ViewGroup) inflater.inflate(R.layout.no_camera_permissions_layout, container, false);
        fragmentNoCameraPermissionsLayout.findViewById(R.id.allow_btn).setOnClickListener(mOnClickListener);
        mTextureView = fragmentNoCameraPermissionsLayout.findViewById(R.id.video);
        mTextureView.setOnClickListener(mOnClickListener);
        return fragmentNoCameraPermissionsLayout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty result array, which Android delivers when the request is interrupted,
            // counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onCameraPermissionsResult(true);
            } else {
                callback.onCameraPermissionsResult(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The helper is created once and reused across resumes. As the surface listener of the
        // current view's TextureView, it receives that view's surface.
        if (mMediaPlayer == null) {
            mMediaPlayer = new TextureViewVideoHelper(getContext(), VIDEO_PATH, mVideoCallback, false);
        }
        mTextureView.setSurfaceTextureListener(mMediaPlayer);
        mMediaPlayer.playAgain();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Covers the case where the fragment detaches before its first resume has created the
        // helper.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    public interface Callback {
        void onCameraPermissionsResult(boolean isGranted);
    }
}
