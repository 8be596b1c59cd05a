/*
 * Starts the scanner with no visible target. One test makes the clinic poster visible and checks
 * that the viewer opens with its marker id and sharing link, while the scan line and marker hide.
 * The other waits with no target until the no-AR snackbar appears.
 */
package com.galtelix.roar.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.galtelix.roar.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1: scanning until a target's content shows, or until the remote config's timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private static final int SNACKBAR_TEXT = com.google.android.material.R.id.snackbar_text;

    private ScannerRun run;

    @After
    public void tearDown() {
        run.finish();
    }

    @Test
    public void aRecognisedTargetOpensTheViewerWithTheSharingLink() throws Exception {
        run = ScannerRun.start(true, "");
        View scanLine = run.view(R.id.scan_line);
        assertEquals(View.VISIBLE, scanLine.getVisibility());
        // While scanning, the scan line carries an animation.
        assertNotNull(scanLine.getAnimation());
        assertEquals(View.VISIBLE, run.view(R.id.scanner_marker).getVisibility());

        System.setProperty(ScannerRun.TARGETS, "clinic-poster");
        run.frames(() -> run.viewer() != null);

        assertEquals("clinic-poster", run.activity.getRoarDelegate().getMarkerId());
        assertEquals("https://www.theroar.io/r/101", run.viewer().getArguments().getString("PARAM_SHARING_LINK"));
        assertEquals(View.GONE, scanLine.getVisibility());
        assertEquals(View.GONE, run.view(R.id.scanner_marker).getVisibility());
    }

    @Test
    public void noRecognitionWithinTheTimeoutShowsTheNoArMessage() throws Exception {
        run = ScannerRun.start(true, "");

        // Each wait step moves the main looper 34 ms, so reaching 12,000 ms takes about 353 steps
        // (12000 / 34 ≈ 352.9).
        run.frames(() -> run.view(SNACKBAR_TEXT) != null);

        // no_ad_checking_interval_setting is 12000 ms
        assertTrue(SystemClock.uptimeMillis() >= 12000);
        TextView message = run.view(SNACKBAR_TEXT);
        assertEquals(run.activity.getString(R.string.empty_roar_error_message), message.getText().toString());
        // The scan line hides once the message shows.
        assertEquals(View.GONE, run.view(R.id.scan_line).getVisibility());
    }
}
