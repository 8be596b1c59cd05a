package com.galtelix.roar.vuforia;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.vuforia.CameraDevice;
import com.vuforia.TrackerManager;

/**
 * The AR session, one for the app. It runs the control's lifecycle: init loads the trackers on a
 * worker thread (doInitTrackers, then doLoadTrackersData) and reports through onInitARDone on the
 * main thread; while AR runs, every camera frame's state goes to onVuforiaUpdate on the main
 * looper, at the camera's frame rate; stopAR stops the trackers, unloads their data and deinits
 * them. MainActivity asks for init in onStart and sets the control in onResume, so init waits for
 * the control.
 */
public class VuforiaApplicationSession {

    private static final String TAG = "VuforiaApplicationSession";

    private static VuforiaApplicationSession sInstance;

    private Activity mActivity;
    private VuforiaApplicationControl mSessionControl;
    private boolean mInitPending;
    private boolean mStarted;
    private boolean mResumeCamera;
    private int mCameraId;
    private int mScreenWidth;
    private int mScreenHeight;
    private Handler mFrameHandler;

    private final Runnable mFrameUpdate = new Runnable() {
        @Override
        public void run() {
            mSessionControl.onVuforiaUpdate(TrackerManager.getInstance().updateState());
            mFrameHandler.postDelayed(this,
                    (long) (1000 / CameraDevice.getInstance().getVideoMode().getFramerate()));
        }
    };

    public static synchronized VuforiaApplicationSession getSessionInstance() {
        if (sInstance == null) {
            sInstance = new VuforiaApplicationSession();
        }
        return sInstance;
    }

    /**
     * Init starts now if a control is set, otherwise once setSessionControl gives one.
     */
    public void initAR(Activity activity) {
        mActivity = activity;
        mInitPending = true;
        if (mSessionControl != null) {
            startInit(activity, null);
        }
    }

    public void setSessionControl(VuforiaApplicationControl control) {
        mSessionControl = control;
        if (mInitPending) {
            startInit(mActivity, null);
        }
    }

    /**
     * Starts init with the given control, or with the session's when null, and returns at once:
     * the outcome reaches onInitARDone later, on the main thread. Without any control there is
     * nothing to init, and that failure is returned.
     */
    public VuforiaApplicationException startInit(Activity activity, VuforiaApplicationControl control) {
        if (control != null) {
            mSessionControl = control;
        }
        final VuforiaApplicationControl sessionControl = mSessionControl;
        if (sessionControl == null) {
            return new VuforiaApplicationException("No control to initialize");
        }
        mInitPending = false;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        new Thread(() -> {
            VuforiaApplicationException result = null;
            if (!sessionControl.doInitTrackers()) {
                result = new VuforiaApplicationException("Failed to initialize the trackers");
            } else if (!sessionControl.doLoadTrackersData()) {
                result = new VuforiaApplicationException("Failed to load the trackers' data");
            }
            final VuforiaApplicationException outcome = result;
            new Handler(Looper.getMainLooper()).post(() -> sessionControl.onInitARDone(outcome));
        }, "VuforiaInit").start();
        return null;
    }

    /**
     * Opens and starts the camera (1 back, 2 front) and the frame updates.
     */
    public void startAR(int cameraId) throws VuforiaApplicationException {
        mCameraId = cameraId;
        CameraDevice camera = CameraDevice.getInstance();
        if (!camera.init(cameraId)) {
            throw new VuforiaApplicationException("Unable to open camera " + cameraId);
        }
        if (!camera.start()) {
            throw new VuforiaApplicationException("Unable to start camera " + cameraId);
        }
        mStarted = true;
        mFrameHandler = new Handler(Looper.getMainLooper());
        mFrameHandler.post(mFrameUpdate);
    }

    /**
     * Stops the camera, to start it again on resumeAR if it ran.
     */
    public void pauseAR() throws VuforiaApplicationException {
        if (mStarted) {
            stopCamera();
            mResumeCamera = true;
        }
    }

    public void resumeAR() throws VuforiaApplicationException {
        if (mResumeCamera) {
            mResumeCamera = false;
            startAR(mCameraId);
        }
    }

    /**
     * Stops the frame updates and the camera; the trackers keep their state.
     */
    public void stopCamera() {
        if (mStarted) {
            mStarted = false;
            mFrameHandler.removeCallbacks(mFrameUpdate);
            CameraDevice camera = CameraDevice.getInstance();
            camera.stop();
            camera.deinit();
        }
    }

    /**
     * Ends the session: the camera stops, the trackers stop, their data is unloaded and they are
     * deinitialized. The control is let go, so a later initAR waits for setSessionControl again.
     */
    public void stopAR() throws VuforiaApplicationException {
        stopCamera();
        mResumeCamera = false;
        mInitPending = false;
        mActivity = null;
        VuforiaApplicationControl control = mSessionControl;
        mSessionControl = null;
        if (control == null) {
            return;
        }
        // The result is not checked: the data is unloaded and the trackers deinitialized either way.
        control.doStopTrackers();
        if (!control.doUnloadTrackersData()) {
            throw new VuforiaApplicationException("Failed to unload the trackers' data");
        }
        if (!control.doDeinitTrackers()) {
            throw new VuforiaApplicationException("Failed to deinitialize the trackers");
        }
    }

    public boolean isARRunning() {
        return mStarted;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public void onSurfaceCreated() {
        // The engine keeps nothing in GL, so a new context needs nothing from the session.
        Log.d(TAG, "onSurfaceCreated");
    }

    /**
     * The surface's size is the screen size from then on.
     */
    public void onSurfaceChanged(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }
}
