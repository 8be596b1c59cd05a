// Stand-in for Firebase Remote Config (the legacy API: setDefaults, fetch, activateFetched).
// There is no Firebase project to fetch from, so the values are the defaults the app gives, from a
// map or from an XML resource in the defaults format:
// <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>.
// A fetch succeeds with nothing new, and there is never anything to activate.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig sInstance;

    private Map<String, String> mDefaults = new HashMap<>();
    private FirebaseRemoteConfigSettings mSettings =
            new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
    }

    /** Replaces the defaults with these; each value is kept as its string form. */
    public void setDefaults(Map<String, Object> defaults) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        synchronized (this) {
            mDefaults = values;
        }
    }

    /** Replaces the defaults with those of an XML resource; a resource that fails to parse is logged and ignored. */
    public void setDefaults(int resourceId) {
        Map<String, String> values = new HashMap<>();
        XmlResourceParser parser = application().getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                 event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("entry".equals(parser.getName())) {
                        key = null;
                        value = null;
                    } else if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())
                        && key != null && value != null) {
                    values.put(key, value);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read the defaults resource " + resourceId, e);
            return;
        } finally {
            parser.close();
        }
        synchronized (this) {
            mDefaults = values;
        }
    }

    /** The value, or "" when there is none. */
    public synchronized String getString(String key) {
        String value = mDefaults.get(key);
        return value != null ? value : "";
    }

    /** The value as a long, or 0 when there is none or it is not a whole number. */
    public synchronized long getLong(String key) {
        String value = mDefaults.get(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Completes successfully at once: there is no server, so nothing new is fetched. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new Task<>(null);
    }

    /** Nothing has been fetched, so there is nothing to activate. */
    public boolean activateFetched() {
        return false;
    }

    // Firebase finds the application without being handed a context (its own start-up provider
    // does that); the stand-in asks the framework's ActivityThread for it.
    private static Context application() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application != null) {
                return (Context) application;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reach the application", e);
        }
        throw new IllegalStateException("no application is running");
    }
}
