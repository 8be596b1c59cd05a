/*
 * Checks that starting the scanner asks for the nearby geo notification list only when the stored
 * list is older than the update time. Each test sends RxJava's io scheduler to a single-thread
 * executor. startScanner can then wait for the scanner's start work by queueing an empty task
 * behind it, and reads the count that GeoFlow.runNetworkService gives. The flow's last location is
 * set before any scanner starts. tearDown finishes the run before resetting RxJava and stopping
 * the executor.
 */
package com.galtelix.roar.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;

import com.galtelix.roar.geo.notification.GeoNotificationReceiver;

import com.galtelix.roar.geo.GeoFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Job 1: the scanner's start asks for the notifications near the device, at most once per update time. */
@RunWith(RobolectricTestRunner.class)
public class GeoListTest {

    /**
     * Six hours is 6 × 3,600,000 = 21,600,000 ms. The list is aged by exactly this much, and the
     * next alarm is expected this far after the last update.
     */
    private static final long UPDATE_TIME = TimeUnit.HOURS.toMillis(6);

    // The scanner asks on RxJava's io scheduler: one thread here, so a test can wait for it.
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private GeoFlow flow;
    private ScannerRun run;

    @Before
    public void knownLocation() throws Exception {
        // This must be in place before the scanner starts. Otherwise its io work runs on RxJava's
        // own pool, and the empty task in startScanner no longer queues behind it.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io));
        flow = new GeoFlow(RuntimeEnvironment.getApplication());
        flow.setLastLocation(GeoFlow.NEAR_ZONES);
    }

    @After
    public void tearDown() {
        // run is only set by startScanner, so each test must call it at least once.
        run.finish();
        RxJavaPlugins.reset();
        io.shutdown();
    }

    /** Starts the scanner; gives how many lists it asked for once its start has run. */
    private int startScanner() throws Exception {
        run = ScannerRun.start(true, "");
        // The empty task completes only after every task queued before it on the one thread, so
        // get() returns once the scanner's io work has run.
        io.submit(() -> { }).get();
        return GeoFlow.runNetworkService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theStartAsksForTheListNearAndRegistersItsFencesAndAlarm() throws Exception {
        assertEquals(1, startScanner());

        // Four keys are expected: the update action and three fences.
        run.frames(() -> flow.fenceKeys().size() == 4);
        assertEquals(Arrays.asList(7, 8), flow.storedIds());
        assertEquals(3, flow.storedZones());
        assertEquals(new HashSet<>(Arrays.asList("ACTION_INIT_UPDATE_GEO_NOTIFICATION",
                "GEO_FENCE_KEY_7_71_1", "GEO_FENCE_KEY_7_72_1", "GEO_FENCE_KEY_8_81_1")), flow.fenceKeys());
        // The alarm may be up to 60,000 ms off the last update plus six hours.
        assertEquals(flow.lastUpdate() + UPDATE_TIME, flow.nextAlarm().triggerAtTime, 60000);
    }

    @Test
    public void aSecondStartWithinTheUpdateTimeAsksForNothing() throws Exception {
        startScanner();
        run.frames(() -> flow.fenceKeys().size() == 4);
        // The first activity is destroyed before a second one is built. The flow keeps its stored
        // list and last update across the two starts.
        run.finish();

        assertEquals(0, startScanner());
    }

    @Test
    public void aStartAfterTheUpdateTimeAsksAgain() throws Exception {
        startScanner();
        run.frames(() -> flow.fenceKeys().size() == 4);
        run.finish();
        // Ageing the list by the full update time puts it at the boundary, where the next start
        // must ask again.
        flow.ageList(UPDATE_TIME);
        long aged = flow.lastUpdate();

        assertEquals(1, startScanner());
        // Waits until the stored update time moves past the aged value.
        run.frames(() -> flow.lastUpdate() > aged);
    }

    @Test
    public void withoutFineLocationTheListsBroadcastWorkStillEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(1, startScanner());

        // findFirst().get() throws if no GeoNotificationReceiver is registered, so a missing
        // receiver fails the test here.
        BroadcastReceiver geoReceiver = shadowOf(app).getRegisteredReceivers().stream()
                .map(wrapper -> wrapper.broadcastReceiver)
                .filter(receiver -> receiver instanceof GeoNotificationReceiver)
                .findFirst().get();
        // wentAsync means the receiver called goAsync.
        run.frames(() -> shadowOf(geoReceiver).wentAsync());
        ShadowBroadcastPendingResult result = Shadow.extract(shadowOf(geoReceiver).getOriginalPendingResult());
        // The pending result's future completes once the receiver finishes its work. Here that
        // happens without the permission and with no fences registered.
        run.frames(() -> result.getFuture().isDone());
        assertTrue(flow.fenceKeys().isEmpty());
    }
}
