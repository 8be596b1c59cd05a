/*
 * Tests the GeoController that the application hands out. Subscribers are told of a connection
 * once each, even when the same one subscribes twice. The last known location is read from the
 * LocationManager: null on a fresh Robolectric device, and the device's own after one is set.
 * Callbacks posted to the main looper only run once the looper is idled.
 */
package com.galtelix.roar.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.galtelix.roar.RoarApplication;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoControllerTest {

    private final RoarApplication app = (RoarApplication) RuntimeEnvironment.getApplication();

    @Test
    public void connectsAndReportsToEachSubscriberOnce() {
        GeoController controller = app.getGeoController();
        // Slot i counts the connected() calls that subscriber i receives.
        int[] calls = new int[2];
        GeoController.GeoControllerCallback first = new Counter(calls, 0);
        controller.subscribe(first);
        // The duplicate subscription must not produce a second call, so calls[0] stays at 1.
        controller.subscribe(first);
        controller.subscribe(new Counter(calls, 1));

        controller.connect();
        // Idling runs the connection callbacks posted to the main looper; without it both counts
        // would still be 0.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
    }

    @Test
    public void givesTheDevicesLastLocationOrNone() {
        GeoController controller = app.getGeoController();
        controller.connect();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's location manager holds no location until one is set, so the controller
        // returns null.
        assertNull(controller.getLastKnownLocation());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(50.45);
        location.setLongitude(30.52);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The location is set after connect(), so this shows getLastKnownLocation reads the device
        // when it is called, not a value fixed at connect time.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        Location last = controller.getLastKnownLocation();
        assertEquals(50.45, last.getLatitude(), 1e-9);
        assertEquals(30.52, last.getLongitude(), 1e-9);
    }

    /**
     * A subscriber that only increments its own slot of the shared array.
     */
    private static class Counter implements GeoController.GeoControllerCallback {
        private final int[] mCalls;
        private final int mIndex;

        Counter(int[] calls, int index) {
            mCalls = calls;
            mIndex = index;
        }

        @Override
        public void connected(Bundle data) {
            mCalls[mIndex]++;
        }

        /**
         * Failures are ignored, so a failed connection leaves the count at 0 and the first test
         * fails.
         */
        @Override
        public void failed(@NonNull ConnectionResult connectionResult) {
        }
    }
}
