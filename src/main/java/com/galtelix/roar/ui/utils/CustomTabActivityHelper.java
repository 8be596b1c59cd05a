/*
 * Opens a web link in a Custom Tab with the app's primary colour as toolbar colour, or hands the
 * link to WebviewFallback when CustomTabsHelper returns no package to use.
 */
package com.galtelix.roar.ui.utils;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.galtelix.roar.R;

public class CustomTabActivityHelper {

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, WebviewFallback fallback) {
        String packageName = CustomTabsHelper.getPackageNameToUse(activity);

        // With no package and a null fallback, nothing is opened.
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            // Setting the package makes launchUrl open the tab in that app rather than letting the
            // system pick a handler.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    public static void openWebPageByLink(Activity activity, String link) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        builder.setToolbarColor(activity.getResources().getColor(R.color.colorPrimary));
        builder.setSecondaryToolbarColor(Color.WHITE);

        CustomTabActivityHelper.openCustomTab(activity, builder.build(), Uri.parse(link), new WebviewFallback());
    }

}
