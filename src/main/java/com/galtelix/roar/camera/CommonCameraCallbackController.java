/*
 * Wraps Vuforia camera settings and the camera permission flow. Flash and focus changes go to the
 * CameraDevice singleton, and they are saved to preferences only when the device accepts them.
 * askCameraPermissions must run before checkCameraPermission, because it records in isForcedByUser
 * whether the rationale flag was false before the request. checkCameraPermission reads that flag
 * when the result arrives, may send the user to the app's settings screen, logs the outcome to
 * analytics and then clears the flag.
 */
package com.galtelix.roar.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.galtelix.roar.analytics.FirebaseAnalyticsHelper;
import com.galtelix.roar.utils.PreferencesUtils;
import com.vuforia.CameraDevice;

public class CommonCameraCallbackController {

    public static final int REQUEST_CAMERA_PREMISSION_REQUEST_CODE = 4321;
    public static final int REQUEST_CAMERA_REQUEST_CODE = 1234;

    private static final String TAG = CommonCameraCallbackController.class.getSimpleName();

    /**
     * Set by askCameraPermissions when no rationale was due before the request, and reset after
     * every permission result.
     */
    private boolean isForcedByUser = false;

    /**
     * A refused torch change is only logged, so the stored preference keeps the last value the
     * device accepted.
     */
    public void setFlashEnable(Context context, boolean value) {
        if (!CameraDevice.getInstance().setFlashTorchMode(value)) {
            Log.e(TAG, "Unable to enable flash");
        } else {
            PreferencesUtils.setFlash(context, value);
        }
    }

    public void setAutofocusEnable(Context context, boolean value) {
        // true selects continuous autofocus and false selects the normal focus mode; the
        // preference is saved only on success.
        int focusMode = value ? CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO : CameraDevice.FOCUS_MODE.FOCUS_MODE_NORMAL;
        if (!CameraDevice.getInstance().setFocusMode(focusMode)) {
            Log.e(TAG, "Unable to enable continuous autofocus");
        } else {
            PreferencesUtils.setAutoFocus(context, value);
        }
    }

    public void askCameraPermissions(Activity context) {
        Log.i(TAG, "CAMERA permission has NOT been granted. Requesting permission.");
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        if(!ActivityCompat.shouldShowRequestPermissionRationale(context, permissions[0])) {
            isForcedByUser = true;
        }
        ActivityCompat.requestPermissions(context, permissions, REQUEST_CAMERA_PREMISSION_REQUEST_CODE);
    }

    /**
     * Returns true when the caller should show a denial message, which is any result other than a
     * first entry of PERMISSION_GRANTED, including an empty grantResults.
     */
    public boolean checkCameraPermission(@NonNull Activity context, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean needShowMessage = false;
        String action = "DENIE_PERMISSSION";
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted
            action = "GRAND_PERMISSSION";
        } else {
            // Permission NOT granted
            needShowMessage = true;
            // Settings opens only when the rationale flag was false both before the request and
            // after this denial; the settings screen reports back under
            // REQUEST_CAMERA_REQUEST_CODE.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    context,
                    permissions[0])
                    && isForcedByUser) {

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivityForResult(intent, REQUEST_CAMERA_REQUEST_CODE);
            }
        }
        FirebaseAnalyticsHelper.sendAction("SCANNER", action);
        // Clearing the flag means a later result with no new askCameraPermissions call never opens
        // settings.
        isForcedByUser = false;
        return needShowMessage;
    }
}
