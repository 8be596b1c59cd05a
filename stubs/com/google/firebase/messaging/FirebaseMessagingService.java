// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. As on a device, a message
// arrives as a start of the service with the action com.google.firebase.MESSAGING_EVENT and the
// message in the intent's extras (FirebaseMessaging.deliver sends such an intent).
// onMessageReceived runs on a background thread; the service stops itself afterwards.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** Called on a background thread for each message delivered to the app. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Bundle extras = intent.getExtras();
        final RemoteMessage message = new RemoteMessage(extras != null ? extras : new Bundle());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(message);
                } finally {
                    stopSelf(startId);
                }
            }
        }, "FirebaseMessagingService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
