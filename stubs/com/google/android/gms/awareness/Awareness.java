// Stand-in for Google Play services' Awareness API (the GoogleApiClient flavour): the fence API
// is served by a process-wide registry, FenceRegistry.
package com.google.android.gms.awareness;

import com.google.android.gms.awareness.fence.FenceRegistry;
import com.google.android.gms.common.api.Api;

public final class Awareness {

    public static final Api<Api.ApiOptions> API = new Api<>("Awareness.API");

    public static final FenceApi FenceApi = FenceRegistry.getInstance();

    private Awareness() {
    }
}
