/*
 * Base for geo actions that a broadcast receiver hands off. It holds the receiver's Context and
 * Intent, runs the subclass's doAction on a new thread, and finishes the broadcast's PendingResult
 * afterwards, so the broadcast stays pending until the work ends.
 */
package com.galtelix.roar.geo.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.Locale;

public abstract class AbsAction implements IIntentBaseGeoAction {

    private static final String ACTION_NAME_PATTERN = "%s.%s";

    private Context mContext;
    private Intent mIntent;

    public AbsAction(@NonNull Context context, @NonNull Intent intent) {
        mContext = context;
        mIntent = intent;
    }

    protected final Context getContext() {
        return mContext;
    }

    protected final Intent getIntent() {
        return mIntent;
    }

    @Override
    public final void intentProcessing(final BroadcastReceiver.PendingResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doAction();

                // Called only after doAction returns, which keeps the broadcast alive while
                // subclasses block on their latches.
                result.finish();
            }
        }).start();
    }

    protected abstract void doAction();

    /**
     * Prefixes the package name; for example, package p and name X give p.X, so action strings are
     * scoped to this app.
     */
    public static final String getActionName(Context context, String actionName) {
        return String.format(Locale.US, ACTION_NAME_PATTERN, context.getPackageName(), actionName);
    }
}
