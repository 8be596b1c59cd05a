/*
 * Checks that cookies saved through RoarApplication come back after a second RoarApplication is
 * created on the same base context and read through the static RoarApplication.APP, split at "; "
 * into separate entries. It also pins what saving an empty string gives.
 */
package com.galtelix.roar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RoarApplicationTest {

    @Test
    public void savedCookiesComeBackAfterTheApplicationIsCreatedAgain() throws Exception {
        RoarApplication first = (RoarApplication) RuntimeEnvironment.getApplication();
        assertTrue(first.getCookies().isEmpty());
        // Two cookies joined by "; " should come back as two entries, with the separator removed.
        first.saveCookies("session=abc; user=7");

        RoarApplication second = new RoarApplication();
        // attachBaseContext is protected on ContextWrapper, so reflection attaches the first app's
        // base context to the second, letting it read what the first one stored.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(second, first.getBaseContext());
        second.onCreate();

        assertEquals(Arrays.asList("session=abc", "user=7"), RoarApplication.APP.getCookies());
        // An empty string comes back as a list with one empty entry, not as an empty list.
        RoarApplication.APP.saveCookies("");
        assertEquals(Arrays.asList(""), RoarApplication.APP.getCookies());
    }
}
