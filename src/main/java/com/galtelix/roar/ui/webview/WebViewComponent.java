/*
 * Builds the AppViewClient for the web screen with session handling added. After each page
 * finishes, a script counts the body's child nodes, and its answer drives cookie saving, cookie
 * clearing and redirects to the Main page. The given callback runs on every finished page and
 * every error. The two fields belong to one client and keep state between page loads, so each
 * WebView needs its own client from this method.
 */
package com.galtelix.roar.ui.webview;

import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.galtelix.roar.RoarApplication;

class WebViewComponent {

    static AppViewClient provideWebViewClient(Runnable callback) {

        return new AppViewClient() {
            // Cleared only when an /Authentication/Verify page finishes, so after one blank-page
            // load of Main, further blank pages stay put until the next Verify.
            private boolean lock = false;
            // First URL finished since the client was made or since the last /Authentication page.
            private String pendingRedirect = null;
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pendingRedirect == null) {
                    pendingRedirect = url;
                }
                // Counts the body's child nodes to detect an (almost) blank page
                String js = "var isEmpty = document.body.childNodes.length; isEmpty;";

                // The answer arrives later as a JSON string, for example "5", and is checked
                // against the url captured for this load, even if the view has moved on since.
                view.evaluateJavascript(js, value -> {
                            Log.d("WebViewClient", "onReceiveValue(" + value + ")");
                            Log.d("WebViewClient", "url(" + url + ")");
                            Log.d("WebViewClient", "**********************************");
                            // After /Authentication/Verify the site's current cookies are stored
                            // in the application and lock is released.
                            if (url.endsWith("/Authentication/Verify")) {
                                String cookies = CookieManager.getInstance().getCookie("https://patients.clinic.example/");
                                RoarApplication.APP.saveCookies(cookies);
                                lock = false;
                            }
                            // An /Authentication page wipes WebView cookies and the stored copy,
                            // and forgets pendingRedirect so the next finished URL becomes the new
                            // target.
                            if (url.endsWith("/Authentication")) {
                                CookieManager.getInstance().removeAllCookies(null);
                                CookieManager.getInstance().flush();
                                RoarApplication.APP.saveCookies("");
                                pendingRedirect = null;
                            }

                            if (url.endsWith("/Main")) {
                                // getCookies() must hold more than one entry; reaching Main then
                                // loads pendingRedirect, unless it is Main itself, which would
                                // only reload the same page.
                                if (RoarApplication.APP.getCookies().size() > 1) {
                                    if (pendingRedirect != null && !pendingRedirect.endsWith("/Main")) {
                                        view.loadUrl(pendingRedirect);
                                    }
                                }
                            }
                            // A body with two or fewer child nodes, or no body (the script then
                            // gives "null"), counts as blank. Main is then loaded at most once
                            // until lock is cleared.
                            if (("null".equals(value) || Integer.parseInt(value) <= 2) && pendingRedirect != null && !lock) {
                                view.loadUrl("https://patients.clinic.example/Main");
                                lock = true;
                            }

                        }
                );
                // Runs right after the script is queued, so the caller's callback never waits on
                // the script's answer.
                callback.run();
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                callback.run();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                callback.run();
            }
        };
    }

    private WebViewComponent() {
    }
}
