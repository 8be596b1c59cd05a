package com.galtelix.roar.vuforia;

import android.content.Context;

import com.galtelix.roar.R;

/**
 * The words for the error codes the AR control reports: the cloud recognition's negative query
 * statuses (-3 no network, -4 service not available, any other one a recognition error).
 */
public class VuforiaUtils {

    private static final int NO_NETWORK = -3;
    private static final int SERVICE_NOT_AVAILABLE = -4;

    public static String getStatusTitleString(Context context, int code) {
        switch (code) {
            case NO_NETWORK:
                return context.getString(R.string.cloud_error_no_network_title);
            case SERVICE_NOT_AVAILABLE:
                return context.getString(R.string.cloud_error_service_not_available_title);
            default:
                return context.getString(R.string.cloud_error_title);
        }
    }

    public static String getStatusDescString(Context context, int code) {
        switch (code) {
            case NO_NETWORK:
                return context.getString(R.string.cloud_error_no_network_desc);
            case SERVICE_NOT_AVAILABLE:
                return context.getString(R.string.cloud_error_service_not_available_desc);
            default:
                return context.getString(R.string.cloud_error_desc, code);
        }
    }
}
