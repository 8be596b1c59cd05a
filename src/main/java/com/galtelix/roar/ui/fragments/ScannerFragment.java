/*
 * Drives the scanner overlay that the host activity controls through the ScannerCallback methods.
 * Boolean flags for marker shown, camera ready, no-permission mode and tracking gate a single
 * start of camera tracking per scan. Lifecycle calls reset these flags: onPause stops tracking and
 * onStop marks the camera not ready. Geo hints combine the preference and permission check, the
 * latest pushed location and a Loader that queries notifications within a remote-config distance.
 * Its results are turned into AR points on the overlay.
 */
package com.galtelix.roar.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.galtelix.roar.R;
import com.galtelix.roar.RoarApplication;
import com.galtelix.roar.geo.GeoController;
import com.galtelix.roar.ui.interfaces.CameraControlCallback;
import com.galtelix.roar.ui.interfaces.ScannerCallback;
import com.galtelix.roar.ui.loaders.GeoNotificationsLoader;
import com.galtelix.roar.ui.views.ARLocationOverlayView;
import com.galtelix.roar.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The scanner's own screen over the camera: the marker frame, the load progress, the error text,
 * the no-permission mode and the geo hints. It registers itself as the host's ScannerCallback and
 * runs tracking while the marker frame shows on a ready camera.
 */
public class ScannerFragment extends Fragment implements ScannerCallback, View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "ScannerFragment";
    private static final int GEO_LOADER_ID = 1;

    /**
     * Both fields point at the host activity; the casts in onAttach throw ClassCastException if
     * the host lacks either interface.
     */
    private Callback mCallback;
    private CameraControlCallback mCameraControl;
    private View mMarkerView;
    private View mProgressBar;
    private TextView mErrorView;
    private ARLocationOverlayView mGeoOverlay;
    private boolean mMarkerShown;
    /**
     * Cleared in onStop, so after returning from the background tracking waits until the host
     * calls initScanner again.
     */
    private boolean mCameraReady;
    private boolean mNoPermissionsMode;
    /**
     * Mirrors whether camera tracking is running, so start and stop reach the host at most once
     * per change.
     */
    private boolean mTracking;
    private boolean mGeoHintsAllowed;
    private Location mLocation;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mCallback = (Callback) context;
        mCameraControl = (CameraControlCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scanner_fragment, container, false);
        mMarkerView = view.findViewById(R.id.scanner_marker);
        mProgressBar = view.findViewById(R.id.scanner_progress);
        mErrorView = view.findViewById(R.id.scanner_error);
        mGeoOverlay = view.findViewById(R.id.scanner_geo_overlay);
        view.findViewById(R.id.scanner_logo).setOnClickListener(this);
        view.findViewById(R.id.scanner_back).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered once the views exist, because the host's calls write straight into them.
        mCameraControl.setScannerCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped on pause; it only restarts when the marker or camera state calls startTracking
        // again.
        stopTracking();
    }

    @Override
    public void onStop() {
        super.onStop();
        mCameraReady = false;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the views go, so the host does not call into views that no longer
        // exist.
        mCameraControl.setScannerCallback(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanner_logo:
                mCallback.onScannerLogoClicked();
                break;
            case R.id.scanner_back:
                mCallback.onScannerBackpressed();
                break;
        }
    }

    /**
     * Tracking runs once per scan: it starts when the frame shows on a ready camera with the
     * permission; a recognition or a pause ends that scan.
     */
    private void startTracking() {
        // All four conditions must hold: for example, initScanner sets the camera ready, but
        // tracking starts only if the marker is also showing and no-permission mode is off.
        if (mMarkerShown && mCameraReady && !mNoPermissionsMode && !mTracking) {
            mTracking = true;
            mCameraControl.startTracking();
        }
    }

    private void stopTracking() {
        if (mTracking) {
            mTracking = false;
            mCameraControl.stopTracking();
        }
    }

    @Override
    public void showMarker(boolean isShow) {
        // The flag is stored first so that startTracking sees the new state.
        mMarkerShown = isShow;
        mMarkerView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            startTracking();
        } else {
            // A recognised target ends the scan; the host has locked tracking for the load.
            mTracking = false;
            mErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * The hints show while the geolocation setting is on and location is permitted.
     */
    @Override
    public void updateGeolocationSetting(GeoController geoController) {
        // Both the saved preference and a granted location permission are required.
        mGeoHintsAllowed = PreferencesUtils.isGeoHintsEnabled(requireContext())
                && GeoController.checkIsGeolocationPermissionsGranded(requireContext(), false);
        mGeoOverlay.setVisibility(mGeoHintsAllowed ? View.VISIBLE : View.GONE);
        // Reloading here lets the hints appear at once if a location already arrived earlier.
        loadGeoHints();
    }

    @Override
    public void pushLocation(Location location) {
        mLocation = location;
        loadGeoHints();
    }

    private void loadGeoHints() {
        // Skipped until both the setting allows hints and at least one location has been pushed.
        if (mGeoHintsAllowed && mLocation != null) {
            float[] projection = mCameraControl.getCameraWorldProjectionMatrix();
            // The projection is optional here; the overlay keeps its previous matrix when the
            // camera has none.
            if (projection != null) {
                mGeoOverlay.updateRotatedProjectionMatrix(projection);
            }
            mGeoOverlay.updateCurrentLocation(mLocation);
            // Restarted rather than init so each new location runs a fresh query around it.
            LoaderManager.getInstance(this).restartLoader(GEO_LOADER_ID, null, this);
        }
    }

    @Override
    public void showProgressBar(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(String errorMessage) {
        mErrorView.setText(errorMessage);
        // An empty or null message hides the error view.
        mErrorView.setVisibility(TextUtils.isEmpty(errorMessage) ? View.GONE : View.VISIBLE);
    }

    /**
     * No sharing button on this screen: nothing calls it.
     */
    @Override
    public void showSharingBtn(boolean show, String contentUrl) {
    }

    /**
     * No gallery on this screen: there is nothing to close.
     */
    @Override
    public void closeGallery() {
    }

    @Override
    public void setInNoPermissionsMode(boolean isInNoPermissionsMode) {
        mNoPermissionsMode = isInNoPermissionsMode;
        // Looked up by tag so that repeated calls in the same mode add at most one
        // NoCameraFragment.
        Fragment noCamera = getChildFragmentManager().findFragmentByTag(NoCameraFragment.TAG);
        if (isInNoPermissionsMode) {
            // Entering the mode stops any running tracking, and startTracking refuses to start
            // while the mode is on.
            stopTracking();
            if (noCamera == null) {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.scanner_no_permissions_container, new NoCameraFragment(), NoCameraFragment.TAG)
                        .commit();
            }
        } else if (noCamera != null) {
            getChildFragmentManager().beginTransaction().remove(noCamera).commit();
        }
    }

    /**
     * The camera is running: the saved flash setting applies and scanning may start.
     */
    @Override
    public void initScanner(Context context) {
        mCameraReady = true;
        mCameraControl.setFlashEnable(PreferencesUtils.isFlashEnabled(context));
        startTracking();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // The search radius in metres comes from remote config each time a loader is created.
        long nearDistance = ((RoarApplication) requireActivity().getApplication()).getFirebaseRemoteConfig()
                .getLong(GeoController.GEO_NOTIFICATION_NEAR_LOCATION_DISTANCE_IN_METERS);
        // Captures the location current at creation time; later pushes are picked up through
        // restartLoader.
        return new GeoNotificationsLoader(requireContext(), mLocation, nearDistance);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        List<GeoNotificationsLoader.ARLocationPoint> points = new ArrayList<>();
        // Rewinds first, since a delivered cursor may already have been moved.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            points.add(new GeoNotificationsLoader.ARLocationPoint(
                    data.getLong(data.getColumnIndex("_id")),
                    data.getString(data.getColumnIndex("title")),
                    data.getString(data.getColumnIndex("message")),
                    data.getString(data.getColumnIndex("icon")),
                    data.getString(data.getColumnIndex("marker")),
                    data.getDouble(data.getColumnIndex("lat")),
                    data.getDouble(data.getColumnIndex("lng")),
                    mLocation.getAltitude()));
        }
        mGeoOverlay.setArPoints(points);
        // Called again after setting the points so they are placed relative to the latest
        // location.
        mGeoOverlay.updateCurrentLocation(mLocation);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    public interface Callback {
        void onScannerLogoClicked();

        void onScannerBackpressed();
    }
}
