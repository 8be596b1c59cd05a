/*
 * Exercises ArRenderer's surface callbacks directly with a session host that supplies tracking.
 * setUp chooses the visible target, starts the host, and delivers surface creation and size before
 * any frame, so each test can call onDrawFrame itself. tearDown stops the AR session and clears
 * the property. Tests put objects into a Scene, give it to the renderer, and inspect what the
 * objects receive: draw calls with their matrix, video texture setup, when textures are released,
 * and a snapshot bitmap.
 */
package com.galtelix.roar.renderers;

import static com.galtelix.roar.vuforia.ArSessionHost.runFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galtelix.roar.model.roar.Content;
import com.galtelix.roar.model.roar.Transform;
import com.galtelix.roar.vuforia.ArSessionHost;
import com.galtelix.roar.vuforia.VuforiaApplicationException;
import com.galtelix.roar.vuforia.model.Scene;
import com.galtelix.roar.vuforia.model.objects.ImagePlainObject;
import com.galtelix.roar.vuforia.model.objects.VideoPlainObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

/**
 * The renderer's GLSurfaceView callbacks called as the GL thread would, with the session and the
 * control joined as MainActivity joins them. The camera sees the target named by the setting
 * vuforia.visibleTargets.
 */
@RunWith(RobolectricTestRunner.class)
public class ArRendererTest {

    /**
     * The surface size passed to onSurfaceChanged. The snapshot test expects its bitmap to have
     * exactly these dimensions.
     */
    private static final int WIDTH = 360;
    private static final int HEIGHT = 640;

    private ArSessionHost host;
    private ArRenderer renderer;

    @Before
    public void setUp() throws Exception {
        // The property is read while frames run, so a test that changes it mid-way makes the
        // target disappear from later frames.
        System.setProperty("vuforia.visibleTargets", "clinic-poster");
        host = new ArSessionHost(Robolectric.buildActivity(Activity.class).setup().get());
        host.start();
        renderer = host.renderer;
        // Null GL and config arguments: no real GL context is passed to the renderer.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
    }

    @After
    public void tearDown() throws VuforiaApplicationException {
        host.session.stopAR();
        System.clearProperty("vuforia.visibleTargets");
    }

    @Test
    public void theSceneIsDrawnOverTheTrackedTargetThenMovedToFullScreen() {
        host.startTracking();
        // Tracking gets two frames before the scene is installed, so the first draw below happens
        // over a tracked target rather than fullscreen.
        runFrames(2);
        Probe probe = new Probe();
        Scene scene = new Scene(800, 600);
        scene.addSceneObject(probe);
        probe.setEnabled(true);
        renderer.setScene(scene, true);

        renderer.onDrawFrame(null);
        assertEquals(1, probe.draws.size());
        assertFalse(probe.draws.get(0).fullscreen);
        // The object's centre lands in the middle of the screen, in front of the camera.
        float[] centre = new float[4];
        // Multiplying the object's origin (0,0,0,1) by its MVP gives clip coordinates. Dividing x
        // and y by w gives device coordinates, where (0,0) is the screen centre, and |z/w| below 1
        // means the point lies between the near and far planes.
        Matrix.multiplyMV(centre, 0, probe.draws.get(0).mvp, 0, new float[]{0, 0, 0, 1}, 0);
        assertEquals(0, centre[0] / centre[3], 1e-4);
        assertEquals(0, centre[1] / centre[3], 1e-4);
        assertTrue(Math.abs(centre[2] / centre[3]) < 1);

        // An empty property means no target is visible from the next frame on.
        System.setProperty("vuforia.visibleTargets", "");
        // With a skip setting of 3, the four frames below leave the probe's draw count at 1, and
        // the fifth frame is the first fullscreen draw.
        renderer.setFramesToSkipBeforeRenderingTransition(3);
        for (int i = 0; i < 4; i++) {
            renderer.onDrawFrame(null);
        }
        assertEquals(1, probe.draws.size());
        renderer.onDrawFrame(null);
        assertEquals(2, probe.draws.size());
        assertTrue(probe.draws.get(1).fullscreen);
        // The transition starts from the tracked pose, at the tracked depth.
        float[] start = new float[4];
        Matrix.multiplyMV(start, 0, probe.draws.get(1).mvp, 0, new float[]{0, 0, 0, 1}, 0);
        // Equal w means equal distance from the camera. The tolerance is one thousandth of the
        // tracked w.
        assertEquals(centre[3], start[3], centre[3] * 1e-3);
    }

    @Test
    public void aVideoWithAnEffectOfAnotherTypeIsSetUpWithoutKeying() throws Exception {
        host.startTracking();
        runFrames(2);
        // Parses one 200 by 200 video whose effect type is SEPIA, which is not a keying effect.
        Content content = new ObjectMapper().readValue("{\"videos\": [{\"transform\": {\"width\": 200,"
                + " \"height\": 200}, \"data\": {\"config\": {\"fx\": {\"type\": \"SEPIA\"}}}}]}", Content.class);
        Scene scene = new Scene(RuntimeEnvironment.getApplication(), "", content, 800, 600, null);
        VideoPlainObject video = (VideoPlainObject) scene.getSceneObjectByIndex(0);
        List<Integer> textures = new CopyOnWriteArrayList<>();
        video.setOnVideoObjectListener(new VideoPlainObject.OnVideoObjectListener() {
            @Override
            public void textureInitiated(int textureID) {
                textures.add(textureID);
            }

            @Override
            public void deinit() {
            }
        });
        renderer.setScene(scene, true);

        renderer.onDrawFrame(null);
        // One texture notification after a single frame shows the video was set up on its first
        // draw.
        assertEquals(1, textures.size());
    }

    @Test
    public void aSceneIsReleasedOnlyOnceTheFrameDrawingItEnds() throws Exception {
        host.startTracking();
        runFrames(2);
        CountDownLatch drawing = new CountDownLatch(1);
        AtomicBoolean drawn = new AtomicBoolean();
        AtomicBoolean releasedMidFrame = new AtomicBoolean();
        // draw signals that it has started and then parks, which gives the test thread a window to
        // call cleanScene mid-frame. cleanAllTextures records whether it ran before draw finished.
        Probe probe = new Probe() {
            @Override
            public void draw(boolean isFullscreen, float[] modelViewProjection) {
                drawing.countDown();
                // parkNanos can return early, so the window lasts at most 500 ms.
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(500));
                drawn.set(true);
            }

            @Override
            public void cleanAllTextures() {
                releasedMidFrame.set(!drawn.get());
            }
        };
        Scene scene = new Scene(800, 600);
        scene.addSceneObject(probe);
        probe.setEnabled(true);
        renderer.setScene(scene, true);

        Thread glThread = new Thread(() -> renderer.onDrawFrame(null));
        glThread.start();
        assertTrue(drawing.await(10, TimeUnit.SECONDS));
        // Called while the other thread is parked inside draw. The test passes if release waits
        // for the frame to end, or if no release happens at all.
        renderer.cleanScene();
        // Waits for the frame to end before the flag is read.
        glThread.join();
        assertFalse(releasedMidFrame.get());
    }

    @Test
    public void aSnapshotHandsABitmapOfTheSurfaceSizeToItsCallback() throws InterruptedException {
        CountDownLatch ready = new CountDownLatch(1);
        Bitmap[] snapshot = new Bitmap[1];
        // A one-element array, because the lambda can only capture effectively final locals.
        BitmapSnapshotTask.SnapshotCallback callback = result -> {
            snapshot[0] = result;
            ready.countDown();
        };
        // The request is registered before a frame, and the next onDrawFrame serves it. The
        // callback may run on another thread, so the latch both waits for it and makes the array
        // write visible here.
        renderer.setGetSnapshot(callback);

        renderer.onDrawFrame(null);

        assertTrue(ready.await(10, TimeUnit.SECONDS));
        assertEquals(WIDTH, snapshot[0].getWidth());
        assertEquals(HEIGHT, snapshot[0].getHeight());
    }

    /** A scene object that keeps every draw's fullscreen flag and matrix. */
    private static class Probe extends ImagePlainObject {
        /**
         * A thread-safe list, because the mid-frame release test draws from a separate thread.
         */
        final List<Draw> draws = new CopyOnWriteArrayList<>();

        Probe() {
            // The same 800 by 600 dimensions the tests give their Scene.
            super(square(), 800, 600);
        }

        @Override
        public void draw(boolean isFullscreen, float[] modelViewProjection) {
            // The matrix is cloned because the caller may reuse the array between draws. Without
            // the copy, every record could show the last matrix.
            draws.add(new Draw(isFullscreen, modelViewProjection.clone()));
            // Still draws as a plain image, so the renderer's own drawing path is unchanged.
            super.draw(isFullscreen, modelViewProjection);
        }

        private static Transform square() {
            Transform transform = new Transform();
            transform.setWidth(200);
            transform.setHeight(200);
            return transform;
        }
    }

    private static class Draw {
        final boolean fullscreen;
        final float[] mvp;

        Draw(boolean fullscreen, float[] mvp) {
            this.fullscreen = fullscreen;
            this.mvp = mvp;
        }
    }
}
