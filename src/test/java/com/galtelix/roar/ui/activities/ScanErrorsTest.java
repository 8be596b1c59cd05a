/*
 * Sets the engine's cloud status through the vuforia.cloudStatus property. It checks that the
 * scanner opens the error dialog with VuforiaUtils' title and text for that code, both after the
 * AR session has started and while the engine is starting. The third test shows an unknown target:
 * the empty-content message appears while the marker and scan line stay visible, and the clinic
 * poster is still recognised afterwards. tearDown clears the property so it does not reach later
 * tests.
 */
package com.galtelix.roar.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.galtelix.roar.R;
import com.galtelix.roar.ui.dialogs.ErrorMessageDialog;
import com.galtelix.roar.vuforia.VuforiaUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 5: an error code from the engine, and a target the backend does not know.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanErrorsTest {

    private static final String CLOUD_STATUS = "vuforia.cloudStatus";

    private ScannerRun run;

    @After
    public void tearDown() {
        System.clearProperty(CLOUD_STATUS);
        run.finish();
    }

    private ErrorMessageDialog errorDialog() {
        return (ErrorMessageDialog) run.activity.getSupportFragmentManager().findFragmentByTag(ErrorMessageDialog.TAG);
    }

    /** Waits for the error dialog and checks that it shows this code's title and text. */
    private void assertErrorDialogShows(int code) throws InterruptedException {
        // The dialog fragment can exist before its dialog is created, so both are checked.
        run.frames(() -> errorDialog() != null && errorDialog().getDialog() != null);

        Dialog dialog = errorDialog().getDialog();
        // An AppCompat alert dialog shows its title in alertTitle and its text in
        // android.R.id.message.
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView text = dialog.findViewById(android.R.id.message);
        assertEquals(VuforiaUtils.getStatusTitleString(run.activity, code), title.getText().toString());
        assertEquals(VuforiaUtils.getStatusDescString(run.activity, code), text.getText().toString());
    }

    @Test
    public void anEngineErrorCodeOpensTheErrorDialogWithItsTitleAndText() throws Exception {
        run = ScannerRun.start(true, "");
        // the cloud service has no network (-3)
        System.setProperty(CLOUD_STATUS, "-3");

        // The dialog is matched against the strings for the same code that was set.
        assertErrorDialogShows(-3);
    }

    @Test
    public void anEngineInitErrorOpensTheErrorDialogWithItsCodesTitleAndText() throws Exception {
        // the cloud service is not available (-4) when the engine starts
        System.setProperty(CLOUD_STATUS, "-4");
        // launch does not wait for mRenderer, so the dialog is looked for as soon as the activity
        // is set up.
        run = ScannerRun.launch(true, "", null);

        assertErrorDialogShows(-4);
    }

    @Test
    public void anUnknownTargetShowsTheEmptyContentMessageAndScanningGoesOn() throws Exception {
        run = ScannerRun.start(true, "unknown-poster");
        // Once mRecognitionLock reads true, every visible target is removed so the unknown poster
        // is not seen again.
        run.frames(() -> run.activity.mRecognitionLock.get());
        System.clearProperty(ScannerRun.TARGETS);
        TextView error = run.view(R.id.scanner_error);

        run.frames(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(run.activity.getString(R.string.empty_roar_error_message), error.getText().toString());
        assertNull(run.viewer());
        // Both the marker and scan line staying visible show that scanning went on.
        assertEquals(View.VISIBLE, run.view(R.id.scanner_marker).getVisibility());
        assertEquals(View.VISIBLE, run.view(R.id.scan_line).getVisibility());
        // Making the clinic poster visible again must now open the viewer.
        System.setProperty(ScannerRun.TARGETS, "clinic-poster");
        run.frames(() -> run.viewer() != null);
    }
}
