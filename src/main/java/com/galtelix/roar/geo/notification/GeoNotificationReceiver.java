/*
 * Turns each broadcast into one AbsAction subclass, chosen by a substring of the intent action. It
 * passes the goAsync PendingResult so the action can keep working after onReceive returns.
 * List-fetch results are processed only on success. Show-geo actions go to
 * ShowGeoNotificationAction. Every other action, boot completion included, reinitialises
 * notifications.
 */
package com.galtelix.roar.geo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtelix.roar.geo.action.AbsAction;
import com.galtelix.roar.geo.action.InitUpdateNotificationAction;
import com.galtelix.roar.geo.action.ProcessingGeoNotificationListAction;
import com.galtelix.roar.geo.action.ShowGeoNotificationAction;
import com.callero.services.NetworkIntentService;

public class GeoNotificationReceiver extends BroadcastReceiver {

    public static final String TAG = "GeoNotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        AbsAction concreteAction = null;
        // contains rather than equals, so action names that carry a prefix or suffix still match.
        if (action.contains("ACTION_ROAR_GET_LIST_OF_GEO_NOTIFICATIONS")) {
            // A missing result code counts as success.
            int actionResultCode = intent.getIntExtra(NetworkIntentService.EXTRA_ACTION_RESULT_CODE, NetworkIntentService.RESULT_CODE_SUCCESS);
            if (actionResultCode == NetworkIntentService.RESULT_CODE_SUCCESS) {
                concreteAction = new ProcessingGeoNotificationListAction(context, intent);
            }
        } else if (action.contains(ShowGeoNotificationAction.ACTION_SHOW_GEO_NOTIFICATION)) {
            concreteAction = new ShowGeoNotificationAction(context, intent);
        } else {
            // After a reboot, the action is marked as not coming from the Awareness API.
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                intent.putExtra(InitUpdateNotificationAction.IS_FROM_AWARNESS_API_PARAM, false);
            }
            concreteAction = new InitUpdateNotificationAction(context, intent);
        }

        // The action is null only for a failed list fetch; goAsync is then never called, so the
        // broadcast finishes normally.
        if (concreteAction != null) {
            concreteAction.intentProcessing(goAsync());
        }

    }
}
