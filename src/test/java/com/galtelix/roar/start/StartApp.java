/*
 * Runs the app from SplashActivity in a loop that stops after three seconds with no handled event.
 * Each pass idles the main looper, then handles at most one event in this order of priority: a new
 * permission request, an activity start, or a queued tap. Each handled event restarts the quiet
 * timer. The last activity built is the one show() reports.
 */
package com.galtelix.roar.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtelix.roar.TestBackend;
import com.galtelix.roar.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * The start, not a test (surefire leaves it out; the README runs it): the host's part of running
 * the app. Robolectric creates RoarApplication; this starts the manifest's launcher activity with
 * the backend stand-in beside it, runs the main looper, starts each activity the app asks for, and
 * shows the screen it reaches: its texts, and a PNG under target/. Where a screen waits for the
 * user, the taps named in -Dstart.taps (view id names, in order) are the user's, and a permission
 * dialog is answered "allow".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Prints the backend's class name and the value of the roar.api.url property.
        System.out.println("Backend stand-in: " + TestBackend.start().getClass().getSimpleName()
                + " at " + System.getProperty("roar.api.url"));
        // Ids are comma-separated. An unset or empty property splits into one empty string, and
        // remove drops only the first matching entry, which is that one.
        Deque<String> taps = new ArrayDeque<>(Arrays.asList(System.getProperty("start.taps", "").split(",")));
        taps.remove("");
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest answered = null;
        long quietSince = System.currentTimeMillis();
        // With a 50 ms sleep per pass, three quiet seconds amount to about 60 passes without an
        // event.
        while (System.currentTimeMillis() - quietSince < 3000) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Starts are looked for on the application first and then on the current activity,
            // since either may record the start.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            // The identity check against the last answered request stops the same request from
            // being answered on every pass, because getLastRequestedPermission keeps returning it.
            if (request != null && request != answered) {
                answered = request;
                // One result per requested permission, all of them granted.
                int[] allowed = new int[request.requestedPermissions.length];
                Arrays.fill(allowed, PackageManager.PERMISSION_GRANTED);
                // Grants in the shadow application before the callback, so any permission check
                // made inside the callback already passes.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                System.out.println("Permission dialog: allow " + Arrays.toString(request.requestedPermissions));
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, allowed);
                quietSince = System.currentTimeMillis();
            } else if (next != null && next.getComponent() != null) {
                System.out.println("Starting " + next.getComponent().getClassName());
                // The intent is passed so the new activity gets its extras and data. The previous
                // activity is left as it is.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                quietSince = System.currentTimeMillis();
            } else if (!taps.isEmpty() && System.currentTimeMillis() - quietSince > 500) {
                String id = taps.poll();
                System.out.println("Tap " + id);
                activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        show(activity);
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("On screen: " + activity.getClass().getName());
        printTexts(root);
        // createBitmap rejects a zero width or height, which a decor view that was never laid out
        // would have, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
