/*
 * Production implementation of Schedulers: io and computation delegate to RxJava's shared pools,
 * and mainThread delegates to AndroidSchedulers on the main looper.
 */
package com.galtelix.roar.ui;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * RxJava's io and computation schedulers and Android's main thread.
 */
public class SchedulersFactory implements Schedulers {

    /**
     * Holds no state, so every instance returns the same shared RxJava schedulers.
     */
    public static SchedulersFactory newInstance() {
        return new SchedulersFactory();
    }

    @Override
    public Scheduler io() {
        // Fully qualified because this package's own Schedulers interface shadows RxJava's
        // Schedulers class.
        return io.reactivex.schedulers.Schedulers.io();
    }

    @Override
    public Scheduler computation() {
        return io.reactivex.schedulers.Schedulers.computation();
    }

    @Override
    public Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }
}
