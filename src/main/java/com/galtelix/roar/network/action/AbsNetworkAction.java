package com.galtelix.roar.network.action;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.galtelix.roar.network.model.Error;

import java.util.Locale;

import retrofit2.Call;

/**
 * Define API network request action.
 * <p/>
 * Every network action must be executed in background thread (AsyncTask, Service, etc) by
 * executing {@link #makeApiCall(Context)} to avoid ANR (android not responding) warning
 */

public abstract class AbsNetworkAction<R extends Parcelable, L extends ApiActionResultListener> implements Parcelable {

    private final static String TAG = "AbsNetworkAction";

    private final static String ACTION_NAME_PATTERN = "%s.%s";

    private L mListener;

    /**
     * Get action name
     */
    public abstract String getAction();

    /**
     * Get API call that will be used for response
     */
    public abstract Call<R> getApiCall();

    /**
     * Check if network action is global
     */
    public boolean isGlobal() {
        return false;
    }

    /**
     * Method for performing result operations before receiving by user
     */
    public R resultPostProcessing(Context context, R result) {
        return result;
    }

    /**
     * Make API call (request to the API server for pending action) and receive result from the API.
     * Execute this method only in background thread (separate async thread, service, etc) to avoid ANR
     * (android application not responding) problems.
     */
    public void makeApiCall(Context context) {
        Call<R> call = getApiCall();
        R result = null;
        try {
            // execute() blocks the calling thread. body() is null for a non-success response, and
            // that null goes on to post-processing and the listener.
            result = call.execute().body();
            result = resultPostProcessing(context, result);
        } catch (Exception ex) {
            Log.e(TAG, null, ex);
            if (mListener != null) {
                Error error = new Error();
                error.setMessage(ex.getMessage());
                mListener.receiveError(error);
            }
            // The error is the outcome: no result follows it.
            return;
        }
        if (mListener != null) {
            mListener.receiveResult(result);
        }
    }

    public void setListener(L listener) {
        mListener = listener;
    }

    public static String getAction(@NonNull Context context, @NonNull AbsNetworkAction action) {
        return getAction(context, action.getAction());
    }

    /**
     * Builds "<package>.<action>", e.g. package "a.b" with action "login" gives "a.b.login".
     * Locale.US keeps the output independent of device locale. Returns null for an empty action or
     * a null context.
     */
    public static String getAction(@NonNull Context context, @NonNull String action) {
        String result = null;
        if (context != null && !TextUtils.isEmpty(action)) {
            result = String.format(Locale.US, ACTION_NAME_PATTERN, context.getPackageName(), action);
        }
        return result;
    }
}
