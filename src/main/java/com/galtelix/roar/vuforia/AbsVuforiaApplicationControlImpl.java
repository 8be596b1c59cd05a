/*
 * Adapts the Vuforia tracker lifecycle for subclasses. Each do-step looks up the object tracker
 * through the TrackerManager singleton and passes it to an abstract hook; the deinit step passes
 * the manager itself instead. The hook's boolean becomes the step's result. Only loading stops
 * early when no tracker exists, while the other steps can hand their hooks a null tracker. The
 * outcome of initialization is routed to a registered callback, which drives layout, camera and
 * error display.
 */
package com.galtelix.roar.vuforia;

import android.util.Log;

import com.galtelix.roar.vuforia.data.Metadata;
import com.vuforia.ObjectTracker;
import com.vuforia.State;
import com.vuforia.Tracker;
import com.vuforia.TrackerManager;

public abstract class AbsVuforiaApplicationControlImpl implements VuforiaApplicationControl {

  private static final String TAG = "AbsVuforiaApplicationControlImpl";
  /**
   * Optional; while it is null, onInitARDone does nothing.
   */
  protected VuforiaApplicationControlCallback mCallback;

  public void setCallback(VuforiaApplicationControlCallback callback) {
    Log.d(TAG, "setCallback");
    mCallback = callback;
  }

  @Override
  public boolean doInitTrackers() {
    Log.d(TAG, "doInitTrackers");
    TrackerManager trackerManager = TrackerManager.getInstance();
    // initTracker's result goes to the hook unchecked, so the subclass decides how to handle a
    // failed init.
    Tracker tracker = trackerManager.initTracker(ObjectTracker.getClassType());
    return customInitTrackersImpl(tracker);
  }

  @Override public boolean doLoadTrackersData() {
    Log.d(TAG, "doLoadTrackersData");
    Tracker tracker = TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());

    // Without a tracker, the load hook is skipped and the step fails.
    if (tracker == null) {
      return false;
    }

    return customLoadTrackersImpl(tracker);
  }

  protected abstract boolean customLoadTrackersImpl(Tracker tracker);

  @Override public boolean doStartTrackers() {
    Log.d(TAG, "doStartTrackers");
    Tracker objectTracker = null;
    // A lookup that throws ends the step with false, but a plain null result still reaches the
    // start hook.
    try {
      objectTracker = TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
    } catch (Exception e) {
      Log.e(TAG, "doStartTrackers: ", e);
      return false;
    }
    return customStartTrackersImpl(objectTracker);
  }

  @Override public boolean doStopTrackers() {
    Log.d(TAG, "doStopTrackers");
    Tracker tracker = TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());

    // The tracker is stopped here before the subclass hook runs, so the hook receives an already
    // stopped tracker, or null.
    if (tracker != null) {
      tracker.stop();
    }

    return customStopTrackersImpl(tracker);
  }

  @Override public boolean doUnloadTrackersData() {
    Log.d(TAG, "doUnloadTrackersData");
    // A null result reaches the hook too.
    Tracker tracker = TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
    return customUnloadTrackersData(tracker);
  }

  @Override public boolean doDeinitTrackers() {
    Log.d(TAG, "doDeinitTrackers");
    TrackerManager trackerManager = TrackerManager.getInstance();
    return customDeInitTrackersImpl(trackerManager);
  }

  @Override public void onInitARDone(VuforiaApplicationException e) {
    Log.d(TAG, "onInitARDone");
    if (mCallback != null) {
      // On success the callback sets up AR, then the layout, then the camera, in that order.
      if (e == null) {
        mCallback.initApplicationAR();
        mCallback.initLayout();
        mCallback.initCamera();

      } else {
        Log.e(TAG, e.getString());

        // A nonzero code from the callback takes precedence over the exception's message. That
        // code is shown with an errorTime of 10 and finishActivity set to true.
        int errorCode = mCallback.checkErrorCode();
        if (errorCode != 0) {
          mCallback.showErrorMessage(errorCode, 10, true);
        } else {
          mCallback.showInitializationErrorMessage(e.getString());
        }
      }
    }
  }

  protected abstract boolean customDeInitTrackersImpl(TrackerManager trackerManager);

  protected abstract boolean customUnloadTrackersData(Tracker tracker);

  protected abstract boolean customStopTrackersImpl(Tracker tracker);

  protected abstract boolean customStartTrackersImpl(Tracker tracker);

  protected abstract boolean customInitTrackersImpl(Tracker tracker);

  public interface UserDefinitionTargetDelegat {
    void prepare(VuforiaApplicationControl application);

    void create();

    float getMarkerWidth();
  }

  public interface VuforiaApplicationControlCallback {
    void showInitializationErrorMessage(String message);

    void initApplicationAR();

    void initLayout();

    void initCamera();

    int checkErrorCode();

    void showErrorMessage(int errorCode, double errorTime, boolean finishActivity);

    void reconitionResult(State state, String trackable, Metadata metadata);

    void emptyRecognitionResult();
  }
}
