// Stand-in for Vuforia's ObjectTracker (the AR engine is not served by any registry). Own code
// written from the app's callers, not taken from Vuforia's samples or sources. It owns the cloud
// TargetFinder, the ImageTargetBuilder for user-defined targets and the data sets it created,
// some of them active. While it and the camera run, it tracks the cloud targets the finder
// enabled that the camera sees (CameraDevice's setting), then every target of the active data
// sets (a user-defined target is built from what the camera shows, so it stays in view).
package com.vuforia;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObjectTracker extends Tracker {

    private static final Type CLASS_TYPE = new Type("ObjectTracker");

    private final TargetFinder mTargetFinder = new TargetFinder();
    private final ImageTargetBuilder mImageTargetBuilder = new ImageTargetBuilder();
    private final List<DataSet> mDataSets = new CopyOnWriteArrayList<>();
    private final List<DataSet> mActiveDataSets = new CopyOnWriteArrayList<>();

    ObjectTracker() {
    }

    public static Type getClassType() {
        return CLASS_TYPE;
    }

    public TargetFinder getTargetFinder() {
        return mTargetFinder;
    }

    public ImageTargetBuilder getImageTargetBuilder() {
        return mImageTargetBuilder;
    }

    public DataSet createDataSet() {
        DataSet dataSet = new DataSet();
        mDataSets.add(dataSet);
        return dataSet;
    }

    /**
     * An active data set has to be deactivated first.
     */
    public boolean destroyDataSet(DataSet dataSet) {
        return !mActiveDataSets.contains(dataSet) && mDataSets.remove(dataSet);
    }

    public boolean activateDataSet(DataSet dataSet) {
        if (!mDataSets.contains(dataSet) || mActiveDataSets.contains(dataSet)) {
            return false;
        }
        return mActiveDataSets.add(dataSet);
    }

    public boolean deactivateDataSet(DataSet dataSet) {
        return mActiveDataSets.remove(dataSet);
    }

    /**
     * The active data sets in activation order; null past the last one.
     */
    public DataSet getActiveDataSet(int index) {
        return index < mActiveDataSets.size() ? mActiveDataSets.get(index) : null;
    }

    List<TrackableResult> trackableResults() {
        List<TrackableResult> results = new ArrayList<>();
        if (!isStarted() || !CameraDevice.getInstance().isStarted()) {
            return results;
        }
        List<String> visibleTargets = CameraDevice.visibleTargets();
        for (ImageTarget target : mTargetFinder.trackedTargets()) {
            if (visibleTargets.contains(target.getUniqueTargetId())) {
                results.add(new TrackableResult(target));
            }
        }
        for (DataSet dataSet : mActiveDataSets) {
            for (ImageTarget target : dataSet.trackables()) {
                results.add(new TrackableResult(target));
            }
        }
        return results;
    }
}
