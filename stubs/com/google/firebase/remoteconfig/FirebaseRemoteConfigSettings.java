// Stand-in for Firebase Remote Config's settings (the legacy API with developer mode).
package com.google.firebase.remoteconfig;

/**
 * Keeps only the developer-mode flag, with no isDeveloperModeEnabled getter, unlike Firebase's
 * class.
 */
public class FirebaseRemoteConfigSettings {

    public static class Builder {
        private boolean mDeveloperModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            mDeveloperModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(mDeveloperModeEnabled);
        }
    }

    private final boolean mDeveloperModeEnabled;

    private FirebaseRemoteConfigSettings(boolean developerModeEnabled) {
        mDeveloperModeEnabled = developerModeEnabled;
    }

    @Override
    public String toString() {
        return "FirebaseRemoteConfigSettings{developerMode=" + mDeveloperModeEnabled + "}";
    }
}
