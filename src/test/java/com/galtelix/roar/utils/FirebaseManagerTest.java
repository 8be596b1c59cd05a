/*
 * Checks the remote config defaults that FirebaseManager sets up, once with Robolectric's default
 * active network and once with none. Online, the defaults must match the XML resource, and the
 * news topic must be subscribed. Offline, they come from a map in code.
 */
package com.galtelix.roar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlineDefaultsComeFromTheXmlAndTheTopicIsSubscribed() {
        FirebaseRemoteConfig config = new FirebaseManager(app).getRemoteConfig();

        assertEquals(29, config.getLong("app_id"));
        assertEquals(6, config.getLong(com.galtelix.roar.geo.GeoController.GEO_NOTIFICATION_UPDATE_TIME_IN_HOURS));
        assertEquals(12000, config.getLong("no_ad_checking_interval_setting"));
        // The XML resource holds the link unescaped.
        assertEquals("https://scanner-app.example/?utm_source=cmp&utm_medium=Android",
                config.getString(FirebaseManager.POWER_BY_ROAR_LINK));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("white_label-news-channel"));
    }

    @Test
    public void offlineDefaultsComeFromTheInCodeMap() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the manager treat the device as offline, so the in-code
        // defaults are used.
        shadowOf(cm).setActiveNetworkInfo(null);

        FirebaseRemoteConfig config = new FirebaseManager(app).getRemoteConfig();

        // Both paths must give the same app id and link, so a change to one set of defaults has to
        // be made in the other as well.
        assertEquals(29, config.getLong(FirebaseManager.APP_ID_PARAM));
        assertEquals(200, config.getLong("geo_notification_near_location_distance_in_meters"));
        assertEquals("https://scanner-app.example/?utm_source=cmp&utm_medium=Android",
                config.getString(FirebaseManager.POWER_BY_ROAR_LINK));
    }
}
