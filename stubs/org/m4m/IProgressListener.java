// Stand-in for Intel's Media for Mobile (org.m4m), which no registry here serves: the progress callbacks
// of a capture, as VideoRecordHelper implements them and the app's VideoCapture reports them.
package org.m4m;

public interface IProgressListener {

    void onMediaStart();

    void onMediaProgress(float progress);

    void onMediaDone();

    void onMediaPause();

    void onMediaStop();

    void onError(Exception exception);
}
