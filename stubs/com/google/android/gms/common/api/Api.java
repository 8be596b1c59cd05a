// Stand-in for Google Play services' common API: a named service that a GoogleApiClient is built
// with (LocationServices.API, Awareness.API).
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    /** Options an API may take; the APIs used here take none. */
    public interface ApiOptions {
    }

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
