/*
 * Sends network actions through NetworkIntentService against the test backend and checks the
 * broadcast that each action produces. Each test registers the shared receiver for the action's
 * broadcast name, which is the package name and the action constant joined by a dot. `run` then
 * starts the action, runs the service and waits until the receiver has caught an intent. The
 * recognition tests listen through LocalBroadcastManager, while the geo tests register the
 * receiver on the application, so the two action kinds reach it by different routes. The geo tests
 * also read the content provider back to check what the service stored.
 */
package com.galtelix.roar.network.api.roar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.callero.database.GeoNotificationDbContract.GeoNotificationEntry;
import com.callero.database.GeoNotificationDbContract.GeoZoneEntry;
import com.callero.services.NetworkIntentService;
import com.galtelix.roar.TestBackend;
import com.galtelix.roar.geo.GeoFlow;
import com.galtelix.roar.model.roar.ApiEntity;
import com.galtelix.roar.model.roar.GeoNotificationResponse;
import com.galtelix.roar.network.action.AbsNetworkAction;
import com.galtelix.roar.network.model.Error;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import backend.RoarBackend;

@RunWith(RobolectricTestRunner.class)
public class NetworkIntentServiceActionsTest {

    /**
     * Robolectric's application, used for starting the service, registering receivers and querying
     * content.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver in arrival order. `run` returns only the first element, so the test
     * that expects two broadcasts waits on the size of this list instead.
     */
    private final List<Intent> results = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            results.add(intent);
        }
    };

    /** Starts the action as the app does and runs the service the way the system would. */
    private Intent run(AbsNetworkAction action) throws Exception {
        // The final argument is false here, while the foreground test passes true and feeds the
        // queued starts to a service it builds itself.
        NetworkIntentService.startAction(app, action, false);
        GeoFlow.runNetworkService(app);
        // The broadcast arrives asynchronously, so reading index 0 below is valid only after this
        // wait.
        TestBackend.waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void increasingRecognitionsRaisesTheCounterAndReportsIt() throws Exception {
        RoarBackend backend = TestBackend.start();
        // Reading a baseline first makes the check relative: if the counter is 4 here, the test
        // expects 5 afterwards.
        int before = backend.getRecognitions("offers-flyer");
        // The filter's action must match the name the service broadcasts under, so it repeats the
        // same package-plus-constant form.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(
                app.getPackageName() + "." + IncreaseImageRecognitionsAction.ACTION_INCREASE_IMAGE_RECOGNITIONS));
        IncreaseImageRecognitionsAction action = new IncreaseImageRecognitionsAction();
        action.setMarkerId("offers-flyer");

        Intent result = run(action);

        // 0 is only the fallback for an absent extra.
        assertEquals(NetworkIntentService.RESULT_CODE_SUCCESS, result.getIntExtra(NetworkIntentService.EXTRA_ACTION_RESULT_CODE, 0));
        assertTrue(((ApiEntity) result.getParcelableExtra(NetworkIntentService.EXTRA_ACTION_RESULT)).isSuccess());
        assertEquals(before + 1, backend.getRecognitions("offers-flyer"));
    }

    @Test
    public void unreachableBackendDeliversTheError() throws Exception {
        // Starting and then stopping the backend sends the action while no backend is running.
        TestBackend.start();
        TestBackend.stop();
        try {
            LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(
                    app.getPackageName() + "." + IncreaseImageRecognitionsAction.ACTION_INCREASE_IMAGE_RECOGNITIONS));
            IncreaseImageRecognitionsAction action = new IncreaseImageRecognitionsAction();
            action.setMarkerId("offers-flyer");

            Intent result = run(action);

            assertEquals(NetworkIntentService.RESULT_CODE_FAIL, result.getIntExtra(NetworkIntentService.EXTRA_ACTION_RESULT_CODE, 0));
            // On failure the same result extra carries an Error parcel instead of an ApiEntity.
            assertTrue(result.getParcelableExtra(NetworkIntentService.EXTRA_ACTION_RESULT) instanceof Error);
        } finally {
            // Restarts the backend even if an assertion fails, so later tests in the run find it
            // up.
            TestBackend.start();
        }
    }

    @Test
    public void geoListNearThePointIsStoredWithZonesAndBroadcast() throws Exception {
        TestBackend.start();
        // Unlike the recognition broadcast, this one is received through a registration on the
        // application itself.
        app.registerReceiver(receiver, new IntentFilter(
                app.getPackageName() + "." + GetListOfGeoNotificationsAction.ACTION_ROAR_GET_LIST_OF_GEO_NOTIFICATIONS));
        GetListOfGeoNotificationsAction action = new GetListOfGeoNotificationsAction();
        action.setLat(40.7130);
        action.setLng(-74.0065);
        // The point and application id select the notifications. The counts below, 2 notifications
        // and 3 zones, are what the backend returns for them.
        action.setApplicationId(29);

        Intent result = run(action);

        GeoNotificationResponse list = result.getParcelableExtra(NetworkIntentService.EXTRA_ACTION_RESULT);
        assertEquals(2, list.size());
        // Each row is a zone joined to its notification: column 0 is the notification's row id and
        // column 1 the zone radius. Rows are ordered by zone id, so the first and last rows are
        // the lowest and highest zone ids.
        try (Cursor c = app.getContentResolver().query(GeoZoneEntry.buildFullContentGeozoneUri(),
                new String[]{GeoNotificationEntry.TABLE_NAME + "." + GeoNotificationEntry._ID, GeoZoneEntry.COLUMN_RADIUS},
                null, null, GeoZoneEntry.TABLE_NAME + "." + GeoZoneEntry._ID)) {
            assertEquals(3, c.getCount());
            c.moveToFirst();
            // The lowest zone belongs to notification 7 and has radius 150, and the highest
            // belongs to notification 8.
            assertEquals(7, c.getInt(0));
            assertEquals(150, c.getInt(1));
            c.moveToLast();
            assertEquals(8, c.getInt(0));
        }
    }

    @Test
    public void theServiceStaysForegroundWhileABackgroundActionIsQueued() throws Exception {
        TestBackend.start();
        app.registerReceiver(receiver, new IntentFilter(
                app.getPackageName() + "." + GetListOfGeoNotificationsAction.ACTION_ROAR_GET_LIST_OF_GEO_NOTIFICATIONS));
        // The service is built and created directly rather than through `run`, so the test can
        // hand it the queued start intents and inspect its shadow.
        ServiceController<NetworkIntentService> service = Robolectric.buildService(NetworkIntentService.class).create();
        List<Boolean> foregroundStopped = new ArrayList<>();
        // With no handler, the store's changes reach this observer on the service's worker thread,
        // while an action is being stored.
        app.getContentResolver().registerContentObserver(GeoZoneEntry.buildFullContentGeozoneUri(), true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // Records at each stored change whether the service had already left the
                        // foreground. A single true fails the test.
                        foregroundStopped.add(shadowOf(service.get()).isForegroundStopped());
                    }
                });
        for (int i = 0; i < 2; i++) {
            GetListOfGeoNotificationsAction action = new GetListOfGeoNotificationsAction();
            action.setLat(40.7130);
            action.setLng(-74.0065);
            action.setApplicationId(29);
            // Both starts pass true and are only queued here. Nothing runs until the start
            // commands below.
            NetworkIntentService.startAction(app, action, true);
        }
        // The two start commands take the queued intents in order, with start ids 1 and 2, so both
        // actions are pending on the service at once.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

        // After both broadcasts arrive, every store change observed while they ran must have
        // happened with the foreground still held.
        TestBackend.waitFor(() -> results.size() == 2);
        assertFalse(foregroundStopped.contains(true));
    }
}
