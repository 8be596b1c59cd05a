// Stand-in for Google Play services' Tasks API. The calls that return tasks here have their
// answer at once, so a task is created already completed with its result; a success listener is
// run on the executor it is added with.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public final class Task<TResult> {

    private final TResult mResult;

    /** A task that has completed successfully with this result. */
    public Task(TResult result) {
        mResult = result;
    }

    public Task<TResult> addOnSuccessListener(Executor executor,
                                              final OnSuccessListener<? super TResult> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(mResult);
            }
        });
        return this;
    }
}
