/*
 * Registers the geo list near the first zones and moves the device into zone 71, so the flow has
 * notification 7. The test then taps it and builds ShowNotificationsActivity from the intent that
 * was started. Tapping starts two activities, and tap returns them oldest first: the home screen,
 * then the notifications screen. While the list is current, the pager shows one card. If the
 * update alarm has replaced the list with another city's before the tap, the screen finishes
 * itself.
 */
package com.galtelix.roar.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galtelix.roar.R;
import com.galtelix.roar.StackShadowInstrumentation;
import com.galtelix.roar.TestBackend;
import com.galtelix.roar.geo.GeoFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 3: tapping a geo notification opens the nearby places at the notification's place. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StackShadowInstrumentation.class)
public class ShowNotificationsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GeoFlow flow;

    @Before
    public void notificationOfZone71() throws Exception {
        flow = new GeoFlow(app);
        flow.setLastLocation(GeoFlow.NEAR_ZONES);
        flow.registerList();
        flow.moveTo(GeoFlow.IN_ZONE_71);
        // Waits until the flow holds notification 7, so tap can read its content intent.
        TestBackend.waitFor(() -> flow.notification(7) != null);
    }

    /** Taps the notification and gives the activities started, the parent stack first. */
    private List<Intent> tap(int id) throws Exception {
        flow.notification(id).contentIntent.send();
        // Sending queues the starts on the main looper; idling runs them so they are recorded.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        Intent intent;
        // The newest start comes first.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Inserting each one at index 0 reverses the order, so the list runs from the parent
            // stack to the notifications screen.
            started.add(0, intent);
        }
        return started;
    }

    @Test
    public void tappingOpensTheNearbyPlacesAtItsPlaceWithTheirCards() throws Exception {
        List<Intent> started = tap(7);

        // Two starts are expected: the parent home screen and the notifications screen.
        assertEquals(2, started.size());
        assertEquals("com.galtelix.roar.ui.home.HomeActivity", started.get(0).getComponent().getClassName());
        ShowNotificationsActivity activity = Robolectric.buildActivity(ShowNotificationsActivity.class,
                started.get(1)).setup().get();
        ViewPager pager = activity.findViewById(R.id.geo_roar_view_pager);
        TestBackend.waitFor(() -> pager.getChildCount() > 0);
        // The title shows position over count; one place is near, so it reads 1/1.
        assertEquals("1/1", ((TextView) activity.findViewById(R.id.geo_roar_select_title)).getText().toString());
        assertEquals("Roar clinic", ((TextView) pager.getChildAt(0).findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Scan our poster in the lobby", ((TextView) pager.getChildAt(0).findViewById(R.id.notification_message)).getText().toString());
    }

    @Test
    public void noPlaceNearGivesBack() throws Exception {
        // The update alarm replaces the list with Los Angeles' before the New York notification is tapped.
        flow.setLastLocation(GeoFlow.LOS_ANGELES);
        // Sending the alarm's operation runs the list update from the Los Angeles location.
        flow.nextAlarm().operation.send();
        // Polls until runNetworkService reports that a request was made.
        TestBackend.waitFor(() -> GeoFlow.runNetworkService(app) > 0);
        // Once only id 9 is stored, notification 7 no longer matches any place in the list.
        TestBackend.waitFor(() -> flow.storedIds().equals(Collections.singletonList(9)));

        List<Intent> started = tap(7);

        ShowNotificationsActivity activity = Robolectric.buildActivity(ShowNotificationsActivity.class,
                started.get(1)).setup().get();
        // With no place near, the screen finishes on its own; the wait fails after its timeout if
        // it never does.
        TestBackend.waitFor(activity::isFinishing);
    }
}
