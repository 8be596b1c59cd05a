/*
 * Declares what UI code may ask of the camera host, from camera and flash control and permission
 * prompts to snapshots, recording and projection data; setScannerCallback links it to the
 * ScannerCallback that reports back.
 */
package com.galtelix.roar.ui.interfaces;

import com.galtelix.roar.media.video.VideoRecordHelper;
import com.galtelix.roar.renderers.BitmapSnapshotTask;

public interface CameraControlCallback {
    boolean swapCamera(int id);
    void setScannerCallback(ScannerCallback scannerCallback);
    void startTracking();
    void stopTracking();
    void askAudioPermissions();
    void askCameraPermissions();
    VideoRecordHelper getVideoRecorderHelper();
    float[] getCameraWorldProjectionMatrix();
    void takeSnapshot(BitmapSnapshotTask.SnapshotCallback callback);
    void setFlashEnable(boolean isFlashEnable);

}
