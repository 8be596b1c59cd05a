/*
 * Delivers a push message through FirebaseMessaging.deliver and checks that it resolves to
 * FirebaseNotificationService. It then runs that service by hand and reads notification 0 from the
 * notification manager. tap sends the notification's content intent, checks that MainActivity was
 * started, and builds the scanner from that same intent. The message's fields therefore decide
 * whether a roar opens or a page is viewed. The backend is started before each test, and run is
 * only set by tap, which both tests call before tearDown finishes it.
 */
package com.galtelix.roar.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galtelix.roar.TestBackend;
import com.galtelix.roar.network.api.roar.RoarApiController;
import com.galtelix.roar.notification.fcm.FirebaseNotificationService;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Job 4: a push message posts a notification; tapping it opens the scanner on its roar or its page. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ScannerRun run;

    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        run.finish();
    }

    /** Delivers the message as Play services would and gives the notification it posts. */
    private Notification deliver(String... keysAndValues) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Spring offers");
        data.put("body", "New offers at the downtown store");
        // The cover URL is made from the backend's API base by replacing …/apiv2/ with
        // …/media/offer.png, so the image comes from the test backend.
        data.put("cover", System.getProperty(RoarApiController.BASE_URL_SETTING).replace("/apiv2/", "/media/offer.png"));
        // The varargs are read as key/value pairs and must come in pairs. Each pair overrides or
        // adds to the three defaults above.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        assertTrue(FirebaseMessaging.deliver(app, data));
        // The message is queued as a service start, not run. Resolving it through the package
        // manager checks that the manifest routes it to FirebaseNotificationService.
        Intent message = shadowOf(app).getNextStartedService();
        assertEquals(FirebaseNotificationService.class.getName(),
                app.getPackageManager().resolveService(message, 0).serviceInfo.name);
        // Robolectric does not run started services by itself, so the service is built and handed
        // the message here.
        Robolectric.buildService(FirebaseNotificationService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // TestBackend.waitFor polls until the notification with id 0 exists.
        TestBackend.waitFor(() -> shadowOf(manager).getNotification(0) != null);
        return shadowOf(manager).getNotification(0);
    }

    /** Taps the notification and starts the scanner it opens. */
    private void tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        // Sending the PendingIntent queues the start on the main looper. Idling runs it so that
        // getNextStartedActivity can see it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent scanner = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), scanner.getComponent().getClassName());
        run = ScannerRun.start(true, "", scanner);
    }

    @Test
    public void aMessageWithARoarLinkOpensTheScannerOnThatRoar() throws Exception {
        Notification notification = deliver("roarLink", "https://www.theroar.io/roar", "markerId", "offers-flyer");

        assertEquals("Spring offers", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New offers at the downtown store", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A non-null large icon shows the cover image was loaded.
        assertNotNull(notification.getLargeIcon());
        tap(notification);
        run.frames(() -> run.viewer() != null);
        // The markerId field from the message decides which roar the scanner shows.
        assertEquals("offers-flyer", run.activity.getRoarDelegate().getMarkerId());
    }

    @Test
    public void aMessageWithAUrlOpensThePage() throws Exception {
        tap(deliver("roarLink", "https://www.theroar.io/link", "url", "https://clinic.example/offers"));

        // With a url field, the scanner starts an ACTION_VIEW intent for that address instead of
        // opening a roar.
        Intent page = run.started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://clinic.example/offers"), page.getData());
    }
}
