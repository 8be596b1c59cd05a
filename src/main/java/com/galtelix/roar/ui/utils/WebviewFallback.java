package com.galtelix.roar.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galtelix.roar.ui.activities.WebviewActivity;

/**
 * Opens a page in the app's own web view when no browser serves Custom Tabs.
 */
public class WebviewFallback {

    public void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, WebviewActivity.class);
        intent.putExtra(WebviewActivity.EXTRA_URL, uri.toString());
        activity.startActivity(intent);
    }
}
