/*
 * Taps AR content in the scanner and checks which activity each tap starts. setUp opens a
 * ScannerRun already viewing a roar, draws one frame and keeps the parsed content. pointOn
 * projects an entity's origin to a screen pixel, touch and tap send down and up events there, and
 * tap then advances the main looper's clock. The tests then read the started intent. install
 * registers activities with intent filters so that intents have a target to resolve to.
 */
package com.galtelix.roar.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.browser.customtabs.CustomTabsService;

import com.galtelix.roar.model.ModelDelegat;
import com.galtelix.roar.model.roar.BaseEntity;
import com.galtelix.roar.model.roar.Content;
import com.galtelix.roar.vuforia.model.Scene;
import com.vuforia.TrackerManager;
import com.vuforia.Tool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/**
 * Job 3: taps on the clinic poster's content, through the viewer's touch handling, at the points
 * where the frame drawn over the tracked target shows each entity.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTapsTest {

    private ScannerRun run;
    private Content content;

    @Before
    public void setUp() throws Exception {
        run = ScannerRun.viewing();
        // One frame is drawn before any tap so that the tracking result and scene read by pointOn
        // exist.
        run.drawFrame();
        content = run.activity.getRoarDelegate().getRoarContent().getRoar().getArContent();
    }

    @After
    public void tearDown() {
        run.finish();
    }

    private ShadowPackageManager packages() {
        return shadowOf(run.activity.getPackageManager());
    }

    private ComponentName install(String pkg, String action, String scheme) {
        // The class name is the package name plus ".Main". Only the intent filter matters for
        // resolving intents.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity intents match only filters that include the DEFAULT category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages().addActivityIfNotPresent(component);
        packages().addIntentFilterForActivity(component, filter);
        return component;
    }

    /** The screen point where the drawn frame shows the entity. */
    private float[] pointOn(BaseEntity entity) {
        ModelDelegat delegate = run.activity.getRoarDelegate();
        Scene scene = (Scene) delegate.getScene();
        // Converts the pose of trackable result 0 in the tracker's current state into a GL
        // model-view matrix, the same kind of matrix the frame is drawn with.
        float[] modelView = Tool.convertPose2GLMatrix(
                TrackerManager.getInstance().updateState().getTrackableResult(0).getPose()).getData();
        // Looks up the scene object under the entity's index and builds its MVP with the
        // activity's projection matrix.
        float[] mvp = scene.getSceneObjectByHashCode(entity.getIndex())
                .createMVPMatrix(scene, modelView, run.activity.getCameraWorldProjectionMatrix());
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, mvp, 0, new float[]{0, 0, 0, 1}, 0);
        // Maps device coordinates from -1..1 to pixels, with y flipped because screen y grows
        // downward. For example, (0,0) maps to half the width and half the height, and x = 1 maps
        // to the full width.
        return new float[]{(clip[0] / clip[3] + 1) / 2 * run.activity.getVuforiaScreenWidth(),
                (1 - clip[1] / clip[3]) / 2 * run.activity.getVuforiaScreenHeight()};
    }

    private void touch(int action, float[] point) {
        long now = SystemClock.uptimeMillis();
        View root = run.viewer().requireView();
        // Down time and event time are equal and meta state is 0. The event goes to the root view
        // of the viewer fragment.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, point[0], point[1], 0));
    }

    private void tap(BaseEntity entity) {
        float[] point = pointOn(entity);
        touch(MotionEvent.ACTION_DOWN, point);
        touch(MotionEvent.ACTION_UP, point);
        // past the double-tap timeout, and the web button's two seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }

    @Test
    public void aWebButtonOpensThePageInACustomTab() throws Exception {
        // Registers a browser activity and, below, a custom tabs service in the same package, so
        // the custom tab path has a provider.
        ComponentName browser = install("com.example.browser", Intent.ACTION_VIEW, "http");
        ComponentName tabs = new ComponentName(browser.getPackageName(), "com.example.browser.Tabs");
        packages().addServiceIfNotPresent(tabs);
        packages().addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));

        // Button 0 is the web button, as the URL asserted below shows.
        tap(content.getButtons().get(0));

        Intent page = run.started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("com.example.browser", page.getPackage());
        assertEquals(Uri.parse("https://clinic.example/schedule"), page.getData());
        // Keeps drawing frames until the viewer has gone after the page opens.
        run.frames(() -> run.viewer() == null);
    }

    @Test
    public void aWebButtonOpensTheWebViewWithoutACustomTabBrowser() throws Exception {
        // No browser is registered in this test, so the app opens its own WebviewActivity.
        tap(content.getButtons().get(0));

        Intent page = run.started();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://clinic.example/schedule", page.getStringExtra(WebviewActivity.EXTRA_URL));
    }

    @Test
    public void leavingWithinTheWebButtonsTwoSecondsOpensNoPage() throws Exception {
        // The same down and up as tap, but with only 500 ms idle, which is inside the two seconds
        // before the page would open.
        float[] point = pointOn(content.getButtons().get(0));
        touch(MotionEvent.ACTION_DOWN, point);
        touch(MotionEvent.ACTION_UP, point);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        run.activity.onBackPressed();
        // 500 ms before and 2000 ms after back makes 2500 ms, past the two-second window. Even so,
        // no page may have started, and the viewer must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        assertNull(run.viewer());
        assertNull(shadowOf(run.activity).getNextStartedActivity());
    }

    @Test
    public void aPhoneButtonOpensTheDialer() throws Exception {
        install("com.example.dialer", Intent.ACTION_DIAL, "tel");

        tap(content.getButtons().get(1));

        Intent dial = run.started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number arrives as written, spaces included, inside a tel: URI.
        assertEquals(Uri.parse("tel:+1 555 123 4567"), dial.getData());
    }

    @Test
    public void aDoubleTapOnTheVideoOpensThePlayer() throws Exception {
        float[] point = pointOn(content.getVideos().get(0));
        touch(MotionEvent.ACTION_DOWN, point);
        touch(MotionEvent.ACTION_UP, point);
        // 100 ms between the taps is inside the double-tap timeout, so the two taps count as one
        // double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(MotionEvent.ACTION_DOWN, point);
        touch(MotionEvent.ACTION_UP, point);

        Intent player = run.started();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the video's URL on the loopback backend. The port changes between runs,
        // so any digits are accepted.
        assertTrue(player.getDataString(), player.getDataString().matches("http://127\\.0\\.0\\.1:\\d+/media/clinic\\.mp4"));
    }
}
