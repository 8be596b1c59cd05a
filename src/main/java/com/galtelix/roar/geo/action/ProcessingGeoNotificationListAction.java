/*
 * Takes the broadcast carrying a finished geo-notification download, turns it into Awareness
 * fences, and schedules the next periodic update. After checking the result code and the parcelled
 * GeoNotificationResponse, it connects an Awareness client. Once connected with fine location
 * permission, it queries every registered fence, removes all of them, and calls initNewGeoFetching
 * to register the new set. That set is an exit fence around the response position, which
 * re-triggers InitUpdateNotificationAction, plus one fence per geo zone that broadcasts
 * ShowGeoNotificationAction. The worker thread waits on a latch for this chain, then disconnects.
 */
package com.galtelix.roar.geo.action;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.DetectedActivityFence;
import com.google.android.gms.awareness.fence.FenceQueryRequest;
import com.google.android.gms.awareness.fence.FenceQueryResult;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceStateMap;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.awareness.fence.LocationFence;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.galtelix.roar.geo.GeoController;
import com.galtelix.roar.geo.notification.GeoNotificationReceiver;
import com.galtelix.roar.model.roar.GeoNotificationItem;
import com.galtelix.roar.model.roar.GeoNotificationResponse;
import com.galtelix.roar.model.roar.GeoZoneData;
import com.galtelix.roar.utils.FirebaseManager;
import com.callero.services.NetworkIntentService;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class ProcessingGeoNotificationListAction extends AbsAction {

    private final static String TAG = "PGNLA";

    /**
     * Format for per-zone fence keys: notification id, zone id, then 1 or 0 for the active flag;
     * for example, item 12, zone 3, active gives GEO_FENCE_KEY_12_3_1.
     */
    private final String GEO_FENCE_KEY = "GEO_FENCE_KEY_%d_%d_%d";

    private GoogleApiClient mApiClient;
    /**
     * One-count latch released on connection failure, on missing permission, on a failed query, or
     * after the new fences are sent.
     */
    private CountDownLatch mMainCountDownLatch;

    {
        mMainCountDownLatch = new CountDownLatch(1);
    }

    public ProcessingGeoNotificationListAction(@NonNull Context context, @NonNull Intent intent) {
        super(context, intent);
    }

    @Override
    protected void doAction() {
        // A missing extra counts as failure, so no fences are touched and no alarm is set.
        int resultCode = getIntent().getIntExtra(NetworkIntentService.EXTRA_ACTION_RESULT_CODE, NetworkIntentService.RESULT_CODE_FAIL);
        if (resultCode == NetworkIntentService.RESULT_CODE_FAIL) {
            return;
        }

        final GeoNotificationResponse response = getIntent().getParcelableExtra("EXTRA_ACTION_RESULT");

        if (response == null) {
            return;
        }

        final Context context = getContext();
        final FirebaseManager firebaseManager = new FirebaseManager(context);

        // Only the Awareness API is added, because this client only queries and replaces fences.
        mApiClient = new GoogleApiClient.Builder(context)
                .addApi(Awareness.API)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Log.d(TAG, "onConnectionFailed: " + connectionResult);
                        mMainCountDownLatch.countDown();
                    }
                })
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        Log.d(TAG, "onConnected: " + bundle);
                        // Without fine location permission the old fences stay in place and the
                        // latch is released at once.
                        if (!(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                            mMainCountDownLatch.countDown();
                            return;
                        }

                        // Collects a removal for every fence key the query returns.
                        final FenceUpdateRequest.Builder builder = new FenceUpdateRequest.Builder();

                        Awareness.FenceApi.queryFences(
                                mApiClient, FenceQueryRequest.all())
                                .setResultCallback(new ResultCallback<FenceQueryResult>() {
                                    @Override
                                    public void onResult(@NonNull FenceQueryResult queryResult) {
                                        Log.d(TAG, "onResult fence: " + queryResult);
                                        // After a failed query, neither removals nor new fences
                                        // are sent.
                                        if (!queryResult.getStatus().isSuccess()) {
                                            Log.e(TAG, "Could not query any fence");
                                            mMainCountDownLatch.countDown();
                                            return;
                                        } else {
                                            FenceStateMap map = queryResult.getFenceStateMap();
                                            for (String fenceKey : map.getFenceKeys()) {
                                                FenceState state = map.getFenceState(fenceKey);

                                                String stateFenceKey = state.getFenceKey();
                                                Log.d(TAG, "remove fence: " + stateFenceKey);

                                                builder.removeFence(stateFenceKey);
                                            }

                                            FenceUpdateRequest fenceUpdateRequest = builder.build();

                                            // Removals go in this request and additions in a
                                            // second one sent by initNewGeoFetching, both on this
                                            // connected client.
                                            Awareness.FenceApi.updateFences(mApiClient, fenceUpdateRequest);

                                            initNewGeoFetching(getContext(), firebaseManager, response);

                                            // Released once both update calls are issued; their
                                            // results are not awaited before disconnect.
                                            mMainCountDownLatch.countDown();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                }).build();

        // connect is asynchronous, so the alarm below is scheduled whether or not the connection
        // later succeeds.
        mApiClient.connect();

        AlarmManager alarmManger = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        // Example: a value of 24 hours puts the trigger 86,400,000 ms after now.
        long nextUpdateInHours = firebaseManager.getRemoteConfig().getLong(GeoController.GEO_NOTIFICATION_UPDATE_TIME_IN_HOURS);
        long timeToTriggerInMilliseconds =
                // 3 600 000
                System.currentTimeMillis() + nextUpdateInHours * 60 * 60 * 1000;

        // Request code 6 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every run, so
        // each new alarm replaces the previous one. The intent carries false, so
        // InitUpdateNotificationAction fetches without checking a fence state.
        PendingIntent notificationUpdateIntent = PendingIntent.getBroadcast(
                getContext(), 6,
                InitUpdateNotificationAction.getIntent(getContext(), false),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // On API 23 and up the alarm also fires while the device is idle in Doze; RTC_WAKEUP wakes
        // the device at the wall-clock time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManger.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeToTriggerInMilliseconds, notificationUpdateIntent);
        } else {
            alarmManger.setExact(AlarmManager.RTC_WAKEUP, timeToTriggerInMilliseconds, notificationUpdateIntent);
        }

        // Blocks until the connection chain releases the latch; an interrupt is only logged, and
        // the client is disconnected anyway.
        try {
            mMainCountDownLatch.await();
        } catch (InterruptedException e) {
            Log.d(TAG, null, e);
        }
        mApiClient.disconnect();
    }


    /**
     * Builds one request holding the exit fence and one fence per geo zone, and sends it on
     * mApiClient, which has to be connected.
     */
    private void initNewGeoFetching(Context context, FirebaseManager firebaseManager, GeoNotificationResponse response) {
        Log.d(TAG, "initNewGeoFetching: " + response);
        final FenceUpdateRequest.Builder builder = new FenceUpdateRequest.Builder();

        // The radius comes in miles and is converted to meters at 1609 per mile; for example, 5
        // miles gives 8045 m.
        AwarenessFence exitingLocationFence = LocationFence.exiting(
                response.getLat(), response.getLng(),
                firebaseManager.getRemoteConfig().getLong(GeoController.GEO_NOTIFICATION_UPDATE_RADIUS_IN_MILES) * 1609
        );

        // Fires InitUpdateNotificationAction with true, so a TRUE exit state triggers a forced
        // download and removes this fence by its key.
        PendingIntent exitingLocationPendingIntent = PendingIntent.getBroadcast(
                getContext(),
                1609,
                InitUpdateNotificationAction.getIntent(getContext(), true),
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addFence(InitUpdateNotificationAction.ACTION_INIT_UPDATE_GEO_NOTIFICATION,
                exitingLocationFence,
                exitingLocationPendingIntent);

        // Items whose zone list is null get no fence.
        for (GeoNotificationItem data : response) {
            List<GeoZoneData> geoZones = data.getGeoZones();

            if (geoZones == null) {
                continue;
            }

            data.setGeoZones(null);

            for (GeoZoneData geo : geoZones) {

                // Each zone's broadcast carries the item's id, title, message, icon and marker URL
                // plus that zone's coordinates, and is addressed to GeoNotificationReceiver under
                // the ShowGeoNotificationAction action name.
                Intent intentAction = new Intent(getActionName(getContext(), ShowGeoNotificationAction.ACTION_SHOW_GEO_NOTIFICATION));
                intentAction.putExtra("NOTIFICATION_ID", data.getId());
                intentAction.putExtra("NOTIFICATION_LAT", geo.getLat());
                intentAction.putExtra("NOTIFICATION_LNG", geo.getLng());
                intentAction.putExtra("NOTIFICATION_TITLE", data.getTitle());
                intentAction.putExtra("NOTIFICATION_MESSAGE", data.getMessage());
                intentAction.putExtra("NOTIFICATION_ICON", data.getIcon());
                intentAction.putExtra("NOTIFICATION_MARKER", data.getMarkerUrl());

                intentAction.setClass(context, GeoNotificationReceiver.class);

                // The request code is the notification id.
                PendingIntent activeGeoPendingIntent = PendingIntent.getBroadcast(
                        context,
                        data.getId(),
                        intentAction,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                AwarenessFence walkingFence = DetectedActivityFence.during(DetectedActivityFence.WALKING);

                AwarenessFence stillFence = DetectedActivityFence.during(DetectedActivityFence.STILL);

                // The fence circle is twice the zone radius (for example, 50 m becomes 100 m), and
                // the device must stay inside for at least minDelay, 10,000 ms, before the fence
                // counts.
                float radius2x = geo.getRadius() * 2;
                long minDelay = 10 * 1000;
                AwarenessFence locationFence =
                        LocationFence.in(geo.getLat(), geo.getLng(), radius2x, minDelay);

                // TRUE only while the device is inside the circle and is detected as walking or
                // still, so any other detected activity keeps it FALSE.
                AwarenessFence activeGeoNotificationFence = AwarenessFence.and(
                        locationFence,
                        AwarenessFence.or(walkingFence, stillFence));

                // Every call passes true, so zone keys end in 1; a repeated item-and-zone id pair
                // gives the same key.
                String fenceKey = getGeoFenceKey(data, geo, true);
                Log.d(TAG, fenceKey);

                builder.addFence(fenceKey,
                        activeGeoNotificationFence,
                        activeGeoPendingIntent);
            }
        }

        // One request carries the exit fence and every zone's fence, also when no item has zones.
        FenceUpdateRequest request = builder.build();

        Awareness.FenceApi
                .updateFences(mApiClient, request);
    }


    /**
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    private String getGeoFenceKey(GeoNotificationItem data, GeoZoneData geo, boolean isForActive){
        return String.format(Locale.US, GEO_FENCE_KEY,
                data.getId(), geo.getId(), isForActive ? 1 : 0);
    }
}
