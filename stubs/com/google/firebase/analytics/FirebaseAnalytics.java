// Stand-in for Firebase Analytics: there is no analytics service to send to, so each event and
// screen view is written to the log (tag "FirebaseAnalytics").
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

/**
 * Each call only writes one log line; parameters print as {a=1, b=x}, with keys sorted, and a null
 * bundle prints {}.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored, and every caller gets the same instance.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + " " + describe(params));
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        String screenClass = screenClassOverride != null
                ? screenClassOverride : activity.getClass().getSimpleName();
        Log.i(TAG, "screen " + screenName + " (" + screenClass + ")");
    }

    @SuppressWarnings("deprecation")
    private static String describe(Bundle params) {
        StringBuilder text = new StringBuilder("{");
        if (params != null) {
            Set<String> keys = new TreeSet<>(params.keySet());
            for (String key : keys) {
                if (text.length() > 1) {
                    text.append(", ");
                }
                text.append(key).append('=').append(params.get(key));
            }
        }
        return text.append('}').toString();
    }
}
