/*
 * Checks where each item on the home screen leads. Robolectric builds HomeActivity, and the tests
 * read the intents it starts instead of launching them. The click helper presses a view and
 * returns the next started intent. assertWebPage adds the two checks every web item shares: the
 * target is WebViewActivity, and the page address travels in its URL extra. Directions are tried
 * twice, first with nothing able to show a map and then with a maps activity registered. A picked
 * image is fed straight to onActivityResult.
 */
package com.galtelix.roar.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galtelix.roar.R;
import com.galtelix.roar.ui.activities.MainActivity;
import com.galtelix.roar.ui.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity home;

    @Before
    public void openHome() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept clicks in each test.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private Intent click(int id) {
        home.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked only
        // against its own launch. If the click started nothing, the result is null and the
        // caller's getComponent fails.
        return shadowOf(home).getNextStartedActivity();
    }

    private void assertWebPage(int id, String url) {
        Intent intent = click(id);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra(WebViewActivity.EXTRA_TARGET_URL));
    }

    @Test
    public void scannerItemAndStartButtonOpenTheScanner() {
        assertEquals(MainActivity.class.getName(), click(R.id.home_menu_scanner_ar).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), click(R.id.start_button).getComponent().getClassName());
    }

    @Test
    public void webItemsOpenTheirPagesInTheWebView() {
        assertWebPage(R.id.home_menu_schedule, "https://patients.clinic.example/Appointment/redirectApp");
        assertWebPage(R.id.home_menu_share_photo, "https://patients.clinic.example/Vblog/redirectApp");
        assertWebPage(R.id.home_menu_offers, "https://clinic.example/offers-and-events/");
        assertWebPage(R.id.home_menu_contact_us, "https://clinic.example/contact-us/");
    }

    @Test
    public void directionsOpenAMapsAppOrAskForOne() {
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves. So the first click, before any maps app is registered, must
        // end in the toast.
        shadowOf(home.getApplication()).checkActivities(true);
        home.findViewById(R.id.home_menu_direction).performClick();
        assertEquals("Please install a maps application", ShadowToast.getTextOfLatestToast());

        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:10.0,20.0?q=10.0,20.0(Sample Clinic)"))
                .setPackage("com.google.android.apps.maps");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.android.apps.maps";
        info.activityInfo.name = "Maps";
        // Both the resolve entry and the component are registered so that the maps intent resolves
        // and can be started. The started intent must then match it by package and by geo data.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(maps, info);
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.google.android.apps.maps", "Maps"));
        Intent started = click(R.id.home_menu_direction);
        assertEquals("com.google.android.apps.maps", started.getPackage());
        assertEquals(maps.getData(), started.getData());
    }

    @Test
    public void aPickedImageGoesOutAsTheStreamOfASend() {
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Request code 1001 with RESULT_OK and an image URI as data must be answered by an
        // ACTION_SEND that carries that same URI as its stream.
        home.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(image));

        Intent send = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
