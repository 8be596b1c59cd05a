/*
 * Runs network actions off the main thread in a started service and broadcasts each outcome.
 * startAction wraps the action in a parcelable runner inside the start intent. onStartCommand
 * queues that intent's extras, tagged with its start id, on a handler thread, which runs the
 * action and then asks the service to stop. The runner installs itself as the action's listener,
 * so the result or error comes back through sendResult, which fills the result intent and sends it
 * as a global or local broadcast. On Android 8.0 and later, background starts keep the service in
 * the foreground with a sync notification until no action is queued.
 */
package com.callero.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtelix.roar.R;
import com.galtelix.roar.network.action.AbsNetworkAction;
import com.galtelix.roar.network.action.ApiActionResultListener;
import com.galtelix.roar.network.model.Error;

public class NetworkIntentService extends Service implements ApiCallResultSender {
    private static final String TAG = NetworkIntentService.class.getSimpleName();

    public static final String EXTRA_ACTION_RESULT = "EXTRA_ACTION_RESULT";
    public static final String EXTRA_ACTION_RESULT_CODE = "EXTRA_ACTION_RESULT_CODE";
    public static final String EXTRA_ACTION_ID_CODE = "EXTRA_ACTION_ID_CODE";
    public static final String EXTRA_IS_FROM_BACKGROUND = "EXTRA_IS_FROM_BACKGROUND";

    private static final int SYNC_NOTIFY_ID = 1;

    public static final int RESULT_CODE_SUCCESS = 1;
    public static final int RESULT_CODE_FAIL = -1;

    private static final String ACTION_CANCEL = "ACTION_CANCEL";
    private static final String ACTION_RUN = "ACTION_RUN";
    private static final String EXTRA_RUNNER = "EXTRA_RUNNER";

    private Handler mHandler;
    private HandlerThread mHandlerThread;

    public NetworkIntentService() {
        // The worker thread starts in the constructor, so each service instance owns one from
        // creation; onDestroy quits it.
        initLooperThread();
    }

    private void initLooperThread() {
        mHandlerThread = new HandlerThread("RoarNetwrokIntentService[" + SystemClock.elapsedRealtimeNanos() + "]");
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The message data is the start intent's extras, so the runner is rebuilt from its
                // parcel here and has no receiver until runApiCall sets one.
                SimpleActionRunner runner = msg.getData().getParcelable(EXTRA_RUNNER);
                runner.runApiCall(getApplicationContext(), NetworkIntentService.this);
                // Stops the service unless a later start is still to be handled.
                stopSelf(msg.arg1);
            }
        };
    }

    public static long startAction(Context context, AbsNetworkAction action, boolean isFromBackground) {
        // The same nanosecond value goes into the runner and is returned, so a caller can match it
        // against EXTRA_ACTION_ID_CODE in the result broadcast.
        final long id = SystemClock.elapsedRealtimeNanos();

        Intent it = new Intent(context, NetworkIntentService.class);
        it.setAction(ACTION_RUN);

        it.putExtra(EXTRA_RUNNER, new SimpleActionRunner(context, id, isFromBackground, action));
        // Copied outside the runner so that onStartCommand can read the flag without unparceling
        // the runner.
        it.putExtra(EXTRA_IS_FROM_BACKGROUND, isFromBackground);

        if (isFromBackground) {
            // On Android 8.0 and later, startForegroundService obliges the service to call
            // startForeground soon after starting; onStartCommand does this for background starts.
            ContextCompat.startForegroundService(context, it);
        } else {
            context.startService(it);
        }
        return id;
    }

    public static void cancelAllAction(Context context) {
        // Goes through startService like a normal start, so the cancel is handled in
        // onStartCommand on the main thread rather than queued behind running actions.
        Intent it = new Intent(context, NetworkIntentService.class);
        it.setAction(ACTION_CANCEL);
        context.startService(it);
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // Cancel drops queued actions and replaces the worker thread. quit() does not
                // interrupt an action already inside handleMessage. The dropped actions send no
                // results, so the foreground state ends here.
                mHandler.removeCallbacksAndMessages(null);
                mHandlerThread.quit();
                initLooperThread();
                stopForeground(true);
                stopSelf(startId);
            } else {
                // A missing flag defaults to background, which puts the service in the foreground.
                boolean isFromBg = intent.getBooleanExtra(EXTRA_IS_FROM_BACKGROUND, true);
                if (isFromBg && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Notification notification =
                            new Notification.Builder(this, "service_notification")
                                    .setContentTitle(getString(R.string.app_name))
                                    .setContentText(getString(R.string.roar_service_sync_text))
                                    .setAutoCancel(true)

                                    .build();
                    startForeground(SYNC_NOTIFY_ID, notification);
                }

                // Message.obtain leaves what at 0, the code that sendResult checks with
                // hasMessages(0) to see whether actions are still queued.
                Message m = Message.obtain(mHandler);
                m.setData(intent.getExtras());
                // The start id rides along so the handler can call stopSelf for exactly this start
                // once the action has run.
                m.arg1 = startId;

                m.sendToTarget();
            }
        }
        // Not sticky: if the process is killed, queued actions are not redelivered, and the
        // service is not restarted without a new start.
        return START_NOT_STICKY;
    }

    @Override
    public void sendResult(Intent resultIntent, int resultCode, long id, Parcelable result, boolean isFromBackground, boolean isGlobal) {
        resultIntent.putExtra(EXTRA_ACTION_RESULT, result);
        resultIntent.putExtra(EXTRA_ACTION_RESULT_CODE, resultCode);
        resultIntent.putExtra(EXTRA_ACTION_ID_CODE, id);
        // Global results go out through the app context's system broadcast; all others stay inside
        // the process through LocalBroadcastManager.
        if (isGlobal) {
            getApplicationContext().sendBroadcast(resultIntent);
        } else {
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(resultIntent);
        }

        if (isFromBackground && !mHandler.hasMessages(0)) {
            // Once no action is queued, this removes the notification and leaves the foreground
            // state; the handler then stops the service.
            stopForeground(true);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        mHandlerThread.quit();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Carries one action, its id, the result intent and the background flag through the start
     * intent's extras, and turns the action's listener callbacks into sendResult calls. The
     * receiver is not parcelled, so runApiCall must run before the action reports back.
     */
    private static class SimpleActionRunner implements ApiActionResultListener, Parcelable {
        private final AbsNetworkAction mAction;
        private final long mId;
        private final Intent mResultIntent;
        private ApiCallResultSender mReceiver;
        private boolean mIsFromBackground;

        public SimpleActionRunner(Context context, long id, boolean isFromBackground, AbsNetworkAction action) {
            mAction = action;
            // The result intent's action string comes from the network action, so receivers can
            // filter broadcasts per action.
            mResultIntent = new Intent(AbsNetworkAction.getAction(context, mAction));
            mIsFromBackground = isFromBackground;
            mId = id;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the order the Parcel constructor reads them (action, id,
            // intent, flag byte), so the two must change together.
            dest.writeParcelable(mAction, flags);
            dest.writeLong(mId);
            dest.writeParcelable(mResultIntent, flags);
            dest.writeByte((byte) (mIsFromBackground ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected SimpleActionRunner(Parcel in) {
            mAction = in.readParcelable(AbsNetworkAction.class.getClassLoader());
            mId = in.readLong();
            mResultIntent = in.readParcelable(Intent.class.getClassLoader());
            mIsFromBackground = in.readByte() == 1;
        }

        @Override
        public void receiveError(Error error) {
            mReceiver.sendResult(mResultIntent, RESULT_CODE_FAIL, mId, error, mIsFromBackground, mAction.isGlobal());
        }

        @Override
        public void receiveResult(Parcelable result) {
            mReceiver.sendResult(mResultIntent, RESULT_CODE_SUCCESS, mId, result, mIsFromBackground, mAction.isGlobal());
        }

        public void runApiCall(Context context, ApiCallResultSender receiver) {
            mReceiver = receiver;
            // The listener is set before the call starts, so a result delivered during makeApiCall
            // already reaches this runner.
            mAction.setListener(this);
            mAction.makeApiCall(context);
        }

        public static final Parcelable.Creator<SimpleActionRunner> CREATOR = new Creator<SimpleActionRunner>() {
            @Override
            public SimpleActionRunner createFromParcel(Parcel source) {
                return new SimpleActionRunner(source);
            }

            @Override
            public SimpleActionRunner[] newArray(int size) {
                return new SimpleActionRunner[size];
            }
        };

        @Override
        public String toString() {
            return "SimpleActionRunner{" +
                    "mAction=" + mAction +
                    ", mId=" + mId +
                    ", mResultIntent=" + mResultIntent +
                    ", mReceiver=" + mReceiver +
                    '}';
        }
    }
}
