// Stand-in for Google Play services' common library: the outcome of a failed GoogleApiClient
// connection, reduced to its error code.
package com.google.android.gms.common;

public class ConnectionResult {

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + mErrorCode + "}";
    }
}
