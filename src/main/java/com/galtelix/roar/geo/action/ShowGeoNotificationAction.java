/*
 * Shows or removes a geofence notification depending on the Awareness fence state carried by the
 * intent held by AbsAction, and runs as that base class's doAction step. When the fence state is
 * FALSE, it cancels the notification whose id is in the NOTIFICATION_ID extra. When the state is
 * TRUE, it builds a notification from the title, message and marker-image extras. Tapping that
 * notification broadcasts the second action name with every original extra plus the fence key.
 */
package com.galtelix.roar.geo.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.awareness.fence.FenceState;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galtelix.roar.R;

public class ShowGeoNotificationAction extends AbsAction {
    private static final String TAG = "ShowGeoNotificationAction";
    /**
     * GeoNotificationReceiver routes any action whose name contains this string to this class.
     */
    public static String ACTION_SHOW_GEO_NOTIFICATION      = "ACTION_SHOW_GEO_NOTIFICATION";
    public static String ACTION_ACTIVATE_GEO_NOTIFICATION = "ACTION_ACTIVATE_GEO_NOTIFICATION";


    public ShowGeoNotificationAction(@NonNull Context context, @NonNull Intent newIntent) {
        super(context, newIntent);
    }

    @Override
    protected void doAction() {

        Intent intent = getIntent();
        Context context = getContext();

        //resolve awareness fence
        FenceState fenceState = FenceState.extract(intent);
        // Defaults to -1 when the extra is absent. The same id is used to cancel the notification,
        // to post it and as the PendingIntent request code, so each id gets its own tap intent.
        int notificationId = intent.getIntExtra("NOTIFICATION_ID", -1);
        int state = fenceState.getCurrentState();
        // Only FALSE and TRUE are handled, so any other fence state does nothing.
        switch (state) {
            case FenceState.FALSE:
                // remove notification
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getContext());
                notificationManager.cancel(notificationId);
                break;
            case FenceState.TRUE:
                String title = intent.getStringExtra("NOTIFICATION_TITLE");
                String message = intent.getStringExtra("NOTIFICATION_MESSAGE");
                String imgUrl = intent.getStringExtra("NOTIFICATION_MARKER");
                // loadImageSync blocks the calling thread until the marker image is loaded or
                // fails.
                Bitmap img = ImageLoader.getInstance().loadImageSync(imgUrl);

                // On Android 8.0 and later, a notification posted to a channel id that has not
                // been created is not shown.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "geo_notification");
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setLargeIcon(img);
                notificationBuilder.setContentText(message);
                notificationBuilder.setSmallIcon(R.drawable.combined_shape);
                notificationBuilder.setCategory(NotificationCompat.CATEGORY_PROMO);
                notificationBuilder.setColor(Color.BLUE);
                // Auto-cancel removes the notification when the user taps it.
                notificationBuilder.setAutoCancel(true);


                Intent notificationIntent = new Intent(getActionName(getContext(), ACTION_ACTIVATE_GEO_NOTIFICATION));
                // Copying every extra lets the activation handler read NOTIFICATION_ID and the
                // other fields of the original broadcast.
                notificationIntent.putExtras(intent.getExtras());
                notificationIntent.putExtra("AWARNESS_ID", fenceState.getFenceKey());
                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code,
                // so a tap always carries the newest extras.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                notificationBuilder.setContentIntent(pendingIntent);

                // show notification
                notificationManager = NotificationManagerCompat.from(getContext());
                notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }
}
