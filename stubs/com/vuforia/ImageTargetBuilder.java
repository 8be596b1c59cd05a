// Stand-in for Vuforia's ImageTargetBuilder, the user-defined target scanner (the AR engine is not
// served by any registry). Own code written from the app's callers, not taken from Vuforia's
// samples or sources. While it scans, the frame quality is the system property
// vuforia.frameQuality (0 low, 1 medium, 2 high; 1 when unset), and -1 when it does not scan. A
// build while scanning makes a trackable source from the camera's view: a target of the given
// width with the camera frame's aspect.
package com.vuforia;

public class ImageTargetBuilder {

    private static final String FRAME_QUALITY_SETTING = "vuforia.frameQuality";
    private static final int NO_QUALITY = -1;
    private static final int MEDIUM_QUALITY = 1;

    private volatile boolean mScanning;
    private volatile TrackableSource mTrackableSource;

    ImageTargetBuilder() {
    }

    public void startScan() {
        mScanning = true;
    }

    public void stopScan() {
        mScanning = false;
    }

    public int getFrameQuality() {
        return mScanning ? Integer.getInteger(FRAME_QUALITY_SETTING, MEDIUM_QUALITY) : NO_QUALITY;
    }

    public boolean build(String name, float width) {
        if (!mScanning) {
            return false;
        }
        VideoMode videoMode = CameraDevice.getInstance().getVideoMode();
        float height = width * videoMode.getHeight() / videoMode.getWidth();
        mTrackableSource = new TrackableSource(name, new Vec3F(width, height, 0f));
        return true;
    }

    /**
     * The last build's source; null before the first.
     */
    public TrackableSource getTrackableSource() {
        return mTrackableSource;
    }
}
