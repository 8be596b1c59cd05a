package com.galtelix.roar.ui;

import io.reactivex.Scheduler;

/**
 * The schedulers the view models and screens run their work on.
 */
public interface Schedulers {

    Scheduler io();

    Scheduler computation();

    Scheduler mainThread();
}
