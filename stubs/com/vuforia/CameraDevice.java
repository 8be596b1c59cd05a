// Stand-in for Vuforia's CameraDevice (the AR engine is not served by any registry). Own code
// written from the app's callers, not taken from Vuforia's samples or sources. There is no camera
// image: what the camera "sees" is a setting, the system property vuforia.visibleTargets, a
// comma-separated list of cloud target ids, read anew for every frame so a test or a run can
// change it. The device keeps its direction (the id it was opened with: 1 back, 2 front), its
// torch and focus mode, and whether it runs; its video mode is fixed at 1280x720, 30 frames a
// second.
package com.vuforia;

import java.util.ArrayList;
import java.util.List;

public class CameraDevice {

    private static final String VISIBLE_TARGETS_SETTING = "vuforia.visibleTargets";

    private static final CameraDevice INSTANCE = new CameraDevice();

    private final VideoMode mVideoMode = new VideoMode(1280, 720, 30f);
    private volatile int mDirection;
    private volatile boolean mStarted;
    private boolean mTorch;
    private int mFocusMode = FOCUS_MODE.FOCUS_MODE_NORMAL;

    public static CameraDevice getInstance() {
        return INSTANCE;
    }

    public boolean init(int direction) {
        mDirection = direction;
        return true;
    }

    /**
     * Starts the frames; the camera has to be opened with init first.
     */
    public boolean start() {
        mStarted = mDirection != 0;
        return mStarted;
    }

    public boolean stop() {
        mStarted = false;
        return true;
    }

    public boolean deinit() {
        mStarted = false;
        mDirection = 0;
        return true;
    }

    public int getCameraDirection() {
        return mDirection;
    }

    public VideoMode getVideoMode() {
        return mVideoMode;
    }

    public boolean setFlashTorchMode(boolean on) {
        mTorch = on;
        return true;
    }

    public boolean setFocusMode(int focusMode) {
        mFocusMode = focusMode;
        return true;
    }

    boolean isStarted() {
        return mStarted;
    }

    /**
     * The cloud target ids in front of the camera now, from the setting.
     */
    static List<String> visibleTargets() {
        List<String> targets = new ArrayList<>();
        for (String id : System.getProperty(VISIBLE_TARGETS_SETTING, "").split(",")) {
            if (!id.trim().isEmpty()) {
                targets.add(id.trim());
            }
        }
        return targets;
    }

    public static final class FOCUS_MODE {
        public static final int FOCUS_MODE_NORMAL = 0;
        public static final int FOCUS_MODE_CONTINUOUSAUTO = 1;
    }
}
