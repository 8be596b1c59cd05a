package com.galtelix.roar.geo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.callero.database.GeoNotificationDbContract.GeoNotificationEntry;
import com.callero.database.GeoNotificationDbContract.GeoZoneEntry;
import com.callero.services.NetworkIntentService;
import com.galtelix.roar.RoarApplication;
import com.galtelix.roar.TestBackend;
import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.FenceQueryRequest;
import com.google.android.gms.common.api.GoogleApiClient;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The device and the system around the geo flow: the place the device is at, the network service
 * run as the system runs it, the fences Play services keeps, the stored list and the posted
 * notifications.
 */
public final class GeoFlow {
    /** Within reach of notifications 7 and 8 (New York), inside none of their zones' fences. */
    public static final double[] NEAR_ZONES = {40.7200, -74.0000};
    /** Inside zone 71 of notification 7. */
    public static final double[] IN_ZONE_71 = {40.7128, -74.0060};
    /** Los Angeles, by zone 91 of notification 9. */
    public static final double[] LOS_ANGELES = {34.0522, -118.2437};

    private final Application mApp;

    public GeoFlow(Application app) throws Exception {
        mApp = app;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        TestBackend.start();
    }

    /** Gives the device this last known location, without a location update. */
    public void setLastLocation(double[] place) {
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(place));
    }

    /** The device moves there: a location update the framework hands its listeners. */
    public void moveTo(double[] place) {
        shadowOf(locationManager()).simulateLocation(location(place));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks for the list near the device as the scanner does and waits for its fences. */
    public void registerList() throws Exception {
        ((RoarApplication) mApp).getGeoController().requestGeoNotificationsList(mApp, 29);
        runNetworkService(mApp);
        TestBackend.waitFor(() -> fenceKeys().size() == 4);
    }

    /** Runs each start of the network service the app made, as the system would; gives the count. */
    public static int runNetworkService(Application app) {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && NetworkIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(NetworkIntentService.class, intent).create().startCommand(0, 1);
                count++;
            }
        }
        return count;
    }

    /** The keys of the fences registered now. */
    public Set<String> fenceKeys() {
        Set<String> keys = new HashSet<>();
        GoogleApiClient client = new GoogleApiClient.Builder(mApp).addApi(Awareness.API).build();
        Awareness.FenceApi.queryFences(client, FenceQueryRequest.all())
                .setResultCallback(result -> keys.addAll(result.getFenceStateMap().getFenceKeys()));
        shadowOf(Looper.getMainLooper()).idle();
        return keys;
    }

    /** The ids of the stored geo notifications. */
    public List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        try (Cursor cursor = mApp.getContentResolver().query(GeoNotificationEntry.CONTENT_URI,
                new String[]{GeoNotificationEntry._ID}, null, null, GeoNotificationEntry._ID)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        }
        return ids;
    }

    /** The newest stored createdAt. */
    public long lastUpdate() {
        try (Cursor cursor = mApp.getContentResolver().query(
                GeoNotificationEntry.buildGeoNotificationLastUpdateUri(), null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /** Makes the stored list older by this much, as if that time had passed since it came. */
    public void ageList(long millis) {
        ContentValues values = new ContentValues();
        values.put(GeoNotificationEntry.COLUMN_CREATED_AT, lastUpdate() - millis);
        mApp.getContentResolver().update(GeoNotificationEntry.CONTENT_URI, values, null, null);
    }

    /** The number of stored zones. */
    public int storedZones() {
        try (Cursor cursor = mApp.getContentResolver().query(GeoZoneEntry.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** The posted notification with this id, or null. */
    public Notification notification(int id) {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    public ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    private LocationManager locationManager() {
        return (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location location(double[] place) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(place[0]);
        location.setLongitude(place[1]);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
