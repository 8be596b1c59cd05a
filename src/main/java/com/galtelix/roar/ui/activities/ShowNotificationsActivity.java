/*
 * Shows ShowGeoMarkersItemaFragment for a notification's coordinates. The latitude and longitude
 * extras set by ShowNotificationReceiver are rebuilt into a Location and passed to the fragment as
 * a parcelable argument.
 */
package com.galtelix.roar.ui.activities;

import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galtelix.roar.notification.ShowNotificationReceiver;
import com.galtelix.roar.ui.fragments.popup.ShowGeoMarkersItemaFragment;

/**
 * Opened from a geo notification: the places near the notification's place.
 */
public class ShowNotificationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the fragment manager restores the fragment with
        // its arguments.
        if (savedInstanceState == null) {
            Location location = new Location("");
            // A missing extra falls back to 0, so an intent without coordinates yields the point
            // at latitude 0, longitude 0.
            location.setLatitude(getIntent().getDoubleExtra(ShowNotificationReceiver.NOTIFICATION_LAT, 0));
            location.setLongitude(getIntent().getDoubleExtra(ShowNotificationReceiver.NOTIFICATION_LNG, 0));
            Bundle args = new Bundle();
            args.putParcelable(ShowGeoMarkersItemaFragment.LOCATION_PARAM, location);
            ShowGeoMarkersItemaFragment fragment = new ShowGeoMarkersItemaFragment();
            fragment.setArguments(args);
            // The tag lets the fragment be found again by ShowGeoMarkersItemaFragment.TAG.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment, ShowGeoMarkersItemaFragment.TAG)
                    .commit();
        }
    }
}
