/*
 * Fetches geo notifications for a latitude, longitude and application id, then replaces the stored
 * copy with the server result. getApiCall builds the Retrofit request from the three fields, which
 * come from the setters or from a Parcel. resultPostProcessing runs on the response and writes one
 * content-provider batch: a delete of old notifications, then an insert for each notification
 * followed by inserts for its zones. The request coordinates are then copied onto the response
 * before it is returned.
 */
package com.galtelix.roar.network.api.roar;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.galtelix.roar.model.roar.GeoNotificationItem;
import com.galtelix.roar.model.roar.GeoNotificationResponse;
import com.galtelix.roar.model.roar.GeoZoneData;
import com.galtelix.roar.network.NetworkController;
import com.galtelix.roar.network.action.AbsNetworkAction;
import com.galtelix.roar.network.action.ApiActionResultListener;
import com.callero.database.GeoNotificationDbContract;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;

public class GetListOfGeoNotificationsAction extends AbsNetworkAction<GeoNotificationResponse, ApiActionResultListener<Parcelable, com.galtelix.roar.network.model.Error>> {
    // region Constants
    public static final String ACTION_ROAR_GET_LIST_OF_GEO_NOTIFICATIONS = "ACTION_ROAR_GET_LIST_OF_GEO_NOTIFICATIONS";
    private static final String TAG = GetListOfGeoNotificationsAction.class.getSimpleName();
    // endregion

    // region Variables
    private double mLat;
    private double mLng;
    private int mApplicationId;
    // endregion

    // region Constructors
    public GetListOfGeoNotificationsAction(Parcel parcel) {
        // Fields are read in the order writeToParcel writes them (latitude, longitude, application
        // id); changing one side without the other corrupts the restored action.
        mLat = parcel.readDouble();
        mLng = parcel.readDouble();
        mApplicationId = parcel.readInt();

    }

    public GetListOfGeoNotificationsAction() {
    }
    // endregion

    // region Setters
    public void setLat(double lat) {
        mLat = lat;
    }

    public void setLng(double lng) {
        mLng = lng;
    }

    public void setApplicationId(int applicationId) {
        mApplicationId = applicationId;
    }
    // endregion

    @Override
    public Call<GeoNotificationResponse> getApiCall() {
        // The shared Retrofit instance is looked up by controller class, and a fresh RoarRestApi
        // proxy is created on every call.
        Retrofit retrofit = NetworkController.getInstance().getApiController(RoarApiController.class);
        RoarRestApi api = retrofit.create(RoarRestApi.class);
        return api.getListOfGeoNotifications(mLat, mLng, mApplicationId);
    }

    @Override
    public GeoNotificationResponse resultPostProcessing(Context context, GeoNotificationResponse response) {
        // Base-class processing may replace the response or return null; on null nothing is
        // deleted or written.
        if ((response = super.resultPostProcessing(context, response)) == null) {
            return null;
        }

        ContentResolver cr = context.getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // The delete is operation 0, so existing notifications are cleared before any insert; with
        // an empty response the batch only deletes.
        operations.add(ContentProviderOperation.
                newDelete(GeoNotificationDbContract.GeoNotificationEntry.CONTENT_URI).build());

        // Index of the last inserted notification, used as back reference by its zones
        int backRef = 0;

        // One timestamp shared by every notification row written in this batch.
        long createdAt = System.currentTimeMillis();

        for (GeoNotificationItem geoNotification : response) {
            operations.add(ContentProviderOperation.
                    newInsert(GeoNotificationDbContract.GeoNotificationEntry.CONTENT_URI)
                    .withValue("title", geoNotification.getTitle())
                    .withValue("message", geoNotification.getMessage())
                    .withValue("_id", geoNotification.getId())
                    .withValue("icon", geoNotification.getIcon())
                    .withValue("marker", geoNotification.getMarkerUrl())
                    .withValue("createdAt", createdAt)
                    .build());

            // After this increment backRef equals the index of the notification insert just added.
            // Example: delete at 0, first notification at 1, backRef becomes 1; its two zones take
            // 2 and 3 and backRef becomes 3; the next notification lands at 4 and backRef becomes
            // 4.
            backRef++;

            List<GeoZoneData> zones = geoNotification.getGeoZones();
            for (GeoZoneData zone : zones) {
                // notificationId is taken from the result of the insert at index backRef, the new
                // notification row, and is resolved only when the batch is applied.
                operations.add(ContentProviderOperation.
                        newInsert(GeoNotificationDbContract.GeoZoneEntry.CONTENT_URI)
                        .withValueBackReference("notificationId", backRef)
                        .withValue("_id", zone.getId())
                        .withValue("lat", zone.getLat())
                        .withValue("lng", zone.getLng())
                        .withValue("radius", zone.getRadius())
                        .build());
            }

            // Skips past this notification's zone inserts so the next increment lands on the next
            // notification's index.
            backRef += zones.size();
        }

        // A failed batch is only logged; the response is still returned to the caller.
        try {
            cr.applyBatch(GeoNotificationDbContract.CONTENT_AUTHORITY, operations);
        } catch (Exception e) {
            Log.e(TAG, null, e);
        }

        // The coordinates used for the request are copied onto the response, so the result carries
        // the location it was queried for.
        response.setLat(mLat);
        response.setLng(mLng);

        return response;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLat);
        dest.writeDouble(mLng);
        dest.writeInt(mApplicationId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getAction() {
        return ACTION_ROAR_GET_LIST_OF_GEO_NOTIFICATIONS;
    }

    @Override
    public boolean isGlobal() {
        return true;
    }

    public static final Creator<GetListOfGeoNotificationsAction> CREATOR = new Creator<GetListOfGeoNotificationsAction>() {
        @Override
        public GetListOfGeoNotificationsAction createFromParcel(Parcel parcel) {
            return new GetListOfGeoNotificationsAction(parcel);
        }

        @Override
        public GetListOfGeoNotificationsAction[] newArray(int size) {
            return new GetListOfGeoNotificationsAction[size];
        }
    };
}
