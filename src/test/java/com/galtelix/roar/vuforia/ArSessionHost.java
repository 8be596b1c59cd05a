/*
 * Stands in for MainActivity around the AR session. start feeds the session its activity and
 * control. The control then calls back here, through initApplicationAR, initLayout and initCamera
 * in turn, or through showInitializationErrorMessage. Each callback name goes into steps, and
 * recognitions and empty results are recorded as frames pass. Tests drive frames on the main
 * looper with runFrames, start the trackers with startTracking, and switch to a user-defined
 * target with pinRoar, addTarget and unpinRoar. The renderer made in initApplicationAR is used by
 * initLayout and the pinning methods, so these rely on init having run.
 */
package com.galtelix.roar.vuforia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.callero.vuforia.VuforiaApplicationControlInjector;
import com.galtelix.roar.TestBackend;
import com.galtelix.roar.media.video.VideoRecordHelper;
import com.galtelix.roar.model.ModelDelegat;
import com.galtelix.roar.renderers.ArRenderer;
import com.galtelix.roar.renderers.RoarContainer;
import com.galtelix.roar.vuforia.data.Metadata;
import com.vuforia.ImageTarget;
import com.vuforia.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Joins the AR session, the control and the renderer as MainActivity does: its lifecycle calls,
 * its control callback, its startTracking and its pinning container. It records what the control
 * reports, and whether each report came on the main thread.
 */
public class ArSessionHost implements AbsVuforiaApplicationControlImpl.VuforiaApplicationControlCallback,
        RoarContainer {

    /** One camera frame at the stand-in camera's 30 frames a second, rounded up. */
    private static final long FRAME_MS = 34;

    public final VuforiaApplicationSession session = VuforiaApplicationSession.getSessionInstance();
    public final AbsVuforiaApplicationControlImpl control =
            VuforiaApplicationControlInjector.getVuforiaApplicationControl();
    /**
     * The lists are copy-on-write and the scalar fields volatile because callbacks may arrive on a
     * thread other than the test's, which offMainThread records.
     */
    public final List<String> steps = new CopyOnWriteArrayList<>();
    public final List<String> recognitions = new CopyOnWriteArrayList<>();
    public final List<Integer> errorCodes = new CopyOnWriteArrayList<>();
    public volatile State lastRecognitionState;
    public volatile int emptyResults;
    public volatile String initError;
    public volatile boolean offMainThread;
    public ArRenderer renderer;

    private final Activity mActivity;

    public ArSessionHost(Activity activity) {
        mActivity = activity;
        // Registering in the constructor means every report the control makes from start onwards
        // reaches this host.
        control.setCallback(this);
    }

    /** onStart, then onResume, then waits for the init's outcome. */
    public void start() throws Exception {
        session.initAR(mActivity);
        session.setSessionControl(control);
        session.resumeAR();
        // Init completes asynchronously, so start returns only once the control has reached
        // initCamera or reported an init error.
        TestBackend.waitFor(() -> steps.contains("initCamera") || initError != null);
    }

    /** CameraControlCallback.startTracking. */
    public void startTracking() {
        control.doStartTrackers();
    }

    /** Lets the main looper run the given number of camera frames. */
    public static void runFrames(int frames) {
        // Idles the main looper for FRAME_MS per frame: three frames run 102 ms of queued work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS * frames));
    }

    /** The names of the targets a state reports as tracked. */
    public static List<String> trackedNames(State state) {
        List<String> names = new ArrayList<>();
        // Each trackable is cast to ImageTarget, so a state reporting any other kind of trackable
        // throws ClassCastException.
        for (int i = 0; i < state.getNumTrackableResults(); i++) {
            names.add(((ImageTarget) state.getTrackableResult(i).getTrackable()).getName());
        }
        return names;
    }

    private void step(String name) {
        // The flag is ORed, so a single step reported off the main looper keeps it true for the
        // rest of the test.
        offMainThread |= Looper.myLooper() != Looper.getMainLooper();
        steps.add(name);
    }

    @Override
    public void initApplicationAR() {
        step("initApplicationAR");
        // The renderer is created here and later used by initLayout and the pinning methods, so
        // those must follow this callback.
        renderer = new ArRenderer(mActivity.getApplicationContext(), session);
        renderer.setVideoRecordHelper(new VideoRecordHelper(mActivity, null));
        renderer.setFramesToSkipBeforeRenderingTransition(10);
    }

    @Override
    public void initLayout() {
        step("initLayout");
        renderer.setActive(true);
        try {
            // A failing startAR becomes an AssertionError carrying the exception's message, which
            // fails the test at once.
            session.startAR(1);
        } catch (VuforiaApplicationException e) {
            throw new AssertionError(e.getString());
        }
    }

    @Override
    public void initCamera() {
        step("initCamera");
    }

    @Override
    public int checkErrorCode() {
        return 0;
    }

    @Override
    public void showErrorMessage(int errorCode, double errorTime, boolean finishActivity) {
        // Only the code is kept, in arrival order; the time and finish flag are ignored.
        errorCodes.add(errorCode);
    }

    @Override
    public void showInitializationErrorMessage(String message) {
        step("showInitializationErrorMessage");
        initError = message;
    }

    @Override
    public void reconitionResult(State state, String trackable, Metadata metadata) {
        recognitions.add(trackable);
        lastRecognitionState = state;
    }

    @Override
    public void emptyRecognitionResult() {
        emptyResults++;
    }

    @Override
    public void pinRoar() {
        if (renderer != null) {
            renderer.setIsPinning(true);
        }
        // Pinning stops the cloud trackers, prepares the renderer with the control, and then
        // starts the user-defined target scanner, in that order.
        control.doStopTrackers();
        renderer.prepare(control);
        control.startUdtTracking();
    }

    @Override
    public void unpinRoar() {
        // Unpinning reverses pinRoar: the scanner stops before the trackers restart, and pinning
        // is cleared on the renderer last.
        control.stopUdtTracking();
        control.doStartTrackers();
        if (renderer != null) {
            renderer.setIsPinning(false);
        }
    }

    @Override
    public void addTarget() {
        // A target is built only while the scanner runs; otherwise the call does nothing.
        if (control.isUserDefinedTargetsRunning()) {
            control.addUserDefinitionTarget(renderer);
        }
    }

    @Override
    public ModelDelegat getRoarDelegate() {
        // No roar content is attached to this host, so callers always get null.
        return null;
    }

    @Override
    public int getMarkerQuality() {
        // The quality is read from the control on each call rather than stored.
        return control.getUdtQuality();
    }

    @Override
    public int getVuforiaScreenWidth() {
        return session.getScreenWidth();
    }

    @Override
    public int getVuforiaScreenHeight() {
        return session.getScreenHeight();
    }
}
