/*
 * Shows ShowGeoMarkersItemaFragment centred on the device's last known location. The location is
 * read from the application's GeoController when the activity is first created and passed as the
 * fragment's argument.
 */
package com.galtelix.roar.ui.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.galtelix.roar.RoarApplication;
import com.galtelix.roar.ui.fragments.popup.ShowGeoMarkersItemaFragment;

/**
 * The find-location route: the geo notifications near the device's last location.
 */
public class LocationActivity extends AppCompatActivity {

    public static Intent createIntent(@NonNull Context context) {
        return new Intent(context, LocationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; a restored fragment keeps the location it was started with.
        if (savedInstanceState == null) {
            // Read once here; the fragment does not receive later location changes from this
            // activity.
            Location location = ((RoarApplication) getApplication()).getGeoController().getLastKnownLocation();
            ShowGeoMarkersItemaFragment fragment = new ShowGeoMarkersItemaFragment();
            Bundle args = new Bundle();
            // The Location is passed as returned by getLastKnownLocation, without any check here.
            args.putParcelable(ShowGeoMarkersItemaFragment.LOCATION_PARAM, location);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment, ShowGeoMarkersItemaFragment.TAG)
                    .commit();
        }
    }
}
