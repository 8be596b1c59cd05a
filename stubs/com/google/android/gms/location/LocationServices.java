// Stand-in for Google Play services' location API: the fused last location is the newest last
// known location among the framework's LocationManager providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

/**
 * Gives the newest last known framework location for the client's context; the client is used only
 * for that context, so it never has to be connected.
 */
public final class LocationServices {

    public static final Api<Api.ApiOptions> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return newestLastKnownLocation(client.getContext());
        }
    };

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER,
            LocationManager.FUSED_PROVIDER
    };

    private LocationServices() {
    }

    private static Location newestLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        List<String> existing = manager.getAllProviders();
        Location newest = null;
        for (String provider : PROVIDERS) {
            if (!existing.contains(provider)) {
                continue;
            }
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // No permission for this provider: it gives nothing.
                continue;
            }
            // Only a strictly newer fix replaces the kept one, so on equal times the provider
            // earlier in PROVIDERS, GPS first, is kept.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
