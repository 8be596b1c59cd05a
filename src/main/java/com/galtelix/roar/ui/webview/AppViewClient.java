/*
 * Turns WebView callbacks into RxJava streams: both onReceivedError overloads push the error code
 * into one subject, and each finished page pushes a fresh marker object into another. Callers
 * reach them through observable() and completitionSubject(). These are PublishSubjects, which do
 * not replay, so only events raised after a subscription reaches it.
 */
package com.galtelix.roar.ui.webview;

import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class AppViewClient extends WebViewClient {
    private PublishSubject<Integer> mErrorCodeSubject = PublishSubject.create();
    private PublishSubject<Object> mPageFinishedSignal = PublishSubject.create();

    /**
     * Request-based overload, called on API 23 and later; only the error code of the
     * WebResourceError is passed on.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        errorHandler(error.getErrorCode());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        errorHandler(errorCode);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mPageFinishedSignal.onNext(new Object());
    }

    Observable<Integer> observable() {
        return mErrorCodeSubject;
    }

    Observable<Object> completitionSubject() {
        return mPageFinishedSignal;
    }

    private void errorHandler(int code) {
        mErrorCodeSubject.onNext(code);
    }
}
