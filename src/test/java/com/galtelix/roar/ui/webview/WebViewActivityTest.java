/*
 * Drives WebViewActivity on Robolectric's shadow WebView, where pages never load. finishPage
 * therefore fires onPageFinished and answers the page script's result by hand. The tests cover the
 * cookie round trip with the application: finishing at the verify page stores the cookies, and
 * finishing at the plain authentication page clears them. They also cover the reload of the main
 * page when the script finds no body, and the two toolbar controls.
 */
package com.galtelix.roar.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.galtelix.roar.R;
import com.galtelix.roar.RoarApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String SITE = "https://patients.clinic.example/";

    private WebViewActivity open() {
        // Every test opens the same appointment page, so its address is what the shadow must
        // report as last loaded.
        Intent intent = WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), SITE + "Appointment/redirectApp");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** The page finishes loading in the web engine, whose script finds a body of five nodes. */
    private static void finishPage(WebView webView, String url) {
        ShadowWebView shadow = shadowOf(webView);
        shadow.getWebViewClient().onPageFinished(webView, url);
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("5");
    }

    @Test
    public void pageLoadsWithJavaScriptAndTheLoginSessionComesBack() {
        WebView webView = open().findViewById(R.id.web_view);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(SITE + "Appointment/redirectApp", shadowOf(webView).getLastLoadedUrl());

        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(SITE, "session=abc");
        cookies.setCookie(SITE, "user=7");
        finishPage(webView, SITE + "Authentication/Verify");
        // Finishing at the verify page copies the site's cookies into the application, one entry
        // per cookie, in the order the cookie manager reports them.
        assertEquals(Arrays.asList("session=abc", "user=7"), RoarApplication.APP.getCookies());

        cookies.removeAllCookies(null);
        WebView next = open().findViewById(R.id.web_view);
        // All cookies were removed just before, so the session cookie found here must have been
        // put back from the application's stored list when the activity opened.
        assertTrue(cookies.getCookie(SITE).contains("session=abc"));

        finishPage(next, SITE + "Authentication");
        // Finishing at the authentication page leaves the stored list as a single empty entry and
        // the site with no cookies.
        assertEquals(Arrays.asList(""), RoarApplication.APP.getCookies());
        assertNull(cookies.getCookie(SITE));
    }

    @Test
    public void aFinishedPageWithoutBodyCountsAsBlankAndMainOpens() {
        WebView webView = open().findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(webView);
        shadow.getWebViewClient().onPageFinished(webView, SITE + "Appointment/redirectApp");
        // the script finds no body to count
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("null");

        // A script result of "null" makes the activity load the site's Main page instead.
        assertEquals(SITE + "Main", shadow.getLastLoadedUrl());
    }

    @Test
    public void toolbarClosesOrReturnsHome() {
        WebViewActivity menu = open();
        menu.findViewById(R.id.toolbar_menu).performClick();
        assertTrue(menu.isFinishing());

        WebViewActivity home = open();
        home.findViewById(R.id.toolbar_right_icon_container).performClick();
        assertTrue(home.isFinishing());
        // The right icon must finish with RESULT_OK, unlike the menu icon, whose result is not
        // checked.
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
    }
}
