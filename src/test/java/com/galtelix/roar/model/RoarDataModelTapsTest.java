/*
 * Loads the "clinic-poster" scene from TestBackend through RoarDataLoader and places its marker
 * 2000 units in front of a perspective camera. It then taps, through ArGestureListener, the screen
 * point where each entity's object is drawn, and records which ActionCallback method each tap
 * reaches. The screen size used to project the points is the same one the container reports to the
 * gesture listener, so a projected point lands on its own entity. The second test checks that
 * scale and rotation apply only in full screen, with scale kept within its limits.
 */
package com.galtelix.roar.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.galtelix.roar.TestBackend;
import com.galtelix.roar.model.data.IClickableRoarObject;
import com.galtelix.roar.model.roar.BaseEntity;
import com.galtelix.roar.model.roar.Content;
import com.galtelix.roar.renderers.RoarContainer;
import com.galtelix.roar.ui.loaders.RoarDataLoader;
import com.galtelix.roar.ui.utils.ArGestureListener;
import com.galtelix.roar.vuforia.model.Scene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoarDataModelTapsTest {

    /**
     * The screen is 1080 by 1920 pixels; pointOn and the container both use this size, so taps are
     * mapped back with the same dimensions they were projected with.
     */
    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;

    /**
     * Each callback appends one line, and the test compares both the order and the text of those
     * lines.
     */
    private final List<String> calls = new ArrayList<>();
    private final IClickableRoarObject.ActionCallback callback = new IClickableRoarObject.ActionCallback() {
        @Override
        public void clickOnLikeButton(int social, String url) {
            calls.add("like " + url);
        }

        @Override
        public void clickOnOpenSection(int section) {
            calls.add("section " + section);
        }

        @Override
        public void clickOnOpenWeb(String url) {
            calls.add("web " + url);
        }

        @Override
        public void clickOnPhoneCall(Intent intent) {
            calls.add("call " + intent.getData());
        }

        @Override
        public void clickOnVideo() {
            calls.add("video");
        }

        @Override
        public void doubleClickOnVideo(String uid, String videoUrl) {
            calls.add("player " + videoUrl);
        }
    };

    private final ArGestureListener gestures = new ArGestureListener();
    private ModelDelegat delegate;
    private Scene scene;
    private final float[] projection = new float[16];
    private final float[] modelView = new float[16];

    @Before
    public void loadScene() throws Exception {
        TestBackend.start();
        // loadInBackground runs synchronously on the test thread against TestBackend's data set.
        delegate = new RoarDataLoader(RuntimeEnvironment.getApplication(), "clinic-poster", 29).loadInBackground();
        scene = (Scene) delegate.getScene();
        // The marker faces the camera 2000 units away, as the renderer sets it for a tracked target.
        Matrix.perspectiveM(projection, 0, 60, (float) WIDTH / HEIGHT, 10, 5000);
        Matrix.setIdentityM(modelView, 0);
        Matrix.translateM(modelView, 0, 0, 0, -2000);
        // The scene needs both matrices to place its objects and to hit-test taps against them.
        scene.setProjectionMatrix(projection);
        scene.setModelViewMatrix(modelView);
        // The viewer joins the gestures to the scanner's container, which holds the delegate and
        // the surface size.
        gestures.setActionCallback(callback);
        // The pin, target and marker-quality members do nothing here; the delegate and the screen
        // size are what the listener reads from this container.
        gestures.setRoarContainer(new RoarContainer() {
            @Override public void unpinRoar() { }
            @Override public void pinRoar() { }
            @Override public void addTarget() { }
            @Override public ModelDelegat getRoarDelegate() { return delegate; }
            @Override public int getMarkerQuality() { return 0; }
            @Override public int getVuforiaScreenWidth() { return WIDTH; }
            @Override public int getVuforiaScreenHeight() { return HEIGHT; }
        });
    }

    /** The screen point where the entity's object is drawn. */
    private int[] pointOn(BaseEntity entity) {
        // The scene object is looked up by the entity's index. A copy of modelView is passed so
        // the field keeps the matrix the scene was given.
        float[] mvp = scene.getSceneObjectByHashCode(entity.getIndex()).createMVPMatrix(scene, modelView.clone(), projection);
        float[] clip = new float[4];
        // Transforms the object's origin into clip space.
        Matrix.multiplyMV(clip, 0, mvp, 0, new float[]{0, 0, 0, 1}, 0);
        // The perspective divide gives coordinates from -1 to 1. x maps to (ndc + 1) / 2 * WIDTH,
        // and y is flipped because screen y grows downward; an origin at ndc (0, 0) lands on pixel
        // (540, 960).
        return new int[]{(int) ((clip[0] / clip[3] + 1) / 2 * WIDTH), (int) ((1 - clip[1] / clip[3]) / 2 * HEIGHT)};
    }

    private static MotionEvent touch(int[] point) {
        // An ACTION_UP at the point, with zero times and no meta state.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point[0], point[1], 0);
    }

    private void tap(BaseEntity entity) {
        gestures.onSingleTapConfirmed(touch(pointOn(entity)));
    }

    @Test
    public void tapsReachTheEntityTheyTouch() {
        Content content = delegate.getRoarContent().getRoar().getArContent();
        // The three buttons and the first text open the schedule page, a phone call, a like, and
        // the about page, in that order.
        tap(content.getButtons().get(0));
        tap(content.getButtons().get(1));
        tap(content.getButtons().get(2));
        tap(content.getTexts().get(0));
        tap(content.getVideos().get(0));
        // The double tap reaches doubleClickOnVideo with a media URL on TestBackend, whose port is
        // picked at start, hence the pattern match.
        gestures.onDoubleTap(touch(pointOn(content.getVideos().get(0))));
        // A tap near the top-left corner touches no entity and adds no line, so the count stays at
        // 6.
        gestures.onSingleTapConfirmed(touch(new int[]{5, 5}));

        assertEquals(6, calls.size());
        assertEquals("web https://clinic.example/schedule", calls.get(0));
        assertEquals("call tel:+1 555 123 4567", calls.get(1));
        assertEquals("like https://www.facebook.com/clinic.example", calls.get(2));
        assertEquals("web https://clinic.example/about", calls.get(3));
        assertEquals("video", calls.get(4));
        assertTrue(calls.get(5), calls.get(5).matches("player http://127\\.0\\.0\\.1:\\d+/media/clinic\\.mp4"));
    }

    @Test
    public void rotationAndScaleApplyOnlyInFullScreenWithinLimits() {
        // Outside full screen, scale and rotate return false and the scale stays at 1.
        assertFalse(delegate.scale(2f));
        assertFalse(delegate.rotate(10f, 0f, 0f));
        assertEquals(1f, scene.transformations().scale(), 0f);

        scene.setFullScreen(true);
        assertTrue(delegate.scale(2f));
        assertEquals(2f, scene.transformations().scale(), 0f);
        // A factor of 100 is capped at the upper limit of 5, and a factor of 0.1 afterwards does
        // not lower it.
        delegate.scale(100f);
        assertEquals(5f, scene.transformations().scale(), 0f);
        delegate.scale(0.1f);
        assertEquals(5f, scene.transformations().scale(), 0f);
        assertTrue(delegate.rotate(10f, 0f, 0f));
        // A rotation of 10 applies as -10 around Z.
        assertEquals(-10f, scene.transformations().rotateZ(), 0f);

        scene.setFullScreen(false);
        // Leaving full screen resets the scale to 1.
        assertEquals(1f, scene.transformations().scale(), 0f);
    }
}
