/*
 * Keeps a Google Play services location client and passes its connect and failure events on to
 * registered callbacks. Callers subscribe, call connect, and read getLastKnownLocation once
 * connected. requestGeoNotificationsList limits how often geo notifications are downloaded: it
 * reads the newest stored update time from the content provider and skips the download while less
 * than the remote-configured interval has passed. Otherwise it takes the last known location and
 * hands a GetListOfGeoNotificationsAction to NetworkIntentService through the static
 * initGetNotificationsListApiCall, which InitUpdateNotificationAction also calls with the force
 * flag set.
 */
package com.galtelix.roar.geo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.galtelix.roar.network.api.roar.GetListOfGeoNotificationsAction;
import com.galtelix.roar.utils.FirebaseManager;
import com.callero.database.GeoNotificationDbContract;
import com.callero.services.NetworkIntentService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GeoController implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    public static final String[] GEO_PERMISSIONS_REQUEST =
            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Remote-config keys; the update-time key and the radius key are also read by
     * ProcessingGeoNotificationListAction, for its alarm and its exit fence.
     */
    public static final String GEO_NOTIFICATION_NEAR_LOCATION_DISTANCE_IN_METERS = "geo_notification_near_location_distance_in_meters";
    public static final String GEO_NOTIFICATION_UPDATE_RADIUS_IN_MILES = "geo_notification_update_radius_in_miles";
    public static final String GEO_NOTIFICATION_UPDATE_TIME_IN_HOURS = "geo_notification_update_time_in_hours";


    private static final String TAG = GeoController.class.getSimpleName();

    private GoogleApiClient mGoogleApiClient;

    private long mUpdateTime;

    /**
     * Subscribers are notified in registration order, and subscribe keeps each callback at most
     * once, compared by equals.
     */
    private List<GeoControllerCallback> mExternalCallbackList = new ArrayList<>();

    public GeoController(Context context) {

        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this).addApi(LocationServices.API)
                .build();

        FirebaseManager firebaseManager = new FirebaseManager(context);

        // Minimum gap between downloads in milliseconds; for example, a config value of 6 becomes
        // 21,600,000 ms.
        mUpdateTime = TimeUnit.HOURS.toMillis(
                firebaseManager.getRemoteConfig().getLong(GEO_NOTIFICATION_UPDATE_TIME_IN_HOURS));
    }

    public void subscribe(GeoControllerCallback callback) {
        if (!mExternalCallbackList.contains(callback)) {
            mExternalCallbackList.add(callback);
        }
    }

    public void unsibscribe(GeoControllerCallback callback) {
        mExternalCallbackList.remove(callback);
    }

    public void connect() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    public void disconnect() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Forwarded through mInternalCallback to every subscriber, whereas a suspension is only logged
     * and reaches none of them.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mInternalCallback.connected(bundle);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended: " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        mInternalCallback.failed(connectionResult);
    }

    /**
     * Although it is declared after the constructor, this field initializer runs before the
     * constructor body, so it is set before any connection event can arrive.
     */
    private GeoControllerCallback mInternalCallback = new GeoControllerCallback() {
        @Override
        public void connected(Bundle data) {
            for (GeoControllerCallback callback : mExternalCallbackList) {
                callback.connected(data);
            }
        }

        @Override
        public void failed(@NonNull ConnectionResult connectionResult) {
            for (GeoControllerCallback callback : mExternalCallbackList) {
                callback.failed(connectionResult);
            }
        }
    };

    /**
     * May return null, for example when no fix is known yet, and the client should be connected
     * first. The location-permission lint check is suppressed here, so the caller has to ensure
     * permission.
     */
    @SuppressWarnings({"MissingPermission"})
    public Location getLastKnownLocation() {
        return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    public interface GeoControllerCallback {
        void connected(Bundle data);

        void failed(@NonNull ConnectionResult connectionResult);
    }

    /**
     * Coarse location is always required, and fine location only when needFineLocation is true.
     */
    public static boolean checkIsGeolocationPermissionsGranded(Context context, boolean needFineLocation){
       return (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && (!needFineLocation || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED));
    }


    /**
     * Throttled download; with no stored update row it goes straight to the location step.
     */
    public void requestGeoNotificationsList(Context context, int applicationId) {

        Cursor cursor = context.getContentResolver()
                .query(GeoNotificationDbContract.GeoNotificationEntry.buildGeoNotificationLastUpdateUri(), null,
                        null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            // Column 0 is the newest createdAt, in milliseconds since the epoch, as
            // GetListOfGeoNotificationsAction stores it.
            long checkLastUpdateTime = cursor.getLong(0);

            long passedTime = System.currentTimeMillis() - checkLastUpdateTime;

            // Example: a last update 1 hour ago gives 3,600,000 ms, which is below a 6-hour gap of
            // 21,600,000 ms, so no request is made.
            if (passedTime < mUpdateTime) {
                cursor.close();
                return;
            }
        }
        cursor.close();

        // With no known location nothing is requested and the stored time is left untouched, so
        // the next call tries again.
        Location location = getLastKnownLocation();
        if (location != null) {
            initGetNotificationsListApiCall(context, applicationId, location, false);
        }
    }

    /**
     * Builds the request from the location's latitude and longitude plus applicationId.
     * forseRequest is passed to NetworkIntentService unchanged; requestGeoNotificationsList passes
     * false.
     */
    public static void initGetNotificationsListApiCall(Context context, int applicationId,
                                                       Location location, boolean forseRequest) {
        GetListOfGeoNotificationsAction action = new GetListOfGeoNotificationsAction();
        action.setLat(location.getLatitude());
        action.setLng(location.getLongitude());
        action.setApplicationId(applicationId);

        NetworkIntentService.startAction(context, action, forseRequest);
    }
}
