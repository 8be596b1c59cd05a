/*
 * Draws each camera frame and an optional AR scene on the GL thread, and animates the scene
 * between marker-anchored 3D and a full-screen 2D overlay. onDrawFrame renders through the Vuforia
 * app renderer, or through the video recorder when one is set. renderFrame(State, float[])
 * receives the tracking state and projection. It draws the video background and places the scene
 * on the first tracked target, then moves through mRenderState as the marker is lost or found
 * again. The scene is swapped through an atomic reference by synchronized setScene/cleanScene,
 * which serialize with onDrawFrame. Snapshots requested from any thread are read back after the
 * next drawn frame and turned into bitmaps on a single-thread executor.
 */
package com.galtelix.roar.renderers;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.galtelix.roar.media.video.VideoRecordHelper;
import com.galtelix.roar.utils.WindowUtils;
import com.galtelix.roar.vuforia.AbsVuforiaApplicationControlImpl;
import com.galtelix.roar.vuforia.SampleUtils;
import com.galtelix.roar.vuforia.VuforiaAppRenderer;
import com.galtelix.roar.vuforia.VuforiaAppRendererControl;
import com.galtelix.roar.vuforia.VuforiaApplicationControl;
import com.galtelix.roar.vuforia.VuforiaApplicationSession;
import com.galtelix.roar.vuforia.model.SceneDrawable;
import com.vuforia.ImageTarget;
import com.vuforia.Matrix34F;
import com.vuforia.Matrix44F;
import com.vuforia.Renderer;
import com.vuforia.State;
import com.vuforia.Tool;
import com.vuforia.TrackableResult;
import com.vuforia.Vec3F;
import com.vuforia.VideoMode;
import com.vuforia.Vuforia;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ArRenderer
        implements GLSurfaceView.Renderer, IRoarRenderer, VuforiaAppRendererControl, AbsVuforiaApplicationControlImpl.UserDefinitionTargetDelegat {

//needed for userDefinedTarget
    public static final int UDT_CREATE = 0;
    /**
     * UDT_CREATE is set by create() and handled once by udtProcessing, UDT_SCANN is set while
     * pinning, and UDT_IDLE is the resting state; the background is blurred only in UDT_IDLE.
     */
    public static final int UDT_SCANN = 1;
    public static final int UDT_IDLE = 2;

    /**
     * When false, the transitions still compute and set their matrices but do not draw scene
     * objects.
     */
    public boolean isNeedShowArWHenMarkerUnavailable;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RS_NORMAL, RS_SCANNING, RS_TRANSITION_TO_2D, RS_TRANSITION_TO_3D})
    public @interface ObjectMode {
    }

    /**
     * The order of these values matters: renderFrame tests mRenderState > RS_SCANNING, which holds
     * only for the two transition states.
     */
    public static final int RS_NORMAL = 0;
    public static final int RS_SCANNING = 1;
    public static final int RS_TRANSITION_TO_2D = 2;
    public static final int RS_TRANSITION_TO_3D = 3;
    private static final String TAG = "ArRenderer";
    /**
     * Scratch copy of the first two target dimensions, taken as width and height.
     */
    private float[] mBufferTarget;
    /**
     * Refilled in place each frame, so a caller holding the array from getWorldProjectionMatrix
     * sees the latest values.
     */
    private float[] mWorldProjectionMatrix;
    private VideoRecordHelper mVideoRecordHelper;
    private VuforiaApplicationControl mVuforiaControl;
    /**
     * Only the start value; both transition paths set it to 1.0 before starting an animation.
     */
    private float transitionDuration = 0.6f;
    private boolean mShowAnimation3Dto2D = true;
    private boolean mStartAnimation3Dto2D = false;
    private boolean mStartAnimation2Dto3D = false;
    boolean mIsShowing2DOverlay = false;
    /**
     * Starts in scanning, becomes RS_NORMAL when a scene is set, and moves through the transition
     * states as the marker is lost or found.
     */
    private int mRenderState = RS_SCANNING;
    private float mdpiScaleIndicator;
    private int mNavigationBarHeight;
    private int mSnapshotScreenWidth, mSnapshotScreenHeight;
    private VuforiaApplicationSession vuforiaAppSession;
    /**
     * Set on any tracked frame and cleared only by resetTrackingStarted.
     */
    private boolean mTrackingStarted = false;
    private int mUdtState = UDT_IDLE;
    /**
     * Set to 0 on every tracked frame and decremented on markerless frames in RS_NORMAL. For
     * example, after setFramesToSkipBeforeRenderingTransition(3) with no marker, frames 1 to 3
     * count down 3 to 0 and frame 4 starts the 2D transition. After tracking it is 0, so the first
     * markerless frame starts the transition.
     */
    private AtomicInteger mFramesToSkipBeforeRenderingTransition = new AtomicInteger(10);

    private Context mContext;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private Transition3Dto2D mTransition3Dto2D;
    private Transition3Dto2D mTransition2Dto3D;

    /**
     * Last target size applied to the scene; null forces a resize on the next tracked frame.
     */
    private float[] mCurrentTarget;
    private final AtomicReference<SceneDrawable> mSceneAtomicReference = new AtomicReference<>();
    /**
     * Pose of the most recent tracked result, kept for the transitions after the marker is lost.
     */
    private Matrix34F pose;
    private boolean mIsActive = false;
    private ShadersHelper mShadersHelper;
    private ExecutorService mSnapshotExecutor;
    private WeakReference<BitmapSnapshotTask.SnapshotCallback> mSnapshotCallbackRef;
    /**
     * Set by setGetSnapshot and consumed by the next onDrawFrame.
     */
    private boolean isNeedSnapshot;
    /**
     * One int per RGBA pixel of the surface, reallocated whenever the surface size changes.
     */
    private IntBuffer intBuffer;
    private VuforiaAppRenderer mAppRenderer;


    /** Constructor for the renderer class
     */
    public ArRenderer(Context context, VuforiaApplicationSession session) {
        mContext = context;
        // Screen density and navigation bar height are read once; updateRendering passes them to
        // the transitions.
        mdpiScaleIndicator = mContext.getResources().getDisplayMetrics().density;
        mNavigationBarHeight = WindowUtils.getNavigationBarHeight(mContext);
        vuforiaAppSession = session;
        mSnapshotExecutor = Executors.newSingleThreadExecutor();
        mShadersHelper = new ShadersHelper();
        mAppRenderer = new VuforiaAppRenderer(this, 0, false, 10.f, 5000f);
        mBufferTarget = new float[2];
        mWorldProjectionMatrix = new float[16];
    }

    public void setVideoRecordHelper(VideoRecordHelper videoRecordHelper){
        mVideoRecordHelper = videoRecordHelper;
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Initialize rendering:
        initRendering();

        // Initialise the GL for recording a video frame
        if (mVideoRecordHelper != null){
            mVideoRecordHelper.initTexture();
        }

        // Call Vuforia function to (re)initialize rendering after first use
        // or after OpenGL ES context was lost (e.g. after onPause/onResume):
        vuforiaAppSession.onSurfaceCreated();
        // The app renderer gets the same ShadersHelper that setScene later hands to each scene.
        mAppRenderer.onSurfaceCreated(mShadersHelper);
    }
    //Set up the scene from where to load the objects to render
    // Like cleanScene, it waits for a frame being drawn to end, so the render thread never draws a
    // scene or uses a shader program while they are released.
    public synchronized void setScene(SceneDrawable sceneDrawable, boolean isNeedShowArWHenMarkerUnavailable) {
        // The previous scene and the shared shader programs are released between frames, before
        // the new scene is installed with the same ShadersHelper.
        cleanOldScene();
        this.isNeedShowArWHenMarkerUnavailable = isNeedShowArWHenMarkerUnavailable;
        mUdtState = UDT_IDLE;
        // A new scene starts in RS_NORMAL and with pinning cleared, so the next tracked frame
        // draws it on the marker.
        mRenderState = RS_NORMAL;
        sceneDrawable.setShadersHelper(mShadersHelper);
        // The helper is attached before the reference is published.
        mSceneAtomicReference.set(sceneDrawable);
    }

    /**
     * Returns to scanning and clears mCurrentTarget, so the next scene is resized from the first
     * target it sees.
     */
    public synchronized void cleanScene() {
        mCurrentTarget = null;
        showAnimation3Dto2D(false);
        stopTransition3Dto2D();
        stopTransition2Dto3D();
        mIsShowing2DOverlay = false;
        cleanOldScene();
        mRenderState = RS_SCANNING;
        mSceneAtomicReference.set(null);
    }

    public void stopTransition2Dto3D() {
        mStartAnimation2Dto3D = true;
    }

    public void stopTransition3Dto2D() {
        mStartAnimation3Dto2D = true;
    }

    /**
     * Releases resources only; callers replace or clear the reference afterwards.
     */
    private void cleanOldScene() {
        SceneDrawable oldSceneDrawable = mSceneAtomicReference.get();
        if (oldSceneDrawable != null) {
            oldSceneDrawable.clean();
        }
        mShadersHelper.clean();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Pixel buffer for snapshots
        intBuffer = IntBuffer.allocate(width * height);
        updateRendering(width, height);
        vuforiaAppSession.onSurfaceChanged(width, height);
        VideoMode vm = mAppRenderer.onConfigurationChanged(mContext, mIsActive);
        // The recorder is set up only when the app renderer returned a video mode.
        if (mVideoRecordHelper != null && vm != null) {
            mVideoRecordHelper.initViewport(width, height);
            mVideoRecordHelper.initVideoCodec(vm.getHeight(), vm.getWidth(), (int) vm.getFramerate());
        }
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // Nothing is drawn until setActive(true), including snapshots.
        if (!mIsActive) {
            return;
        }
        final SceneDrawable sceneRenderer = mSceneAtomicReference.get();
        if (sceneRenderer != null) {
            sceneRenderer.prepareForDrawingObjects();
        }
        if (mVideoRecordHelper != null) {
            // When the recorder does not capture this frame, the frame is rendered directly.
            if (!mVideoRecordHelper.captureFrame(this)) {
                mAppRenderer.render();
            }
        } else {
            mAppRenderer.render();
        }
        // Pixels are read after rendering, so the snapshot holds the finished frame.
        if (isNeedSnapshot) {
            isNeedSnapshot = false;
            grabPixels(gl, 0, 0, mScreenWidth, mScreenHeight);
        }
    }


    // Function for initializing the renderer.
    void initRendering() {
        Log.d(TAG, "VideoPlayback ArRenderer initRendering");
        // Define clear color:
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, Vuforia.requiresAlpha() ? 0.0f : 1.0f);
    }

    public void setActive(boolean active) {
        mIsActive = active;
        if (mIsActive) {
            // The video background is reconfigured on every activation.
            mAppRenderer.configureVideoBackground();
        }
    }

    private void grabPixels(GL10 gl, int x, int y, int w, int h) {
        // If the callback has been collected, the request is dropped.
        if (mSnapshotCallbackRef.get() == null) {
            return;
        }
        if (intBuffer != null) ((Buffer) intBuffer).clear();
        IntBuffer ib = intBuffer;
        ((Buffer) ib).rewind();
        // Reads the whole surface as RGBA bytes into the shared buffer.
        GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
        // The task receives the same IntBuffer that the next read reuses, and the screen size
        // captured when the snapshot was requested.
        mSnapshotExecutor.submit(new BitmapSnapshotTask(mSnapshotCallbackRef.get(), w, h, mSnapshotScreenWidth, mSnapshotScreenHeight, intBuffer));
    }


    public void setGetSnapshot(@NonNull BitmapSnapshotTask.SnapshotCallback snapshotCallback) {
        // A weak reference, so a pending snapshot does not keep the callback alive.
        mSnapshotCallbackRef = new WeakReference<>(snapshotCallback);
        mSnapshotScreenWidth = mScreenWidth;
        mSnapshotScreenHeight = mScreenHeight;
        isNeedSnapshot = true;
    }

    public float[] getWorldProjectionMatrix() {
        return mWorldProjectionMatrix;
    }

    @Override
    public void renderFrame(State state, float[] projectionMatrix) {
        float[] appProjection = mAppRenderer.getProjectionMatrix();
        System.arraycopy(appProjection, 0, mWorldProjectionMatrix, 0, mWorldProjectionMatrix.length);

        final SceneDrawable sceneRenderer = mSceneAtomicReference.get();
        if (sceneRenderer != null) {
            // Blur is applied only when the scene asks for it, an overlay is shown or a transition
            // runs, and no user-defined target is being created or scanned.
            mAppRenderer.renderVideoBackground(state, sceneRenderer.isNeedBlurScreen() && (mIsShowing2DOverlay || mRenderState > RS_SCANNING) && mUdtState == UDT_IDLE);
            // Enable depth test and alpha blending
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GLES20.glDepthFunc(GLES20.GL_LEQUAL);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            sceneRenderer.setProjectionMatrix(projectionMatrix);
            // A known target size is reapplied to the scene and transitions on every frame.
            if (mCurrentTarget != null) {
                initTargetSizeBasedObjects(sceneRenderer);
                sceneRenderer.swapCamera(false);
            }
            // Use the first trackable result, if any
            final TrackableResult result = state.getTrackableResults().at(0);
            // A tracked frame marks tracking as started and clears the skip counter.
            if (result != null) {
                mTrackingStarted = true;
                mFramesToSkipBeforeRenderingTransition.set(0);
                ImageTarget imageTarget = (ImageTarget) (result.getTrackable());
                pose = result.getPose();

                Matrix44F modelViewMatrix = Tool.convertPose2GLMatrix(pose);

                if (mRenderState == RS_NORMAL) {
                    sceneRenderer.setFullScreen(false);
                    final float[] glMatrix = modelViewMatrix.getData();
                    // Targets whose name contains "UserTarget" are rotated 90 degrees about Z
                    // before use.
                    if(imageTarget.getName().contains("UserTarget")){
                        Matrix.rotateM(glMatrix, 0, 90.0f, 0f, 0f, 1f);
                    }

                    sceneRenderer.setModelViewMatrix(glMatrix);
                    final Vec3F trsVector = imageTarget.getSize();
                    final float[] targetPositiveDimension = trsVector.getData();

                    // Arrays.equals compares values, so objects are resized only when the target's
                    // dimensions change.
                    if (mCurrentTarget == null || !Arrays.equals(targetPositiveDimension, mCurrentTarget)) {
                        mCurrentTarget = trsVector.getData();
                        initTargetSizeBasedObjects(sceneRenderer);
                    }

                    sceneRenderer.drawSceneObjects(projectionMatrix);

                } else if (mIsShowing2DOverlay) {
                    mStartAnimation2Dto3D = true;
                    mIsShowing2DOverlay = false;
                    mRenderState = RS_TRANSITION_TO_3D;
                }

            } else { // No marker found
                // Starts the transition to 2D once no frames are left to skip
                if (mShowAnimation3Dto2D && mRenderState == RS_NORMAL && mFramesToSkipBeforeRenderingTransition.get() == 0) {
                    startTransitionTo2D();
                }
                // The counter only counts down in RS_NORMAL, so it is kept while the scene is
                // transitioning.
                if (mFramesToSkipBeforeRenderingTransition.get() > 0 && mRenderState == RS_NORMAL) {
                    mFramesToSkipBeforeRenderingTransition.decrementAndGet();
                }
            }

            // The 2D transition keeps running after it finishes; only a returning marker leaves
            // this state.
            if (mRenderState == RS_TRANSITION_TO_2D && mShowAnimation3Dto2D) {
                renderTransitionTo2D(projectionMatrix);
            }

            if (mRenderState == RS_TRANSITION_TO_3D) {
                renderTransitionTo3D(projectionMatrix);
            }

            // Runs after drawing, so a pending create takes effect on this frame's end.
            udtProcessing(projectionMatrix, sceneRenderer);

            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        } else {
            mAppRenderer.renderVideoBackground(state, false);
        }

        SampleUtils.checkGLError("VideoPlayback renderFrame");

        Renderer.getInstance().end();
    }

    /**
     * Only UDT_CREATE acts. It starts user-defined target tracking once, returns to RS_NORMAL and
     * UDT_IDLE, and turns alpha off.
     */
    private void udtProcessing(float[] projectionMatrix, SceneDrawable sceneDrawable) {
        switch (mUdtState) {
            case UDT_SCANN:
                break;
            case UDT_IDLE:
                break;
            case UDT_CREATE:
                // Needs prepare() to have stored the control.
                mVuforiaControl.startUdtTracking();
                mRenderState = RS_NORMAL;
                mUdtState = UDT_IDLE;
                sceneDrawable.activateAlpha(false);
                break;
            default:
                break;
        }
    }

    public void setCurrentTargetPositiveDimension(float[] param) {
        mCurrentTarget = param;
    }

    /**
     * Clamps base + increase to [0, 1].
     */
    private float transition(float base, float increase) {
        return transition(base, increase, 0, 1);
    }

    /**
     * Example: base 0.9 and increase 0.3 give 1.2, which is clamped to max 1.
     */
    private float transition(float base, float increase, float min, float max) {
        float result = base + increase;
        if (result < min) {
            result = min;
        } else if (result > max) {
            result = max;
        }
        return result;
    }

    /**
     * Needs mCurrentTarget with at least two values and transitions built by updateRendering.
     */
    private void initTargetSizeBasedObjects(SceneDrawable sceneRenderer) {
        if (mCurrentTarget != null) {
            System.arraycopy(mCurrentTarget, 0, mBufferTarget, 0, mBufferTarget.length);
            float x = mBufferTarget[0];
            float y = mBufferTarget[1];
            Log.d(TAG, "initTargetSizeBasedObjects: " + x + " : " + y);
            sceneRenderer.updateSceneObjects(x,y);
            mTransition3Dto2D.setMarkerSize(x, y);
            mTransition2Dto3D.setMarkerSize(x, y);
        }
    }

    @Override
    public void renderFrame() {
        mAppRenderer.render();
    }

    public void resetTrackingStarted() {
        mTrackingStarted = false;
    }

    public void setFramesToSkipBeforeRenderingTransition(int frames) {
        mFramesToSkipBeforeRenderingTransition.set(frames);
    }

    public void updateRendering(int width, int height) {
        // The transitions are rebuilt here, so any animation in progress restarts from fresh
        // objects.
        mScreenWidth = width;
        mScreenHeight = height;
        // Both transitions use the height above the navigation bar.
        mTransition3Dto2D = new Transition3Dto2D(mScreenWidth, mScreenHeight - mNavigationBarHeight, mdpiScaleIndicator);
        mTransition2Dto3D = new Transition3Dto2D(mScreenWidth, mScreenHeight - mNavigationBarHeight, mdpiScaleIndicator);
    }

    private void renderTransitionTo3D(float[] projectionMatrix) {
        // The first frame of the transition starts it with a duration of 1.0 and the true flag.
        if (mStartAnimation2Dto3D) {
            transitionDuration = 1.0f;
            mTransition2Dto3D.startTransition(transitionDuration, true);
            mStartAnimation2Dto3D = false;
        }
        final SceneDrawable sceneRenderer = mSceneAtomicReference.get();
        if (sceneRenderer != null) {
            // With no tracked pose yet, the transition's own final position is used.
            if (pose == null) {
                pose = mTransition2Dto3D.getFinalPositionMatrix34F();
            }
            sceneRenderer.setFullScreen(true);

            float[] matrix = mTransition2Dto3D.getModelViewMatrix(projectionMatrix, pose);

            sceneRenderer.setModelViewMatrix(matrix);
            // Always passes the depth test, so the animated scene is drawn over everything.
            GLES20.glDepthFunc(GLES20.GL_ALWAYS);

            if (isNeedShowArWHenMarkerUnavailable)
                sceneRenderer.drawSceneObjects(projectionMatrix);

            // When finished, 3D tracking resumes in RS_NORMAL and the 2D animation is enabled
            // again.
            if (mTransition2Dto3D.transitionFinished()) {
                mIsShowing2DOverlay = false;
                mShowAnimation3Dto2D = true;
                mRenderState = RS_NORMAL;
            }
        }
    }

    private void renderTransitionTo2D(float[] projectionMatrix) {
        // The first frame only starts the animation and draws nothing.
        if (mStartAnimation3Dto2D) {
            mTransition3Dto2D.startTransition(transitionDuration, false);
            mStartAnimation3Dto2D = false;
        } else {
            final SceneDrawable sceneRenderer = mSceneAtomicReference.get();
            // Nothing is drawn without a pose from an earlier tracked frame.
            if (sceneRenderer != null && pose != null) {
                sceneRenderer.setFullScreen(true);


                float[] matrix = mTransition3Dto2D.getModelViewMatrix(projectionMatrix, pose);

                sceneRenderer.setModelViewMatrix(matrix);
                GLES20.glDepthFunc(GLES20.GL_ALWAYS);
                if (isNeedShowArWHenMarkerUnavailable)
                    sceneRenderer.drawSceneObjects(projectionMatrix);

                if (mTransition3Dto2D.transitionFinished()) {
                    // The overlay flag is raised but the state stays RS_TRANSITION_TO_2D, so the
                    // final frame keeps drawing until the marker returns.
                    mIsShowing2DOverlay = true;
                }
            }
        }
    }

    private void startTransitionTo2D() {
        final SceneDrawable sceneRenderer = mSceneAtomicReference.get();
        // Both branches have the same effect: the transition starts in RS_NORMAL if tracking has
        // started or a scene is set.
        if (mRenderState == RS_NORMAL && mTrackingStarted) {
            transitionDuration = 1.0f;
            mRenderState = RS_TRANSITION_TO_2D;
            mStartAnimation3Dto2D = true;
        } else if (mRenderState == RS_NORMAL && !mTrackingStarted && sceneRenderer != null) {
            transitionDuration = 1.0f;
            mRenderState = RS_TRANSITION_TO_2D;
            mStartAnimation3Dto2D = true;
        }
    }

    public void setIsPinning(boolean isPinningAtYou) {
        // Pinning puts the user-defined target state in scanning and enables scene alpha;
        // unpinning returns to idle.
        if (!isPinningAtYou)
            mUdtState = UDT_IDLE;
        else
            mUdtState = UDT_SCANN;
        final SceneDrawable sceneRenderer = mSceneAtomicReference.get();
        if (sceneRenderer != null)
            sceneRenderer.activateAlpha(isPinningAtYou);
    }

    public void showAnimation3Dto2D(boolean mShowAnimation3Dto2D) {
        this.mShowAnimation3Dto2D = mShowAnimation3Dto2D;
    }


    @Override
    public void prepare(VuforiaApplicationControl vac) {
        // Must run before create(), because handling UDT_CREATE calls the stored control.
        mVuforiaControl = vac;
        // register to use userTarget(extend)
        mVuforiaControl.initUdtTrackableObject();
    }

    @Override
    public void create() {
        // Only sets the state; the work happens in the next renderFrame that has a scene.
        mUdtState = UDT_CREATE;
    }

    @Override
    public float getMarkerWidth() {
        // Returns the surface width stored by updateRendering.
        return mScreenWidth;
    }
}
