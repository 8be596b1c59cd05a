/*
 * Each test starts from ScannerRun.viewing, with the clinic poster recognised and the viewer
 * resumed, then uses its buttons and toolbar menu. While pinning, the pin drawable's level follows
 * the frame quality set through the vuforia.frameQuality property. Once pinned the level is 3, and
 * after unpinning it is back to 4. The recording and snapshot tests draw frames through the
 * renderer by hand and read the files written to the activity's storage. tearDown clears the frame
 * quality property, then finishes the run.
 */
package com.galtelix.roar.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.galtelix.roar.R;
import com.galtelix.roar.TestBackend;
import com.galtelix.roar.media.EncoderInputSurface;
import com.vuforia.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * Job 2: the content viewer over the clinic poster: pin, record, snapshot, share, camera swap and
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * The same link ScanTest expects for the clinic poster.
     */
    private static final String SHARING_LINK = "https://www.theroar.io/r/101";

    private ScannerRun run;

    @Before
    public void setUp() throws Exception {
        run = ScannerRun.viewing();
    }

    @After
    public void tearDown() {
        System.clearProperty("vuforia.frameQuality");
        run.finish();
    }

    private View viewerView(int id) {
        // Needs a viewer with a view; requireView throws otherwise.
        return run.viewer().requireView().findViewById(id);
    }

    private void menu(int id) throws InterruptedException {
        Toolbar toolbar = (Toolbar) viewerView(R.id.toolbar);
        // The menu item is only looked up after it exists, so the wait runs frames until findItem
        // gives it.
        run.frames(() -> toolbar.getMenu().findItem(id) != null);
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void pinningFollowsTheFrameQualityThenPinsAndUnpins() throws Exception {
        ImageView pin = (ImageView) viewerView(R.id.pin_btn);
        Drawable level = pin.getDrawable();
        // Level 4 is where the pin drawable rests before any click.
        assertEquals(4, level.getLevel());

        System.setProperty("vuforia.frameQuality", "2");
        pin.performClick();
        // While pinning, the hint shows and the record and snapshot buttons hide.
        assertEquals(View.VISIBLE, viewerView(R.id.pin_hint_tv).getVisibility());
        assertEquals(View.GONE, viewerView(R.id.record_btn).getVisibility());
        assertEquals(View.GONE, viewerView(R.id.snapshot_btn).getVisibility());
        // The level only follows the property as polling frames run.
        run.frames(() -> level.getLevel() == 2);

        // The second click pins: the hint hides and recording returns.
        pin.performClick();
        assertEquals(3, level.getLevel());
        assertEquals(View.GONE, viewerView(R.id.pin_hint_tv).getVisibility());
        assertEquals(View.VISIBLE, viewerView(R.id.record_btn).getVisibility());

        pin.performClick();
        assertEquals(4, level.getLevel());
    }

    @Test
    public void leavingWhilePinningEndsTheQualityPolling() throws Exception {
        Drawable level = ((ImageView) viewerView(R.id.pin_btn)).getDrawable();
        System.setProperty("vuforia.frameQuality", "2");
        viewerView(R.id.pin_btn).performClick();
        run.frames(() -> level.getLevel() == 2);
        // Clearing the targets stops the poster from being recognised again after leaving.
        System.clearProperty(ScannerRun.TARGETS);

        run.activity.onBackPressed();
        run.frames(() -> run.viewer() == null);
        // A new quality after leaving must not reach the drawable.
        System.setProperty("vuforia.frameQuality", "0");
        int[] frames = {0};
        // The condition is true on its eleventh check, so ten steps run: 340 ms of looper time.
        run.frames(() -> ++frames[0] > 10);

        // Level 2 is the last quality read while pinning; it does not change after leaving, which
        // shows the polling ended.
        assertEquals(2, level.getLevel());
    }

    @Test
    @Config(shadows = {EncoderInputSurface.Codec.class, EncoderInputSurface.Egl.class})
    public void recordingThenStoppingOpensThePreviewOfTheRecordedFile() throws Exception {
        View record = viewerView(R.id.record_btn);
        record.performClick();
        assertTrue(record.isSelected());
        assertEquals(View.VISIBLE, viewerView(R.id.record_counter).getVisibility());
        // Frames are only drawn once the recorder reports that it is recording.
        run.frames(() -> run.activity.mVideoRecorderHelper.isRecord());
        // drawFrame creates and sizes the surface, then draws one frame. The two calls below add
        // two more, three in all.
        run.drawFrame();
        run.activity.mRenderer.onDrawFrame(null);
        run.activity.mRenderer.onDrawFrame(null);

        record.performClick();

        Intent preview = run.started();
        assertEquals(PreviewRecordedVideoActivity.class.getName(), preview.getComponent().getClassName());
        File recorded = new File(run.activity.getFilesDir(), "temp.mp4");
        assertEquals(Uri.fromFile(recorded), preview.getData());
        // Waits for recording to end before the file is read.
        run.frames(() -> !run.activity.mVideoRecorderHelper.isRecord());
        // the three frames, each encoded as the one buffer it reached the encoder as
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 3}, Files.readAllBytes(recorded.toPath()));
    }

    @Test
    public void aSnapshotIsSavedAsPngAndSharedWithTheSharingLink() throws Exception {
        viewerView(R.id.snapshot_btn).performClick();
        // The snapshot is taken when a frame is drawn after the click.
        run.drawFrame();

        Intent chooser = run.started();
        // The started intent is a chooser; the send intent it wraps is its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals(SHARING_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        File[] pictures = run.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".png"));
        // The PNG is as wide as the screen, the width drawFrame gives the surface.
        assertEquals(run.activity.getResources().getDisplayMetrics().widthPixels,
                BitmapFactory.decodeFile(pictures[0].getPath()).getWidth());
    }

    @Test
    public void sharingSendsTheSharingLinkAndLeavesTheViewer() throws Exception {
        menu(R.id.share_action);

        Intent send = run.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(SHARING_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        // After sharing, the viewer fragment is removed.
        run.frames(() -> run.viewer() == null);
    }

    @Test
    public void swappingTheCameraReloadsTheSameTargetWithTheFrontCamera() throws Exception {
        // The poster's recognition count is read before the swap, to compare with the count after
        // it.
        int recognitions = TestBackend.start().getRecognitions("clinic-poster");

        menu(R.id.swap_camera_action);
        // The swap clears the roar delegate at once, before the target is recognised again.
        assertNull(run.activity.getRoarDelegate());

        run.frames(() -> run.activity.getRoarDelegate() != null);
        assertEquals(2, CameraDevice.getInstance().getCameraDirection());
        assertEquals("clinic-poster", run.activity.getRoarDelegate().getMarkerId());
        // Exactly one more recognition shows the target was loaded again after the swap.
        assertEquals(recognitions + 1, TestBackend.start().getRecognitions("clinic-poster"));
    }

    @Test
    public void backFromTheViewerReturnsToScanning() throws Exception {
        // Clearing the targets keeps the poster from being recognised right after leaving the
        // viewer.
        System.clearProperty(ScannerRun.TARGETS);

        run.activity.onBackPressed();
        run.frames(() -> run.viewer() == null);

        assertNull(run.activity.getRoarDelegate());
        assertEquals(View.VISIBLE, run.view(R.id.scanner_marker).getVisibility());
        assertEquals(View.VISIBLE, run.view(R.id.scan_line).getVisibility());
        // Back closes only the viewer; the activity stays open and scanning.
        assertFalse(run.activity.isFinishing());
    }
}
