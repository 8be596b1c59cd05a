/*
 * Chooses which installed browser package should host Custom Tabs. PackageManager lists the
 * handlers of a web VIEW intent and keeps those that also resolve the Custom Tabs connection
 * service.
 */
package com.galtelix.roar.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsService;

import java.util.List;

/**
 * Finds the browser that opens Custom Tabs.
 */
public class CustomTabsHelper {

    /**
     * The default browser when it serves Custom Tabs, otherwise the first browser that does; null
     * when none does.
     */
    public static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        // With no default set and several browsers installed, the resolved package can be a
        // chooser, which matches no browser below.
        ResolveInfo defaultInfo = pm.resolveActivity(viewIntent, 0);
        String defaultPackage = defaultInfo != null ? defaultInfo.activityInfo.packageName : null;

        String found = null;
        List<ResolveInfo> browsers = pm.queryIntentActivities(viewIntent, 0);
        for (ResolveInfo info : browsers) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            // A browser qualifies only if it exposes the Custom Tabs service.
            if (pm.resolveService(serviceIntent, 0) != null) {
                if (info.activityInfo.packageName.equals(defaultPackage)) {
                    return defaultPackage;
                }
                // Keeps the first capable browser in query order. For example, with A and B (the
                // default) both capable, B is returned; if B is not capable, A is returned.
                if (found == null) {
                    found = info.activityInfo.packageName;
                }
            }
        }
        return found;
    }
}
