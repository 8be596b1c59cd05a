/*
 * Turns each FCM data message into a high-priority notification on the in-app channel. The
 * notification can show a big cover picture. Tapping it sends a broadcast to
 * FirebaseNotificationReceiver. That broadcast carries roarLink as its data URI and markerId and
 * url as extras, the same keys NotificationHelper's deep-link path reads.
 */
package com.galtelix.roar.notification.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.galtelix.roar.R;
import com.galtelix.roar.notification.NotificationHelper;

import java.util.Map;

public class FirebaseNotificationService extends FirebaseMessagingService {

	public static final String	KEY_MARKER_ID	= "markerId";
	public static final String	KEY_URL			= "url";

	private static final String	TAG			= FirebaseNotificationService.class.getSimpleName();
	private static final String	KEY_BODY	= "body";
	private static final String	KEY_TITLE	= "title";
	private static final String	KEY_ROAR_LINK	= "roarLink";
	private static final String	KEY_COVER	= "cover";


	private void sendNotification(Map<String, String> data) {
		Intent intent = new Intent(this, FirebaseNotificationReceiver.class);
		String roarLink = null;
		// Link, url and marker extras are attached only when roarLink is non-empty; otherwise the
		// tap broadcast carries no data.
		if (!TextUtils.isEmpty(roarLink = data.get(KEY_ROAR_LINK))) {
			intent.setData(Uri.parse(roarLink));
			intent.putExtra(KEY_URL, data.get(KEY_URL));
			intent.putExtra(KEY_MARKER_ID, data.get(KEY_MARKER_ID));
		}
		// Request code 0 and the same target make every notification share one PendingIntent.
		// FLAG_UPDATE_CURRENT overwrites its extras with the latest message, and FLAG_ONE_SHOT
		// lets it fire only once.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		Bitmap bigPicture = null;
		String imagePath = data != null ? data.get(KEY_COVER) : null;
		if(imagePath != null) {
			// Loads the cover synchronously on the calling thread, so a slow download delays the
			// notification.
			bigPicture = ImageLoader.getInstance().loadImageSync(imagePath);
		}
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(this, NotificationHelper.IN_APP_CHANNEL)
						.setSmallIcon(R.drawable.combined_shape)
						.setCategory(NotificationCompat.CATEGORY_PROMO)
						.setColor(Color.BLUE)
						.setContentTitle(data.get(KEY_TITLE))
						.setContentText(data.get(KEY_BODY))
						.setAutoCancel(true)
						.setPriority(NotificationCompat.PRIORITY_HIGH)
						.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
						.setContentIntent(pendingIntent);
		if(bigPicture != null) {
			// The cover is decoded a second time at the platform's large-icon size, but only when
			// the full picture loaded.
			Bitmap largeIcon = ImageLoader.getInstance().loadImageSync(imagePath, new ImageSize(
					getApplicationContext().getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
					getApplicationContext().getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height)
			));
			notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
							.bigPicture(bigPicture)
							.setBigContentTitle(data.get(KEY_TITLE))
							.setSummaryText(data.get(KEY_BODY)))
							;
			if(largeIcon != null) {
				notificationBuilder.setLargeIcon(largeIcon);
			}
		}
		NotificationManager
				notificationManager = (NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE);

		// A fixed id of 0 makes each new message replace the notification already shown, so at
		// most one is visible.
		notificationManager.notify(0, notificationBuilder.build());
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d(TAG, "From: " + remoteMessage.getFrom());
		if (remoteMessage.getData() != null) {
			sendNotification(remoteMessage.getData());
		}
	}
}
