// Stand-in for Google Play services' fused location provider API (the GoogleApiClient flavour).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    /** The best last known location, or null when the device has none. */
    Location getLastLocation(GoogleApiClient client);
}
