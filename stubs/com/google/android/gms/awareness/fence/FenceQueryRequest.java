// Stand-in for Google Play services' Awareness fence API: which fences a query asks for.
package com.google.android.gms.awareness.fence;

public final class FenceQueryRequest {

    private FenceQueryRequest() {
    }

    /** Asks for every registered fence. */
    public static FenceQueryRequest all() {
        return new FenceQueryRequest();
    }
}
