/*
 * Shows permission and notice snackbars on MainActivity's content view and requests the
 * geolocation and microphone permissions from their actions. The activity is held weakly, and each
 * method that needs it does nothing once it is gone. Permission results come back to the activity
 * and must be passed to catchPermissionRequestResult, which saves the audio result to preferences
 * and reports the geolocation result as handled.
 */
package com.galtelix.roar.ui.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.galtelix.roar.R;
import com.galtelix.roar.geo.GeoController;
import com.galtelix.roar.ui.activities.MainActivity;
import com.galtelix.roar.utils.PreferencesUtils;

import java.lang.ref.WeakReference;

public class PopUpFragmentController {

    private static final String TAG = "PopUpFragmentController";
    /**
     * Weak so the controller does not keep a destroyed activity in memory.
     */
    private WeakReference<MainActivity> mActivityRef;

    public PopUpFragmentController(MainActivity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    /**
     * Request codes matched in catchPermissionRequestResult; they must not collide with other
     * request codes the activity uses.
     */
    private static final int REQUEST_AUDIO = 3443;
    private static final int REQUEST_GEOLOCATION = 4334;

    /**
     * Results come back to the activity, not here, so the activity must route them to
     * catchPermissionRequestResult.
     */
    public void onAllowPermissopnBtnPressed(String[] permissions, int assignedRequest) {

        MainActivity activity = mActivityRef.get();

        if (activity != null){
            ActivityCompat.requestPermissions(activity, permissions, assignedRequest);
        }
    }

    public void showGeolocationAllowDialog(boolean explainFirst) {

        // With explainFirst the snackbar explains and the user starts the request from its action;
        // otherwise the system prompt is shown at once.
        if (explainFirst) {

            MainActivity activity = mActivityRef.get();

            if (activity != null) {
                // The flag is saved only when the activity is still alive, and
                // showGeoArNotificationPopUp checks the activity again itself.
                PreferencesUtils.setAlreadyShowedGeoPermissionDialog(activity, true);
            }
            showGeoArNotificationPopUp();

        } else {
            onAllowPermissopnBtnPressed(GeoController.GEO_PERMISSIONS_REQUEST, REQUEST_GEOLOCATION);
        }
    }



    public void showAudioRecordAllowDialog() {
        MainActivity activity = mActivityRef.get();

        if (activity != null) {

            // Tapping the action requests RECORD_AUDIO; with LENGTH_LONG the snackbar hides by
            // itself if the user ignores it.
            Snackbar.make(activity.findViewById(android.R.id.content),
                    R.string.access_to_microphone_message,
                    Snackbar.LENGTH_LONG)
                    .setActionTextColor(Color.WHITE)
                    .setAction(R.string.provide_access_btn_label, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onAllowPermissopnBtnPressed(
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    REQUEST_AUDIO);
                        }
                    }).show();
        }

    }

    public void showNoArPopUp() {

        MainActivity activity = mActivityRef.get();

        if (activity != null) {
            // The Material Snackbar hides the action view when its listener is null, so this bar
            // only shows the message and times out.
            Snackbar bar = Snackbar.make(activity.findViewById(android.R.id.content),
                    R.string.empty_roar_error_message,
                    Snackbar.LENGTH_LONG)
                    .setAction(R.string.ok_btn_label, null)
                    .setActionTextColor(Color.WHITE);

            bar.show();
        }

    }

    /**
     * Returns true only for the geolocation code; the audio code stores whether the first result
     * was granted and still returns false, as do unknown codes.
     */
    public boolean catchPermissionRequestResult(Context context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_GEOLOCATION: {
                return true;
            }

            case REQUEST_AUDIO: {
                // An empty grantResults, as on a cancelled request, counts as not granted.
                PreferencesUtils.setAudioRecord(context, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                return false;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Works like the audio snackbar, but its action requests the geolocation permissions from
     * GeoController.
     */
    public void showGeoArNotificationPopUp() {

        MainActivity activity = mActivityRef.get();

        if (activity != null) {
            Snackbar.make(activity.findViewById(android.R.id.content),
                    R.string.geolocation_dialog_privacy_desc,
                    Snackbar.LENGTH_LONG)
                    .setAction(R.string.provide_access_btn_label,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onAllowPermissopnBtnPressed(GeoController.GEO_PERMISSIONS_REQUEST, REQUEST_GEOLOCATION);
                                }
                            })
                    .setActionTextColor(Color.WHITE).show();
        }
    }

    /**
     * Always returns false, so back presses are left to the caller.
     */
    public boolean catchBackButtonClick() {
        return false;
    }
}
