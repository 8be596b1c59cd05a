/*
 * Starts the scanner with a VIEW intent and checks where the link leads. Each test creates its own
 * ScannerRun with start(), and tearDown finishes it, so `run` must be set before the test ends.
 */
package com.galtelix.roar.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: links into the app load a roar in the scanner or open a web page. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private ScannerRun run;

    @After
    public void tearDown() {
        run.finish();
    }

    private static Intent pageLink(String url) {
        // The link URI itself is fixed. The page address travels in the "url" extra.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.theroar.io/link")).putExtra("url", url);
    }

    @Test
    public void aLinkWithARoarsIdLoadsThatRoar() throws Exception {
        // The inner link is encoded into the outer link's "link" query parameter. Its "item"
        // value, 101, is what the marker id is checked against.
        Uri link = Uri.parse("https://roar.page.link/?link=" + Uri.encode("https://www.theroar.io/?item=101"));

        run = ScannerRun.start(true, "", new Intent(Intent.ACTION_VIEW, link));

        run.frames(() -> run.viewer() != null);
        assertEquals("101", run.activity.getRoarDelegate().getMarkerId());
    }

    @Test
    public void aLinkPathOpensItsWebUrl() throws Exception {
        run = ScannerRun.start(true, "", pageLink("https://clinic.example/about"));

        Intent page = run.started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://clinic.example/about"), page.getData());
    }

    @Test
    public void aLinkPathWithAnotherSchemeIsIgnored() throws Exception {
        run = ScannerRun.start(true, "", pageLink("file:///sdcard/offers.html"));

        // With no event to wait for, frames run for 2000 ms of uptime, and nothing started during
        // that time means the link was ignored.
        long end = SystemClock.uptimeMillis() + 2000;
        run.frames(() -> SystemClock.uptimeMillis() >= end);
        assertNull(shadowOf(run.activity).getNextStartedActivity());
    }

    @Test
    public void aLinkWithNoPathIsIgnored() throws Exception {
        // A bare host with no path and no url extra.
        run = ScannerRun.start(true, "", new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.theroar.io")));

        long end = SystemClock.uptimeMillis() + 2000;
        run.frames(() -> SystemClock.uptimeMillis() >= end);
        assertNull(shadowOf(run.activity).getNextStartedActivity());
    }
}
