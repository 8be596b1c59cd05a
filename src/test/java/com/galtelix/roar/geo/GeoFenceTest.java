/*
 * Drives the geo-notification flow through GeoFlow against TestBackend. Before each test the list
 * near New York is requested and registered, which leaves four fences. Location updates or the
 * update alarm then act on those fences. The tests check that notification 7 is shown with its
 * title, text and large icon on entering zone 71 and cancelled on leaving it. Leaving the list's
 * area, or firing the update alarm, runs the network service and replaces the stored list with
 * notification 9. A place with no zones keeps only the exit fence.
 */
package com.galtelix.roar.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;

import com.galtelix.roar.TestBackend;
import com.galtelix.roar.geo.action.InitUpdateNotificationAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Job 2: the registered fences show and cancel notifications, and ask for a new list. */
@RunWith(RobolectricTestRunner.class)
public class GeoFenceTest {

    private GeoFlow flow;

    @Before
    public void listNearTheZones() throws Exception {
        flow = new GeoFlow(RuntimeEnvironment.getApplication());
        // The list request searches around the last location; NEAR_ZONES lies outside every zone
        // fence, so no notification is shown when a test starts.
        flow.setLastLocation(GeoFlow.NEAR_ZONES);
        flow.registerList();
    }

    @Test
    public void enteringAZoneShowsItsNotificationWithTitleTextAndMarker() throws Exception {
        // The fence reacts asynchronously, so waitFor keeps idling the main looper for up to ten
        // seconds until notification 7 appears.
        flow.moveTo(GeoFlow.IN_ZONE_71);

        TestBackend.waitFor(() -> flow.notification(7) != null);
        Notification notification = flow.notification(7);
        assertEquals("Roar clinic", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Scan our poster in the lobby", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.getLargeIcon());
    }

    @Test
    public void leavingTheZoneCancelsItsNotification() throws Exception {
        flow.moveTo(GeoFlow.IN_ZONE_71);
        TestBackend.waitFor(() -> flow.notification(7) != null);

        flow.moveTo(GeoFlow.NEAR_ZONES);

        // Moving back out of zone 71 must remove notification 7, not merely leave it stale.
        TestBackend.waitFor(() -> flow.notification(7) == null);
    }

    @Test
    public void leavingTheListsAreaAsksForANewList() throws Exception {
        flow.moveTo(GeoFlow.LOS_ANGELES);

        // The exit makes the app start the network service; runNetworkService runs each queued
        // start and returns how many it ran, so the loop waits until at least one has run.
        TestBackend.waitFor(() -> GeoFlow.runNetworkService(RuntimeEnvironment.getApplication()) > 0);
        TestBackend.waitFor(() -> flow.storedIds().equals(Collections.singletonList(9)));
    }

    @Test
    public void theUpdateAlarmAsksForANewList() throws Exception {
        // This sets the location without a location update, so only the alarm can start the new
        // request, and that request uses Los Angeles.
        flow.setLastLocation(GeoFlow.LOS_ANGELES);

        // Sending the PendingIntent of the next scheduled alarm fires it as the system would.
        flow.nextAlarm().operation.send();

        TestBackend.waitFor(() -> GeoFlow.runNetworkService(RuntimeEnvironment.getApplication()) > 0);
        TestBackend.waitFor(() -> flow.storedIds().equals(Collections.singletonList(9)));
    }

    @Test
    public void aListWithNoZonesKeepsTheExitFence() throws Exception {
        // London, where the backend's data has no zones.
        flow.setLastLocation(new double[]{51.5074, -0.1278});

        flow.nextAlarm().operation.send();

        TestBackend.waitFor(() -> GeoFlow.runNetworkService(RuntimeEnvironment.getApplication()) > 0);
        // After an empty list, only the key of the exit fence is left registered.
        TestBackend.waitFor(() -> flow.fenceKeys().equals(
                Collections.singleton(InitUpdateNotificationAction.ACTION_INIT_UPDATE_GEO_NOTIFICATION)));
    }
}
