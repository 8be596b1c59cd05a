/*
 * Follows the app's start from SplashActivity in two cases, told apart by the first-launch
 * preference. On a first launch, the splash opens the tutorial. The tutorial's permissions
 * fragment asks for location, camera and audio permissions and, once all are granted, opens
 * HomeActivity and clears the flag. On a later launch, the splash shows a fragment in its
 * container and starts HomeActivity asynchronously. The test waits for that start before checking
 * that the splash is finishing.
 */
package com.galtelix.roar.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galtelix.roar.R;
import com.galtelix.roar.TestBackend;
import com.galtelix.roar.ui.activities.TutorialActivity;
import com.galtelix.roar.ui.fragments.PermissionsFragment;
import com.galtelix.roar.ui.home.HomeActivity;
import com.galtelix.roar.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchGoesThroughTheTutorialsPermissionRequestToHome() {
        // Nothing in this test sets the preference, so it reads as a first launch, and the
        // splash's first started intent must target the tutorial.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent tutorialIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());

        // The tutorial is built with the splash's own intent, so any extras the splash put there
        // reach it.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
        PermissionsFragment permissions = (PermissionsFragment) tutorial.getSupportFragmentManager()
                .findFragmentByTag(PermissionsFragment.TAG);
        permissions.requireView().findViewById(R.id.btn_next).performClick();
        String[] asked = shadowOf(tutorial).getLastRequestedPermission().requestedPermissions;
        // The request must name exactly these four permissions, in this order.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), Arrays.asList(asked));

        int[] results = new int[asked.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Every requested permission is answered as granted, under the code of the last request so
        // that the activity matches the answer to it.
        tutorial.onRequestPermissionsResult(shadowOf(tutorial).getLastRequestedPermission().requestCode, asked, results);

        assertEquals(HomeActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferencesUtils.isFirstLaunch(app));
    }

    @Test
    public void laterLaunchGoesFromTheSplashToHome() throws Exception {
        PreferencesUtils.setIsFirsthLaunch(app, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.getSupportFragmentManager().findFragmentById(R.id.container));

        // HomeActivity is started after setup returns, so the test waits until an intent is
        // queued. peek leaves it in place for getNextStartedActivity on the next line.
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
