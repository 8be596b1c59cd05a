// Stand-in for Google Play services' common API: the status of a call; code 0 means success.
package com.google.android.gms.common.api;

public final class Status implements Result {

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + "}";
    }
}
