// Stand-in for Google Play services' Awareness fence API: query and update the registered fences.
package com.google.android.gms.awareness;

import com.google.android.gms.awareness.fence.FenceQueryRequest;
import com.google.android.gms.awareness.fence.FenceQueryResult;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface FenceApi {

    PendingResult<FenceQueryResult> queryFences(GoogleApiClient client, FenceQueryRequest request);

    PendingResult<Status> updateFences(GoogleApiClient client, FenceUpdateRequest request);
}
