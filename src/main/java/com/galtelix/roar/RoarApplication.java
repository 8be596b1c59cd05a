/*
 * Process-wide setup and shared state. onCreate publishes the instance in APP first. It then
 * starts the image loader, the Facebook SDK, the notification channels, the remote-config fetch
 * and the geo controller, in that order. The getters return objects built there, so they work only
 * after onCreate has run. The web session's cookies are stored in private preferences as one
 * header string, saved whole and split into entries on read.
 */
package com.galtelix.roar;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.galtelix.roar.geo.GeoController;
import com.galtelix.roar.utils.FirebaseManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sets up what the screens and services take for granted: the image loader, the Facebook SDK, the
 * remote config, the geo controller and the notification channels the code posts to.
 */
public class RoarApplication extends Application {

    /**
     * Static handle filled at the start of onCreate; FirebaseAnalyticsHelper reads it as its
     * context when logging events.
     */
    public static RoarApplication APP;

    private static final String PREFERENCES_NAME = "roar_web_session";
    private static final String COOKIES = "COOKIES";

    private FirebaseManager mFirebaseManager;
    private GeoController mGeoController;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the rest of setup, so code reaching APP from here on finds the live
        // instance.
        APP = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        FacebookSdk.sdkInitialize(this);
        createNotificationChannels();
        mFirebaseManager = new FirebaseManager(this);
        mFirebaseManager.fetchRemoteConfig();
        mGeoController = new GeoController(this);
    }

    private void createNotificationChannels() {
        // Notification channels exist only from Android O on; below it, the method returns without
        // creating any.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // These channel IDs must match the IDs that notifications are posted with. Once a channel
        // exists on a device, the system keeps its importance, so changing the importance here
        // does not alter that channel.
        manager.createNotificationChannel(new NotificationChannel("service_notification",
                getString(R.string.service_notification_channel), NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel("geo_notification",
                getString(R.string.geo_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel("in_app_notification",
                getString(R.string.in_app_notification_channel), NotificationManager.IMPORTANCE_HIGH));
    }

    public GeoController getGeoController() {
        return mGeoController;
    }

    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return mFirebaseManager.getRemoteConfig();
    }

    /**
     * The web session's cookies, one "name=value" entry each, as last saved; empty when none were
     * ever saved.
     */
    public List<String> getCookies() {
        String cookies = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).getString(COOKIES, null);
        List<String> list = new ArrayList<>();
        if (cookies != null) {
            // Example: "a=1; b=2" splits into "a=1" and " b=2", and trim turns these into "a=1"
            // and "b=2".
            for (String cookie : Arrays.asList(cookies.split(";"))) {
                list.add(cookie.trim());
            }
        }
        return list;
    }

    /**
     * Keeps a whole cookie header string ("a=1; b=2"), so the session survives a restart.
     */
    public void saveCookies(String cookies) {
        // Null or empty input is stored as "", so the key is present after any save; apply writes
        // to disk asynchronously.
        getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).edit()
                .putString(COOKIES, TextUtils.isEmpty(cookies) ? "" : cookies).apply();
    }
}
