/*
 * Checks the scanner when the camera permission is denied. The no-camera fragment inside the
 * scanner fragment plays the intro video, and its allow button requests CAMERA. Granting it starts
 * MainActivity again and finishes the current one. Each run is started with the clinic poster
 * visible, so the tests can show that nothing is recognised: the scan line is hidden and no roar
 * delegate exists.
 */
package com.galtelix.roar.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galtelix.roar.R;
import com.galtelix.roar.ui.fragments.NoCameraFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Job 4: the scanner without the camera permission.
 */
@RunWith(RobolectricTestRunner.class)
public class NoCameraPermissionTest {

    private ScannerRun run;

    @Before
    public void setUp() throws Exception {
        run = ScannerRun.start(false, "clinic-poster");
    }

    @After
    public void tearDown() {
        run.finish();
    }

    private NoCameraFragment noCamera() {
        // The no-camera fragment is a child of the scanner fragment, so it is found through that
        // fragment's child manager. The cast gives null if no fragment has the tag.
        Fragment scanner = run.activity.getSupportFragmentManager().findFragmentById(R.id.scanner_fragment);
        return (NoCameraFragment) scanner.getChildFragmentManager().findFragmentByTag(NoCameraFragment.TAG);
    }

    @Test
    public void theScannerWaitsInNoPermissionModeWithTheIntroVideo() throws Exception {
        List<DataSource> opened = new ArrayList<>();
        // media opened from a file descriptor is told by its offset
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd at " + offset);
        // This replaces the provider that ScannerRun.launch installed. Each opened source is
        // recorded and reported as 600,000 ms long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(600000, 0);
        });

        assertTrue(noCamera().isResumed());
        TextureView video = noCamera().requireView().findViewById(R.id.video);
        // Robolectric makes no real surface, so the listener is called by hand with a 320 × 470
        // texture to make the fragment open its video.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        run.frames(() -> !opened.isEmpty());

        try (AssetFileDescriptor intro = run.activity.getAssets().openFd("intro_0.mp4")) {
            // The expected source goes through the same transform. So the one opened source must
            // be intro_0.mp4, read from the assets at its start offset.
            assertEquals(Collections.singletonList(DataSource.toDataSource("fd at " + intro.getStartOffset())), opened);
        }
        assertEquals(View.GONE, run.view(R.id.scan_line).getVisibility());
        // Null shows that no roar opened, even though the poster is among the visible targets.
        assertNull(run.activity.getRoarDelegate());
    }

    @Test
    public void grantingTheCameraRestartsTheScanner() throws Exception {
        noCamera().requireView().findViewById(R.id.allow_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(run.activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // The grant comes before the result is delivered, so any check the activity makes in the
        // callback sees CAMERA as granted.
        shadowOf(run.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        run.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // run.started runs frames until an activity start is recorded.
        Intent restart = run.started();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(run.activity.isFinishing());
    }
}
