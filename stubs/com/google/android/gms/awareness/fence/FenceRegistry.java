// Stand-in for the Play services side of the Awareness fence API: one process-wide registry of
// fences. It evaluates every kept fence against a location and, when a fence's state changes,
// fires the fence's PendingIntent with the key and the new state filled in (FenceState.extract
// reads them). Locations come from the framework's LocationManager, for which the registry listens
// once fences are added, from the last known location when a fence is added, and from
// onLocation(Context, Location), which a test may call directly.
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.awareness.FenceApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FenceRegistry implements FenceApi {

    private static final String TAG = "FenceRegistry";

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER,
            LocationManager.FUSED_PROVIDER
    };

    private static final FenceRegistry INSTANCE = new FenceRegistry();

    private static final class Entry {
        final AwarenessFence fence;
        final PendingIntent pendingIntent;
        int state;

        Entry(AwarenessFence fence, PendingIntent pendingIntent, int state) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
            this.state = state;
        }
    }

    private static final class Firing {
        final String key;
        final int state;
        final PendingIntent pendingIntent;

        Firing(String key, int state, PendingIntent pendingIntent) {
            this.key = key;
            this.state = state;
            this.pendingIntent = pendingIntent;
        }
    }

    private final Map<String, Entry> mFences = new LinkedHashMap<>();
    // The application the fences belong to. A new application object means a new process (as
    // between Robolectric tests), so the fences of the old one are dropped.
    private Context mContext;
    private LocationManager mListenedManager;
    private LocationListener mListener;

    private FenceRegistry() {
    }

    public static FenceRegistry getInstance() {
        return INSTANCE;
    }

    /** Evaluates every kept fence at this location and fires those whose state changed. */
    public static void onLocation(Context context, Location location) {
        INSTANCE.evaluate(context, location);
    }

    @Override
    public PendingResult<FenceQueryResult> queryFences(GoogleApiClient client,
                                                       FenceQueryRequest request) {
        Map<String, FenceState> states = new LinkedHashMap<>();
        synchronized (this) {
            bind(client.getContext());
            for (Map.Entry<String, Entry> fence : mFences.entrySet()) {
                states.put(fence.getKey(), new FenceState(fence.getKey(), fence.getValue().state));
            }
        }
        return new PendingResult<>(new FenceQueryResult(new Status(0), new FenceStateMap(states)));
    }

    @Override
    public PendingResult<Status> updateFences(GoogleApiClient client, FenceUpdateRequest request) {
        Context context = client.getContext();
        boolean added = false;
        synchronized (this) {
            bind(context);
            for (FenceUpdateRequest.Change change : request.changes) {
                if (change.fence == null) {
                    mFences.remove(change.key);
                } else {
                    // A fence added again under its key keeps the state already known for it.
                    Entry old = mFences.get(change.key);
                    int state = old != null ? old.state : FenceState.UNKNOWN;
                    mFences.put(change.key, new Entry(change.fence, change.pendingIntent, state));
                    added = true;
                }
            }
            if (added) {
                listenForLocations();
            }
        }
        if (added) {
            Location last = LocationServices.FusedLocationApi.getLastLocation(client);
            if (last != null) {
                evaluate(context, last);
            }
        }
        return new PendingResult<>(new Status(0));
    }

    private void evaluate(Context context, Location location) {
        if (location == null) {
            return;
        }
        List<Firing> firings = new ArrayList<>();
        Context target;
        synchronized (this) {
            bind(context);
            target = mContext;
            for (Map.Entry<String, Entry> fence : mFences.entrySet()) {
                Entry entry = fence.getValue();
                int state = entry.fence.evaluate(location);
                if (state != entry.state) {
                    entry.state = state;
                    firings.add(new Firing(fence.getKey(), state, entry.pendingIntent));
                }
            }
        }
        for (Firing firing : firings) {
            Intent fillIn = new Intent();
            fillIn.putExtra(FenceState.EXTRA_FENCE_KEY, firing.key);
            fillIn.putExtra(FenceState.EXTRA_CURRENT_STATE, firing.state);
            try {
                firing.pendingIntent.send(target, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                Log.w(TAG, "fence " + firing.key + ": PendingIntent was cancelled", e);
            }
        }
    }

    /** Called with the lock held. */
    private void bind(Context context) {
        Context application = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (application == mContext) {
            return;
        }
        mFences.clear();
        if (mListenedManager != null) {
            mListenedManager.removeUpdates(mListener);
        }
        mListenedManager = null;
        mListener = null;
        mContext = application;
    }

    /** Called with the lock held: asks the framework for location updates, once per application. */
    private void listenForLocations() {
        LocationManager manager =
                (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || manager == mListenedManager) {
            return;
        }
        final Context context = mContext;
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onLocation(context, location);
            }
        };
        List<String> existing = manager.getAllProviders();
        boolean listening = false;
        for (String provider : PROVIDERS) {
            if (!existing.contains(provider)) {
                continue;
            }
            try {
                manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
                listening = true;
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "no location updates from " + provider + ": " + e);
            }
        }
        // Without permission nothing is registered, and the next added fence tries again.
        if (listening) {
            mListenedManager = manager;
            mListener = listener;
        }
    }
}
