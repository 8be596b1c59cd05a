/*
 * Connects Vuforia cloud recognition and user-defined targets to the lifecycle hooks of
 * AbsVuforiaApplicationControlImpl. Loading waits for the TargetFinder to initialize, then creates
 * and activates mUdtDataSet, which unloading destroys. Starting runs the tracker and cloud
 * recognition. Stopping halts the finder, clears its trackables and marks a pending reset. On each
 * frame, onVuforiaUpdate does one of two things. After a successful addUserDefinitionTarget, it
 * moves the builder's new source into mUdtDataSet. Otherwise it polls cloud query results and
 * reports a recognition, an error or an empty result to mCallback.
 */
package com.callero.vuforia;

import android.util.Log;

import com.galtelix.roar.vuforia.AbsVuforiaApplicationControlImpl;
import com.vuforia.CloudRecoSearchResult;
import com.vuforia.DataSet;
import com.vuforia.ImageTarget;
import com.vuforia.ImageTargetBuilder;
import com.vuforia.ObjectTracker;
import com.vuforia.State;
import com.vuforia.TargetFinder;
import com.vuforia.TargetFinderQueryResult;
import com.vuforia.TargetSearchResult;
import com.vuforia.TargetSearchResultList;
import com.vuforia.Trackable;
import com.vuforia.TrackableResult;
import com.vuforia.TrackableSource;
import com.vuforia.Tracker;
import com.vuforia.TrackerManager;

/**
 * VuforiaCloudSDK implementation for AbsVuforiaApplicationControlImpl
 */
public class CloudVuforiaApplicaitonControlImpl extends
        AbsVuforiaApplicationControlImpl {
    public static final String TAG = "CloudVuforiaApplicaitonControlImpl";
    /**
     * Set only when target finder init fails in customLoadTrackersImpl, and stays 0 until then.
     */
    private int mInitErrorCode;
    /**
     * Set by customStopTrackersImpl and cleared by start; while set, the next update without a
     * recognition clears the finder's trackables once.
     */
    private boolean mResetTargetFinderTrackables = false;
    /**
     * Created and activated on load, and destroyed and nulled on unload; onVuforiaUpdate adds each
     * built user target to it.
     */
    private DataSet mUdtDataSet;
    /**
     * Set by a successful build in addUserDefinitionTarget and cleared by the next
     * onVuforiaUpdate, so each build is applied on exactly one frame.
     */
    private boolean isReadyForUdt;

    @Override
    public int getInitErrorCode() {
        return mInitErrorCode;
    }

    @Override
    protected boolean customInitTrackersImpl(Tracker trackers) {
        if (trackers == null) {
            Log.d(TAG, "Failed to initialize ObjectTracker.");
            return false;
        }

        Log.i(TAG, "Tracker successfully initialized");
        return true;
    }

    @Override
    protected boolean customLoadTrackersImpl(Tracker trackers) {
        Log.d(TAG, "customLoadTrackersImpl");

        ObjectTracker objectTracker = (ObjectTracker) trackers;
        TargetFinder targetFinder = objectTracker.getTargetFinder();
        // startInit reports whether init began; only then is it waited on, so getInitState below
        // reads a settled state.
        if (targetFinder.startInit("YOUR_CLOUD_ACCESS_KEY", "YOUR_CLOUD_SECRET_KEY")) {
            targetFinder.waitUntilInitFinished();
        }

        int resultCode = targetFinder.getInitState();
        // 2: init succeeded, -1: no network connection
        if (resultCode != 2) {
            // The no-network state -1 becomes error code -3, and every other non-success state
            // becomes -4.
            if (resultCode == -1) {
                mInitErrorCode = -3;
            } else {
                mInitErrorCode = -4;
            }

            Log.e(TAG, "Failed to initialize target finder.");
            return false;
        } else {

            // Create the data set for user-defined targets
            mUdtDataSet = objectTracker.createDataSet();

            if (mUdtDataSet == null) {
                Log.d(TAG, "Failed to create a new tracking data.");
                return false;
            }

            // A failed activation returns false but leaves mUdtDataSet set, so a later unload
            // still destroys it.
            if (!objectTracker.activateDataSet(mUdtDataSet)) {
                Log.d(TAG, "Failed to activate data set.");
                return false;
            }

            Log.d(TAG, "Successfully loaded and activated data set.");
            return true;
        }

    }

    @Override
    protected boolean customStartTrackersImpl(Tracker trackers) {
        Log.d(TAG, "customStartTrackersImpl");

        if (trackers == null) {
            return false;
        }

        ObjectTracker objectTracker = (ObjectTracker) trackers;
        TargetFinder targetFinder = objectTracker.getTargetFinder();
        // Starts tracking, then cloud recognition, and drops any reset that a previous stop
        // requested.
        objectTracker.start();
        targetFinder.startRecognition();

        mResetTargetFinderTrackables = false;

        return true;
    }

    @Override
    protected boolean customStopTrackersImpl(Tracker trackers) {
        boolean result = false;

        Log.d(TAG, "customStopTrackersImpl");

        if (trackers != null) {
            ObjectTracker objectTracker = (ObjectTracker) trackers;
            TargetFinder targetFinder = objectTracker.getTargetFinder();
            targetFinder.stop();
            targetFinder.clearTrackables();
            result = true;
        }
        // Set even when trackers is null, so a stop that returns false still requests the reset.
        mResetTargetFinderTrackables = true;

        return result;
    }

    @Override
    protected boolean customUnloadTrackersData(Tracker trackers) {
        Log.d(TAG, "customUnloadTrackersData");

        boolean result = true;

        ObjectTracker tracker = (ObjectTracker) trackers;
        if (mUdtDataSet != null && tracker != null) {
            // Deactivation is tried only when slot 0 holds an active dataset. A failed deactivate
            // or destroy makes the result false, but the field is still nulled, so a repeated
            // unload does nothing.
            if (tracker.getActiveDataSet(0) != null
                    && !tracker.deactivateDataSet(mUdtDataSet)) {
                Log.d(TAG,
                        "Failed to destroy the tracking data set because the data set could not be deactivated.");
                result = false;
            }

            if (!tracker.destroyDataSet(mUdtDataSet)) {
                Log.d(TAG, "Failed to destroy the tracking data set.");
                result = false;
            }

            Log.d(TAG, "Successfully destroyed the data set.");
            mUdtDataSet = null;

        }

        return result;

    }

    @Override
    protected boolean customDeInitTrackersImpl(TrackerManager tManager) {
        ObjectTracker objectTracker = (ObjectTracker) tManager
                .getTracker(ObjectTracker.getClassType());
        Log.d(TAG, "DeInitTrackers");
        if (objectTracker != null) {
            ImageTargetBuilder targetBuilder = objectTracker
                    .getImageTargetBuilder();
            // A frame quality other than -1 means a scan is running, so the scan is stopped before
            // the tracker is deinitialized; the method returns true in every case.
            if (targetBuilder != null
                    && targetBuilder.getFrameQuality() != -1) {
                Log.d(TAG, "low quality");
                targetBuilder.stopScan();
            }
            Log.d(TAG, "high quality");
        }
        tManager.deinitTracker(ObjectTracker.getClassType());
        return true;
    }

    @Override
    public void onVuforiaUpdate(State state) {
        TrackerManager trackerManager = TrackerManager.getInstance();
        ObjectTracker objectTracker = (ObjectTracker) trackerManager
                .getTracker(ObjectTracker.getClassType());

        if (isReadyForUdt) {
            if (objectTracker == null)
                return;

            // The active dataset is deactivated before mUdtDataSet is changed, and it is
            // reactivated after the new trackable is added.
            boolean isDeativated = objectTracker
                    .deactivateDataSet(objectTracker.getActiveDataSet(0));
            Log.d(TAG, "isDeativated: " + isDeativated);
            // The trackable at index 0 is destroyed when more than one exists. With 0, 1 and 2
            // trackables before successive builds, the set holds 1, 2 and 2 after them, so without
            // the limit it never grows past two.
            if (mUdtDataSet.hasReachedTrackableLimit()
                    || mUdtDataSet.getNumTrackables() > 1) {
                boolean isDestroy = mUdtDataSet.destroy(mUdtDataSet
                        .getTrackable(0));
                Log.d(TAG, "isDestroy: " + isDestroy);
            }

            TrackableSource source = objectTracker.getImageTargetBuilder()
                    .getTrackableSource();
            Log.d(TAG, " source: " + source);
            // A null source adds nothing, yet the dataset is still reactivated and the flag
            // cleared, so that build is not retried.
            if (source != null) {
                ImageTarget it = (ImageTarget) mUdtDataSet
                        .createTrackable(source);
                Log.d(TAG,
                        "create trackable: " + it.getType() + " : "
                                + it.getName() + " : " + it.getId());
            }
            boolean isActivated = objectTracker.activateDataSet(mUdtDataSet);
            Log.d(TAG, "activated: " + isActivated);
            isReadyForUdt = false;
        } else {
            boolean reportError = false;

            // Cloud path: the finder's latest query result decides what mCallback hears for this
            // frame.
            TargetFinder finder = objectTracker.getTargetFinder();
            TargetFinderQueryResult result = finder.updateQueryResults();

            int statusCode = result.getStatus();
            // For a negative status the callback gets the code and the frame timestamp;
            // reportError is true only for -3 and -4.
            if (statusCode < 0) {
                // -3: no network connection, -4: service not available
                if (statusCode == -3
                        || statusCode == -4) {
                    reportError = true;
                }

                if (mCallback != null) {
                    mCallback.showErrorMessage(statusCode, state.getFrame()
                            .getTimeStamp(), reportError);
                }
            }

            else {
                // 2: new search results are available
                if (statusCode == 2) {
                    TargetSearchResultList results = result.getResults();
                    // Only the first result is examined. It is used only if it is a cloud result
                    // with a tracking rating above 0. Its tracking is then enabled, its unique id
                    // is reported, and the method returns before the empty-result path.
                    if (!results.empty()) {
                        TargetSearchResult firstResult = results.at(0);
                        CloudRecoSearchResult cloudResult = null;
                        if (firstResult
                                .isOfType(CloudRecoSearchResult.getClassType())) {
                            cloudResult = (CloudRecoSearchResult) firstResult;
                        }
                        if (cloudResult != null
                                && cloudResult
                                .getTrackingRating() > 0) {
                            finder.enableTracking(cloudResult);
                            String cloudRecoId = cloudResult.getUniqueTargetId();
                            if (mCallback != null) {
                                mCallback.reconitionResult(state, cloudRecoId, null);
                            }
                            return;
                        }
                    }
                } else {
                    // For any other non-negative status, the first result already being tracked is
                    // reported by its unique id; the cast assumes it is an ImageTarget.
                    if (state.getNumTrackableResults() > 0) {
                        TrackableResult trackedResult = state
                                .getTrackableResult(0);
                        Trackable trackable = trackedResult.getTrackable();

                        ImageTarget imageTargetModel = (ImageTarget) trackable;
                        final String cloudRecoId = imageTargetModel
                                .getUniqueTargetId();
                        if (mCallback != null) {
                            mCallback.reconitionResult(state, cloudRecoId, null);
                        }
                        return;
                    }
                }
            }

            // Indicate no recognition
            if (mResetTargetFinderTrackables) {

                finder.clearTrackables();
                mResetTargetFinderTrackables = false;
            }

            // The empty result is reported even after an error message went out.
            if (mCallback != null) {
                mCallback.emptyRecognitionResult();
            }

        }
    }

    @Override
    public boolean startUdtTracking() {
        ObjectTracker objectTracker = (ObjectTracker) TrackerManager
                .getInstance().getTracker(ObjectTracker.getClassType());
        // The start result is only logged; the method returns true either way.
        boolean isStarted = objectTracker.start();
        Log.d(TAG, "startUdtTracking: " + isStarted);
        return true;
    }

    @Override
    public boolean stopUdtTracking() {
        ObjectTracker objectTracker = (ObjectTracker) TrackerManager
                .getInstance().getTracker(ObjectTracker.getClassType());

        // Stops the tracker, then deactivates whatever dataset is in slot 0, and returns true
        // whatever the outcome.
        objectTracker.stop();

        boolean isDeativated = objectTracker.deactivateDataSet(objectTracker
                .getActiveDataSet(0));
        Log.d(TAG, "isDeativated: " + isDeativated);

        Log.d(TAG, "stopUdtTracking");
        return true;
    }

    @Override
    public int getUdtQuality() {
        ObjectTracker objectTracker = (ObjectTracker) TrackerManager
                .getInstance().getTracker(ObjectTracker.getClassType());
        // -1 is returned when there is no tracker or builder, the same value the builder gives
        // when no scan runs.
        if(objectTracker == null) return -1;

        ImageTargetBuilder targetBuilder = objectTracker
                .getImageTargetBuilder();
        if(targetBuilder != null){
            return targetBuilder.getFrameQuality();
        } else {
            return -1;
        }
    }

    @Override
    public boolean addUserDefinitionTarget(UserDefinitionTargetDelegat delegate) {
        TrackerManager trackerManager = TrackerManager.getInstance();
        ObjectTracker objectTracker = (ObjectTracker) trackerManager
                .getTracker(ObjectTracker.getClassType());

        if (objectTracker != null) {
            ImageTargetBuilder targetBuilder = objectTracker
                    .getImageTargetBuilder();

            if (targetBuilder != null) {
                if (targetBuilder.getFrameQuality() == 0) {
                    Log.d(TAG, "low quality");
                }

                // Each build uses a new millisecond name, e.g. "UserTarget-123456". A build the
                // builder rejects, as when no scan runs, adds no target and returns false.
                String name = "UserTarget-" + System.currentTimeMillis();
                Log.d(TAG, "TRYING " + name + " : " + delegate.getMarkerWidth());
                if (!targetBuilder.build(name, delegate.getMarkerWidth())) {
                    return false;
                }

                // Flags the next update to add the built target, then notifies the delegate. With
                // no tracker or builder nothing is built, and true is still returned.
                isReadyForUdt = true;
                delegate.create();
            }
        }

        return true;
    }

    @Override
    public boolean isUserDefinedTargetsRunning() {
        TrackerManager trackerManager = TrackerManager.getInstance();
        ObjectTracker objectTracker = (ObjectTracker) trackerManager
                .getTracker(ObjectTracker.getClassType());
        if (objectTracker != null) {
            ImageTargetBuilder targetBuilder = objectTracker
                    .getImageTargetBuilder();
            if (targetBuilder != null) {
                Log.d(TAG, "Quality> " + targetBuilder.getFrameQuality());
                // -1 means no scan runs; any quality above it counts as running.
                if (targetBuilder.getFrameQuality() > -1) {
                    return true;
                }

            }

        }
        return false;
    }

    @Override
    public void initUdtTrackableObject() {
        TrackerManager trackerManager = TrackerManager.getInstance();
        ObjectTracker objectTracker = (ObjectTracker) trackerManager
                .getTracker(ObjectTracker.getClassType());
        ImageTargetBuilder targetBuilder = objectTracker
                .getImageTargetBuilder();
        if (targetBuilder != null) {

            // Stops any running scan and the tracker, then starts a fresh scan; with no builder
            // nothing changes.
            if (targetBuilder.getFrameQuality() != -1) {
                targetBuilder.stopScan();
                Log.d(TAG, "stopScan for reset");
            }

            objectTracker.stop();
            Log.d(TAG, "objectTracker.stop");

            // Restart scanning
            targetBuilder.startScan();
            Log.d(TAG, "startScan");
        }
    }


}
