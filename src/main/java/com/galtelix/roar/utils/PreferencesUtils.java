/*
 * Reads and writes boolean flags in one private SharedPreferences file. Each named getter and
 * setter pairs a key with getBooleanValue or saveBooleanValue, which are also public for callers
 * with their own keys, such as the two public constants.
 */
package com.galtelix.roar.utils;

import android.content.Context;

@SuppressWarnings("unused")
public class PreferencesUtils {
    /**
     * Renaming this file name or any key below loses values already stored on devices, as reads
     * then fall back to defaults.
     */
    private static final String PREFERENCES_NAME = "roar_native_scanner_pref";
    private static final String AUTO_FOCUS_ENABLED = "AUTO_FOCUS_ENABLED";
    private static final String FLASH_ENABLED = "FLASH_ENABLED";
    private static final String IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH";
    public static final String IS_NEED_SHOW_GALLERY = "IS_NEED_SHOW_GALLERY";
    public static final String IS_FIRST_TIME_UNBIND_MARKER = "IS_FIRST_TIME_UNBIND_MARKER";
    private static final String GEO_HINTS_ENABLED = "GEO_HINTS_ENABLED";
    private static final String IS_ALREADY_SHOWED_GEOPERSISSION_DIALOG = "IS_ALREADY_SHOWED_GEOPERSISSION_DIALOG";
    private static final String AUDIO_RECORD_ENABLED = "AUDIO_RECORD_ENABLED";

    /**
     * Autofocus, geo hints, first launch and gallery default to true when never saved; flash,
     * audio recording and the geo dialog flag default to false.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isAutoFocusEnabled(Context context) {
        return getBooleanValue(context, AUTO_FOCUS_ENABLED, true);
    }

    public static boolean isFlashEnabled(Context context) {
        return getBooleanValue(context, FLASH_ENABLED, false);
    }

    public static boolean isGeoHintsEnabled(Context context) {
        return getBooleanValue(context, GEO_HINTS_ENABLED, true);
    }

    public static boolean isFirstLaunch(Context context) {
        // Stays true until setIsFirsthLaunch writes false.
        return getBooleanValue(context, IS_FIRST_LAUNCH, true);
    }

    public static boolean isAlreadyShowedGeoPermissionDialog(Context context) {
        return getBooleanValue(context, IS_ALREADY_SHOWED_GEOPERSISSION_DIALOG, false);
    }

    public static boolean isAudioRecordEnabled(Context context) {
        return getBooleanValue(context, AUDIO_RECORD_ENABLED, false);
    }

    /**
     * Opens the file on each call; a key stored with a non-boolean type would make getBoolean
     * throw ClassCastException.
     */
    public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static boolean isNeedShowGallery(Context context) {
        return getBooleanValue(context, IS_NEED_SHOW_GALLERY, true);
    }

    public static void setAutoFocus(Context context, boolean autoFocus) {
        saveBooleanValue(context, AUTO_FOCUS_ENABLED, autoFocus);
    }

    public static void setFlash(Context context, boolean flash) {
        saveBooleanValue(context, FLASH_ENABLED, flash);
    }

    public static void setIsFirsthLaunch(Context context, boolean isFirstLaunch) {
        saveBooleanValue(context, IS_FIRST_LAUNCH, isFirstLaunch);
    }

    public static void setIsGeoHintsEnabled(Context context, boolean isGeoHintsEnabled) {
        saveBooleanValue(context, GEO_HINTS_ENABLED, isGeoHintsEnabled);
    }

    public static void setAlreadyShowedGeoPermissionDialog(Context context, boolean isAlreadyShowedGeoPermissionDialog) {
        saveBooleanValue(context, IS_ALREADY_SHOWED_GEOPERSISSION_DIALOG, isAlreadyShowedGeoPermissionDialog);
    }

    public static void setAudioRecord(Context context, boolean isAudioRecordEnabled) {
        saveBooleanValue(context, AUDIO_RECORD_ENABLED, isAudioRecordEnabled);
    }

    public static void setIsNeedShowGallery(Context context, boolean isNeedShowGallery) {
        saveBooleanValue(context, IS_NEED_SHOW_GALLERY, isNeedShowGallery);
    }

    public static void saveBooleanValue(Context context, String param, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following read sees the new value but no write error is reported.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean(param, value).apply();
    }
}
