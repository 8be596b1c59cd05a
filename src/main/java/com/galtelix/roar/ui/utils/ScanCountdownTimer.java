/*
 * Counts down once and calls the callback's timeout when the time runs out; the one-second ticks
 * do nothing. The callback is held weakly, so a collected callback is skipped, and the reference
 * is dropped after the finish.
 */
package com.galtelix.roar.ui.utils;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class ScanCountdownTimer extends CountDownTimer {
    /**
     * One-second tick interval; onTick is empty, so this only sets how often CountDownTimer wakes.
     */
    private static final long INTERVAL = TimeUnit.SECONDS.toMillis(1);
    private WeakReference<ScanTimeoutCallback> mCallbackRef;

    public ScanCountdownTimer(long millisInFuture, @NonNull ScanTimeoutCallback callback) {
        super(millisInFuture, INTERVAL);

        this.mCallbackRef = new WeakReference<>(callback);
    }


    @Override
    public void onFinish() {
        ScanTimeoutCallback callback = mCallbackRef.get();

        if(callback != null) {
            callback.timeout();
        }

        mCallbackRef = null;
    }

    @Override public void onTick(long millisUntilFinished) {}

    public interface ScanTimeoutCallback {
        void timeout();
    }
}
