/*
 * Forwards a tapped notification's data URI and extras to MainActivity.
 */
package com.galtelix.roar.notification.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galtelix.roar.ui.activities.MainActivity;

public class FirebaseNotificationReceiver extends BroadcastReceiver {
	private static final String TAG = FirebaseNotificationReceiver.class.getSimpleName();


	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive: 16842797");
		Intent mainActivity = new Intent(context, MainActivity.class);
		mainActivity.setData(intent.getData());
		if (intent.getExtras() != null) {
			mainActivity.putExtras(intent.getExtras());
		}
		// NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP with
		// SINGLE_TOP reuses a running MainActivity, which then gets the intent through
		// onNewIntent.
		mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(mainActivity);
	}
}
