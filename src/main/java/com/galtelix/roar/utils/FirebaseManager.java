/*
 * Wraps the remote config singleton. The constructor installs defaults and subscribes messaging to
 * the topic named by the push channel key; fetchRemoteConfig later pulls new values and moves the
 * subscription to the channel now active. Other code reads values through getRemoteConfig, for
 * example with the two public keys.
 */
package com.galtelix.roar.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.galtelix.roar.R;
import com.galtelix.roar.network.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseManager {
    public static final String APP_ID_PARAM = "app_id";
    public static final String POWER_BY_ROAR_LINK = "powered_by_roar_link";
    private static final String PUSH_NOTIFICATION_CHANNEL = "push_notification_channel";
    private static final Executor FETCH_EXECUTOR = Executors.newSingleThreadExecutor();
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public FirebaseManager(Context context) {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // Offline, defaults come from this in-code map; online, from the XML resource; the two
        // sets are kept apart and can differ.
        if (!NetworkUtils.isNetwrokAvailable(context)) {
            Map<String, Object> defaultHashMap = new HashMap<>();
            defaultHashMap.put(PUSH_NOTIFICATION_CHANNEL, "white_label-news-channel");
            defaultHashMap.put("geo_notification_update_radius_in_miles", "20");
            defaultHashMap.put("geo_notification_near_location_distance_in_meters", "200");
            defaultHashMap.put("geo_notification_update_time_in_hours", "6");
            defaultHashMap.put("users_upload_storage_folder", "users_upload");
            defaultHashMap.put("no_ad_checking_interval_setting", "12000");
            // This value is stored as an Integer, unlike the string values above.
            defaultHashMap.put(APP_ID_PARAM, 29);
            defaultHashMap.put(POWER_BY_ROAR_LINK, "https://scanner-app.example/?utm_source=cmp&utm_medium=Android");
            mFirebaseRemoteConfig.setDefaults(defaultHashMap);
        } else {
            mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        }
        // Reads the active value, or the default just set when nothing was activated before, and
        // subscribes to that topic.
        String subscribePushChannel = mFirebaseRemoteConfig.getString(PUSH_NOTIFICATION_CHANNEL);
        if (!TextUtils.isEmpty(subscribePushChannel)) {
            FirebaseMessaging.getInstance().subscribeToTopic(subscribePushChannel);
        }
    }

    public void fetchRemoteConfig() {
        // 3600 is the cache expiration in seconds: values fetched within the last hour are reused
        // rather than requested again.
        Task<Void> fetchTask = mFirebaseRemoteConfig.fetch(3600);
        // One shared single-thread executor serves every call, so the success callback runs off
        // the main thread.
        fetchTask.addOnSuccessListener(FETCH_EXECUTOR, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Unsubscribing reads the value still active, so it has to come before
                // activateFetched; afterwards the same read returns the new channel.
                String unsubscribePushChannel = mFirebaseRemoteConfig.getString(PUSH_NOTIFICATION_CHANNEL);
                if (!TextUtils.isEmpty(unsubscribePushChannel)) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(unsubscribePushChannel);
                }
                mFirebaseRemoteConfig.activateFetched();

                // If the channel did not change, this subscribes again to the topic just left.
                String subscribePushChannel = mFirebaseRemoteConfig.getString(PUSH_NOTIFICATION_CHANNEL);
                if (!TextUtils.isEmpty(subscribePushChannel)) {
                    FirebaseMessaging.getInstance().subscribeToTopic(subscribePushChannel);
                }
            }
        });
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return mFirebaseRemoteConfig;
    }
}
