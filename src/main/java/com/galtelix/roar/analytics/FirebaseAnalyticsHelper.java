package com.galtelix.roar.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.galtelix.roar.RoarApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends screens and user actions to Firebase Analytics: the category is the event's name, the
 * action and optional label its parameters.
 */
public class FirebaseAnalyticsHelper {

    public static void sendScreen(Activity activity, String screenName) {
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, null);
    }

    public static void sendAction(String category, String action) {
        sendAction(category, action, null);
    }

    public static void sendAction(String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("action", action);
        if (label != null) {
            params.putString("label", label);
        }
        FirebaseAnalytics.getInstance(RoarApplication.APP).logEvent(category, params);
    }
}
