/*
 * Runs the AR session through ArSessionHost, with the engine steered by the system properties
 * named in the class comment. Those properties are shared by the whole JVM, so they are cleared
 * before and after each test, and tearDown also stops the session. The tests follow a session from
 * init, through a failing tracker load and recognition once trackers run. They then cover a cloud
 * error code reaching showErrorMessage, pinning and unpinning a user target, and a refused build
 * when no scan is running.
 */
package com.galtelix.roar.vuforia;

import static com.galtelix.roar.vuforia.ArSessionHost.runFrames;
import static com.galtelix.roar.vuforia.ArSessionHost.trackedNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The engine's settings: vuforia.visibleTargets (the cloud target ids in front of the camera),
 * vuforia.cloudStatus (a cloud error status), vuforia.frameQuality (the user-defined target
 * scanner's frame quality).
 */
@RunWith(RobolectricTestRunner.class)
public class VuforiaSessionTest {

    private ArSessionHost host;

    @Before
    public void setUp() {
        clearSettings();
        // The host wraps a bare Activity built through setup, which gives the session a resumed
        // activity.
        host = new ArSessionHost(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() throws VuforiaApplicationException {
        host.session.stopAR();
        clearSettings();
    }

    @Test
    public void initLoadsTheTrackersAndReportsSuccessOnTheMainThread() throws Exception {
        host.start();

        // The three init steps must come in this order, and all on the main thread.
        assertEquals(Arrays.asList("initApplicationAR", "initLayout", "initCamera"), host.steps);
        assertFalse(host.offMainThread);
        assertTrue(host.session.isARRunning());
        runFrames(2);
        // No target is visible, so frames after init must count empty results.
        assertTrue(host.emptyResults > 0);
    }

    @Test
    public void aFailingTrackerInitIsReportedThroughOnInitARDone() throws Exception {
        // The cloud status is set before start, so the tracker load fails during init and only the
        // error callback runs.
        System.setProperty("vuforia.cloudStatus", "-3");

        host.start();

        assertEquals(Collections.singletonList("showInitializationErrorMessage"), host.steps);
        assertEquals("Failed to load the trackers' data", host.initError);
        assertFalse(host.offMainThread);
        assertFalse(host.session.isARRunning());
    }

    @Test
    public void aTargetInViewIsRecognisedOnceTrackersRunAndItsLeavingReported() throws Exception {
        System.setProperty("vuforia.visibleTargets", "clinic-poster");
        host.start();
        runFrames(2);
        // Two frames pass with the target visible but the trackers not started, and nothing may be
        // recognised yet.
        assertTrue(host.recognitions.isEmpty());

        host.startTracking();
        runFrames(3);
        assertFalse(host.recognitions.isEmpty());
        assertEquals(Collections.singleton("clinic-poster"), new HashSet<>(host.recognitions));

        int recognitions = host.recognitions.size();
        int empty = host.emptyResults;
        // With no visible targets, the recognition count must stay where it was while the empty
        // count grows.
        System.setProperty("vuforia.visibleTargets", "");
        runFrames(2);
        assertEquals(recognitions, host.recognitions.size());
        assertTrue(host.emptyResults > empty);
    }

    @Test
    public void aCloudErrorCodeReachesShowErrorMessage() throws Exception {
        host.start();
        host.startTracking();
        // Set after the trackers start, the status must reach showErrorMessage within one frame,
        // as its first code.
        System.setProperty("vuforia.cloudStatus", "-3");
        runFrames(1);

        assertEquals(Integer.valueOf(-3), host.errorCodes.get(0));
    }

    @Test
    public void pinningTracksABuiltUserTargetAndUnpinningReturnsToCloudTracking() throws Exception {
        System.setProperty("vuforia.visibleTargets", "clinic-poster");
        host.start();
        host.startTracking();
        runFrames(2);
        assertEquals("clinic-poster", last(host));

        host.pinRoar();
        // Without the frameQuality setting the scanner reports 1; once the setting is made, the
        // next read reports the new value, so the quality is read live.
        assertEquals(1, host.getMarkerQuality());
        System.setProperty("vuforia.frameQuality", "2");
        assertEquals(2, host.getMarkerQuality());

        host.addTarget();
        host.recognitions.clear();
        // Recognitions were cleared before these frames, so the check sees only reports made after
        // the user target was built. The last state must track exactly one target, whose name
        // starts with the user-target prefix.
        runFrames(3);
        assertFalse(host.recognitions.isEmpty());
        assertEquals(1, host.lastRecognitionState.getNumTrackableResults());
        assertTrue(trackedNames(host.lastRecognitionState).get(0).startsWith("UserTarget-"));

        host.unpinRoar();
        host.recognitions.clear();
        runFrames(3);
        // After unpinning, cloud tracking resumes and the last state tracks only the poster again.
        assertEquals("clinic-poster", last(host));
        assertEquals(Collections.singletonList("clinic-poster"), trackedNames(host.lastRecognitionState));
    }

    @Test
    public void withoutAScanTheUserTargetScannerIsNotRunningAndABuildIsRefused() throws Exception {
        host.start();

        assertFalse(host.control.isUserDefinedTargetsRunning());
        // The build runs on its own daemon thread behind a ten-second get. A build that never
        // returns then fails the test by timeout instead of hanging it, and the stuck thread does
        // not keep the JVM alive.
        FutureTask<Boolean> build = new FutureTask<>(() -> host.control.addUserDefinitionTarget(host.renderer));
        Thread builder = new Thread(build);
        builder.setDaemon(true);
        builder.start();
        assertFalse(build.get(10, TimeUnit.SECONDS));
    }

    private static String last(ArSessionHost host) {
        // Throws IndexOutOfBoundsException when nothing has been recognised, which fails the
        // calling test.
        return host.recognitions.get(host.recognitions.size() - 1);
    }

    private static void clearSettings() {
        System.clearProperty("vuforia.visibleTargets");
        System.clearProperty("vuforia.cloudStatus");
        System.clearProperty("vuforia.frameQuality");
    }
}
