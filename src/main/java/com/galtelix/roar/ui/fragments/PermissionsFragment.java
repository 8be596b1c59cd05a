/*
 * Permission explanation screen. On creation it gives the status bar a solid color, logs a screen
 * view, and builds one request array holding the geo permissions plus camera and audio. Pressing
 * next leaves through back handling when camera and audio are already granted. Otherwise it logs
 * an action and asks for the whole array at once. The request goes through the activity, so the
 * activity receives the result for REQUEST_PERMISSIONS.
 */
package com.galtelix.roar.ui.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.galtelix.roar.R;
import com.galtelix.roar.analytics.FirebaseAnalyticsHelper;
import com.galtelix.roar.geo.GeoController;

public class PermissionsFragment extends Fragment {
    /**
     * Code the activity sees in its permission result; this fragment does not handle the result
     * itself.
     */
    private static final int REQUEST_PERMISSIONS = 4353;

    private static final String AUDIO_PERMISSION = Manifest.permission.RECORD_AUDIO;
    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;

    public static final String TAG = TutorialFragment.class.getSimpleName();

    private String[] permissionsArray;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces a translucent status bar with a solid dim black one;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(requireContext(), R.color.dim_black_color));

        FirebaseAnalyticsHelper.sendScreen(getActivity(), "PERMISSIONS");

        // Geo permissions followed by camera and audio
        permissionsArray = new String[GeoController.GEO_PERMISSIONS_REQUEST.length + 2];
        // Example: with two geo entries the array has four slots, with geo in 0 and 1, camera in 2
        // and audio in 3.
        System.arraycopy(GeoController.GEO_PERMISSIONS_REQUEST, 0, permissionsArray, 0, GeoController.GEO_PERMISSIONS_REQUEST.length);
        permissionsArray[permissionsArray.length - 2] = CAMERA_PERMISSION;
        permissionsArray[permissionsArray.length - 1] = AUDIO_PERMISSION;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.permissions_fragment, container, false);
        view.findViewById(R.id.btn_next).setOnClickListener(mOnClickListener);
        return view;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_next:
                    // Only camera and audio decide whether to skip; the geo permissions are
                    // requested along with them but are not checked here.
                    if (ActivityCompat.checkSelfPermission(getActivity(), CAMERA_PERMISSION) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getActivity(), AUDIO_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                        getActivity().onBackPressed();
                        return;
                    }

                    FirebaseAnalyticsHelper.sendAction("CAMERA_PERMISSIONS", "CLICK_ON", "ALLOW");
                    ActivityCompat.requestPermissions(getActivity(), permissionsArray, REQUEST_PERMISSIONS);
                    break;
            }
        }
    };
}
