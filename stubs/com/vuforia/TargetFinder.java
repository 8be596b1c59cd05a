// Stand-in for Vuforia's cloud TargetFinder (the AR engine and its cloud recognition service are
// not served by any registry). Own code written from the app's callers, not taken from Vuforia's
// samples or sources. While recognition runs, every query reports the targets the camera sees
// (CameraDevice's setting) that are not tracked yet, as cloud search results (status 2), or
// nothing new (status 0); enableTracking makes a result's target tracked, until clearTrackables.
// The system property vuforia.cloudStatus, when negative, is the service's answer instead: every
// query reports that status (-3 no network, -4 service not available, ...), and an init started
// under it fails (init state -1 for -3, as with no network; -2 otherwise).
package com.vuforia;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TargetFinder {

    private static final String CLOUD_STATUS_SETTING = "vuforia.cloudStatus";

    private static final int NO_NETWORK = -3;
    private static final int INIT_SUCCESS = 2;
    private static final int INIT_NO_NETWORK = -1;
    private static final int INIT_FAILED = -2;
    private static final int NOTHING_NEW = 0;
    private static final int NEW_RESULTS = 2;
    /** The targets' size in scene units, 4:3 like the markers' crops. */
    private static final Vec3F TARGET_SIZE = new Vec3F(400f, 300f, 0f);

    private final List<ImageTarget> mTrackedTargets = new CopyOnWriteArrayList<>();
    private volatile boolean mRecognizing;
    private int mInitState;

    TargetFinder() {
    }

    /**
     * Accepts every request; the init is done when this returns.
     */
    public boolean startInit(String accessKey, String secretKey) {
        int status = cloudStatus();
        if (status >= 0) {
            mInitState = INIT_SUCCESS;
        } else {
            mInitState = status == NO_NETWORK ? INIT_NO_NETWORK : INIT_FAILED;
        }
        return true;
    }

    public void waitUntilInitFinished() {
        // startInit has finished it already
    }

    public int getInitState() {
        return mInitState;
    }

    public void startRecognition() {
        mRecognizing = true;
    }

    public void stop() {
        mRecognizing = false;
    }

    public void clearTrackables() {
        mTrackedTargets.clear();
    }

    public TargetFinderQueryResult updateQueryResults() {
        List<TargetSearchResult> results = new ArrayList<>();
        if (!mRecognizing) {
            return new TargetFinderQueryResult(NOTHING_NEW, results);
        }
        int status = cloudStatus();
        if (status < 0) {
            return new TargetFinderQueryResult(status, results);
        }
        for (String id : CameraDevice.visibleTargets()) {
            if (!isTracked(id)) {
                results.add(new CloudRecoSearchResult(id));
            }
        }
        return new TargetFinderQueryResult(results.isEmpty() ? NOTHING_NEW : NEW_RESULTS, results);
    }

    public ImageTarget enableTracking(CloudRecoSearchResult result) {
        ImageTarget target = new ImageTarget(result.getUniqueTargetId(), result.getUniqueTargetId(),
                TARGET_SIZE);
        mTrackedTargets.add(target);
        return target;
    }

    List<ImageTarget> trackedTargets() {
        return mTrackedTargets;
    }

    private boolean isTracked(String uniqueTargetId) {
        for (ImageTarget target : mTrackedTargets) {
            if (target.getUniqueTargetId().equals(uniqueTargetId)) {
                return true;
            }
        }
        return false;
    }

    private static int cloudStatus() {
        return Integer.getInteger(CLOUD_STATUS_SETTING, NOTHING_NEW);
    }
}
