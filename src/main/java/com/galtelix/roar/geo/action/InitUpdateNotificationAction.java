/*
 * Handles the update broadcast, which comes either from the periodic alarm or from the Awareness
 * exit fence, and triggers a forced geo-notification download. doAction runs on AbsAction's worker
 * thread, so askNewLocations can block on a one-count latch. It connects a client for Awareness
 * and location services, the connection callbacks do the work and release the latch, and then the
 * client is disconnected. Alarm-driven intents always fetch, while fence-driven ones fetch only
 * when the fence state is TRUE.
 */
package com.galtelix.roar.geo.action;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.galtelix.roar.RoarApplication;
import com.galtelix.roar.geo.GeoController;
import com.galtelix.roar.geo.notification.GeoNotificationReceiver;

import java.util.concurrent.CountDownLatch;

public class InitUpdateNotificationAction extends AbsAction {

    private static final String TAG = InitUpdateNotificationAction.class.getSimpleName();

    /**
     * Also serves as the Awareness key of the exit fence that ProcessingGeoNotificationListAction
     * registers, so the same string removes that fence below.
     */
    public static String ACTION_INIT_UPDATE_GEO_NOTIFICATION = "ACTION_INIT_UPDATE_GEO_NOTIFICATION";

    public static String IS_FROM_AWARNESS_API_PARAM = "IS_FROM_AWARNESS_API_PARAM";

    private GoogleApiClient mApiClient;
    /**
     * One-count latch released by either connection callback; each instance creates its own, so
     * each broadcast needs its own action object.
     */
    private CountDownLatch mMainCountDownLatch;

    {
        mMainCountDownLatch = new CountDownLatch(1);
    }

    public InitUpdateNotificationAction(@NonNull Context context, @NonNull Intent intent) {
        super(context, intent);
    }

    /**
     * Builds the broadcast addressed to GeoNotificationReceiver; isFromAwarnessApi is true for
     * intents fired by the fence and false for those fired by the alarm.
     */
    public static Intent getIntent(Context context, boolean isFromAwarnessApi) {
        Intent intent = new Intent(getActionName(context, ACTION_INIT_UPDATE_GEO_NOTIFICATION));
        intent.putExtra(IS_FROM_AWARNESS_API_PARAM, isFromAwarnessApi);
        intent.setClass(context, GeoNotificationReceiver.class);
        return intent;
    }

    @Override
    protected void doAction() {
        Context context = getContext();
        Intent intent = getIntent();

        boolean isFromAwarnessApi = intent.getBooleanExtra(InitUpdateNotificationAction.IS_FROM_AWARNESS_API_PARAM, false);

        if (!isFromAwarnessApi) {
            askNewLocations(context, isFromAwarnessApi);
        } else {
            FenceState fenceState = FenceState.extract(intent);

            // FALSE and UNKNOWN do nothing, so only a TRUE state, meaning the device has left the
            // circle, leads to a fetch.
            switch (fenceState.getCurrentState()) {
                case FenceState.FALSE:
                    break;
                case FenceState.TRUE:
                    askNewLocations(context, isFromAwarnessApi);
                    break;
                case FenceState.UNKNOWN:
                    break;
            }
        }
    }

    private void askNewLocations(final Context context, final boolean isFromAwarnessApi) {
        mApiClient = new GoogleApiClient.Builder(context)
                .addApi(Awareness.API)
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        mMainCountDownLatch.countDown();
                    }
                }).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // Without fine location permission nothing is fetched, but the latch is
                        // still released below.
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


                            // The exit fence has fired, so it is removed;
                            // ProcessingGeoNotificationListAction adds a new one around the next
                            // response's position.
                            if (isFromAwarnessApi){
                                FenceUpdateRequest fenceUpdateRequest = new FenceUpdateRequest.Builder()
                                        .removeFence(ACTION_INIT_UPDATE_GEO_NOTIFICATION).build();
                                Awareness.FenceApi.updateFences(mApiClient, fenceUpdateRequest);

                            }


                            // you have permission
                            Location location = LocationServices.FusedLocationApi.getLastLocation(mApiClient);
                            // Forces the request; the app id is stored as a long in remote config
                            // and is narrowed to int here.
                            if (location != null) {
                                GeoController.initGetNotificationsListApiCall(
                                        getContext(), (int) ((RoarApplication)context.getApplicationContext())
                                                .getFirebaseRemoteConfig().getLong("app_id"),
                                        location, true
                                );
                            }
                        }

                        // Released on every path through onConnected, so doAction can return and
                        // the broadcast can finish.
                        mMainCountDownLatch.countDown();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                }).build();

        mApiClient.connect();

        try {
            // Blocks the worker thread until a callback releases the latch; an interrupt is only
            // logged, and the client is disconnected anyway.
            mMainCountDownLatch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, null, e);
        }
        mApiClient.disconnect();
    }
}
