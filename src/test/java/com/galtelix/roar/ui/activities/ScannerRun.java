package com.galtelix.roar.ui.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.galtelix.roar.TestBackend;
import com.galtelix.roar.ui.fragments.RoarViewerFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * MainActivity started as Android would, with the backend stand-in beside it and the engine
 * stand-in's camera seeing the targets it is told (the setting vuforia.visibleTargets). While a
 * test waits, the main looper runs camera frames, 34 ms each.
 */
final class ScannerRun {

    static final String TARGETS = "vuforia.visibleTargets";

    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    private ScannerRun(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** The scanner with the camera granted or not, once its AR session has started. */
    static ScannerRun start(boolean cameraGranted, String targets) throws Exception {
        return start(cameraGranted, targets, null);
    }

    /** The same, started with this intent (null: the launcher's). */
    static ScannerRun start(boolean cameraGranted, String targets, Intent intent) throws Exception {
        ScannerRun run = launch(cameraGranted, targets, intent);
        run.frames(() -> run.activity.mRenderer != null);
        return run;
    }

    /** The same, as soon as the scanner is created, before its AR session has started. */
    static ScannerRun launch(boolean cameraGranted, String targets, Intent intent) throws Exception {
        TestBackend.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        Application app = RuntimeEnvironment.getApplication();
        if (cameraGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
        System.setProperty(TARGETS, targets);
        // One display frame per wait step: the viewer's pin polling re-posts itself every frame.
        ShadowChoreographer.setPaused(true);
        return new ScannerRun(Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    /** The scanner that has recognised the clinic poster and shows its content. */
    static ScannerRun viewing() throws Exception {
        ScannerRun run = start(true, "clinic-poster");
        run.frames(() -> run.viewer() != null && run.viewer().isResumed());
        return run;
    }

    /** Runs camera frames until the condition holds, for at most ten seconds. */
    void frames(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(34));
            Thread.sleep(5);
        }
    }

    /** Draws one frame on a surface the size of the screen, as the GL thread would. */
    void drawFrame() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        activity.mRenderer.onSurfaceCreated(null, null);
        activity.mRenderer.onSurfaceChanged(null, metrics.widthPixels, metrics.heightPixels);
        activity.mRenderer.onDrawFrame(null);
    }

    RoarViewerFragment viewer() {
        return (RoarViewerFragment) activity.getSupportFragmentManager().findFragmentByTag(RoarViewerFragment.TAG);
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** The next activity the scanner started, once it has. */
    Intent started() throws InterruptedException {
        Intent[] intent = new Intent[1];
        frames(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    void finish() {
        System.clearProperty(TARGETS);
        controller.pause().stop().destroy();
    }
}
