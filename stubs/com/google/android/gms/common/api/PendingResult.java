// Stand-in for Google Play services' common API: the result of a call made through a
// GoogleApiClient. Here every call has its answer at once; like Play services, the callback is
// still run on the main looper, never inside setResultCallback.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
