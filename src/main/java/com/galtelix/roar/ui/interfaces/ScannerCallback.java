/*
 * Declares how scanning code reports back to the screen that shows it: toggling indicators and
 * buttons, passing errors, locations and geolocation settings, and setting up the scanner from a
 * Context.
 */
package com.galtelix.roar.ui.interfaces;

import android.content.Context;
import android.location.Location;

import com.galtelix.roar.geo.GeoController;

public interface ScannerCallback {
    void showMarker(boolean isShow);
    void updateGeolocationSetting(GeoController geoController);
    void pushLocation(Location location);
    void showProgressBar(boolean show);
    void showError(String errorMessage);
    void showSharingBtn(boolean show, String contentUrl);
    void closeGallery();
    void setInNoPermissionsMode(boolean isInNoPermissionsMode);
    void initScanner(Context context);
}
