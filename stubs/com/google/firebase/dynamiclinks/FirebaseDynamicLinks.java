// Stand-in for Firebase Dynamic Links. There is no link service to ask, so the link is read from
// the intent itself: a dynamic link carries its deep link in the "link" query parameter of the
// intent's data. An intent without one gives a task whose result is null.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data != null && data.isHierarchical()) {
            String link = data.getQueryParameter("link");
            if (!TextUtils.isEmpty(link)) {
                return new Task<>(new PendingDynamicLinkData(Uri.parse(link)));
            }
        }
        return new Task<>(null);
    }
}
