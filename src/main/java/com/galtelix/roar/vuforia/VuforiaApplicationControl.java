package com.galtelix.roar.vuforia;

import com.vuforia.State;

/**
 * What the AR session and the app ask of the engine's control: the trackers' lifecycle, the
 * init outcome, each camera frame, and the user-defined targets used for pinning.
 */
public interface VuforiaApplicationControl {

    boolean doInitTrackers();

    boolean doLoadTrackersData();

    boolean doStartTrackers();

    boolean doStopTrackers();

    boolean doUnloadTrackersData();

    boolean doDeinitTrackers();

    /**
     * Called on the main thread once init is over, with null on success.
     */
    void onInitARDone(VuforiaApplicationException e);

    /**
     * The code of the last failed tracker load (-3 no network, -4 service not available), 0 if none.
     */
    int getInitErrorCode();

    /**
     * Called for every camera frame while AR runs.
     */
    void onVuforiaUpdate(State state);

    boolean startUdtTracking();

    boolean stopUdtTracking();

    int getUdtQuality();

    boolean addUserDefinitionTarget(AbsVuforiaApplicationControlImpl.UserDefinitionTargetDelegat delegate);

    boolean isUserDefinedTargetsRunning();

    void initUdtTrackableObject();
}
