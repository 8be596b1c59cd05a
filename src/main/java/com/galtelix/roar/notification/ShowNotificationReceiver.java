/*
 * Handles a notification broadcast by opening ShowNotificationsActivity with every extra of the
 * broadcast. The constants are the extra keys that senders and the activity share.
 */
package com.galtelix.roar.notification;

import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galtelix.roar.ui.activities.ShowNotificationsActivity;

public class ShowNotificationReceiver extends BroadcastReceiver {
	private static final String TAG = ShowNotificationReceiver.class.getSimpleName();

	public static final String NOTIFICATION_ID			= "NOTIFICATION_ID";
	public static final String NOTIFICATION_MESSAGE		= "NOTIFICATION_MESSAGE";
	public static final String NOTIFICATION_ICON		= "NOTIFICATION_ICON";
	public static final String NOTIFICATION_LAT			= "NOTIFICATION_LAT";
	public static final String NOTIFICATION_LNG			= "NOTIFICATION_LNG";
	public static final String NOTIFICATION_MARKER		= "NOTIFICATION_MARKER";
	public static final String NOTIFICATION_TITLE		= "NOTIFICATION_TITLE";
	public static final String AWARNESS_ID				= "AWARNESS_ID";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive: 16842797");
		// Falls back to -1 when the broadcast carries no notification id.
		int notificationId = intent.getIntExtra(NOTIFICATION_ID, -1);
		TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
		Intent showActivityIntent = new Intent(context, ShowNotificationsActivity.class);
		showActivityIntent.putExtras(intent.getExtras());
		// Writing the id again makes sure the key is present, holding -1 when the sender left it
		// out.
		showActivityIntent.putExtra(NOTIFICATION_ID, notificationId);
		showActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Adds the parent activities declared in the manifest before the target, so Back leads
		// into the app and does not leave it.
		taskStackBuilder.addNextIntentWithParentStack(showActivityIntent);
		taskStackBuilder.startActivities();
	}
}
