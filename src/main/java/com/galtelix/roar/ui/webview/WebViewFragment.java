/*
 * Shows a web page on a toolbar screen: it restores saved cookies into the WebView, turns on
 * JavaScript and DOM storage, and loads the URL from its arguments through the view model. The
 * client from WebViewComponent reports errors to the view model and hides the progress bar on
 * errors and on finished pages. Toolbar buttons go to the host activity through Callback.
 */
package com.galtelix.roar.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.annimon.stream.Stream;
import com.galtelix.roar.R;
import com.galtelix.roar.RoarApplication;
import com.galtelix.roar.ui.BaseRxFragment;
import com.galtelix.roar.ui.views.ToolbarView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class WebViewFragment extends BaseRxFragment implements ToolbarView.OnActionClickListener {
    /**
     * Must be implemented by the host activity; onAttach casts the context to it.
     */
    interface Callback {
        void onToolbarOpenMenuClicked();

        void onToolbarOpenHomeClicked();
    }

    private Callback mCallback;

    public static WebViewFragment newInstance(@NonNull String targetUrl) {
        Bundle args = new Bundle();
        args.putString(WebViewActivity.EXTRA_TARGET_URL, targetUrl);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement Callback.
        mCallback = (Callback) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web_view_fragment, container, false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "CheckResult"})
    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        ToolbarView toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(this);
        toolbar.showAllViews();
        toolbar.showWhiteBackground();

        WebViewViewModel viewModel = ViewModelProviders
                .of(this)
                .get(WebViewViewModel.class);

        WebView webView = rootView.findViewById(R.id.web_view);

        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.acceptCookie();
        List<String> cookies = RoarApplication.APP.getCookies();
        // Each non-empty stored cookie string is set for the site's root URL, so the first request
        // already carries them.
        Stream.of(cookies).forEach(c -> {
            if (!c.isEmpty()) {
                cookieManager.setCookie("https://patients.clinic.example/", c);
            }
        });

        // With nothing stored, any cookies left in the WebView are removed, so the page starts
        // with none.
        if (!cookies.isEmpty()) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
        }

        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(true);

        View progressBar = rootView.findViewById(R.id.progress_bar);
        AppViewClient webViewClient = WebViewComponent.provideWebViewClient(() -> progressBar.setVisibility(View.GONE));
        // Subscribed before setWebViewClient, since the subjects do not replay;
        // bindUntilDestroyView bounds the subscription to the view, and each error hides the bar
        // before reaching onNetworkError.
        webViewClient
                .observable()
                .compose(bindUntilDestroyView())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(code -> progressBar.setVisibility(View.GONE))
                .subscribe(viewModel::onNetworkError, Throwable::printStackTrace);
        // Finished pages also hide the bar here, in addition to the callback passed above.
        webViewClient
                .completitionSubject()
                .compose(bindUntilDestroyView())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(finished -> progressBar.setVisibility(View.GONE), Throwable::printStackTrace);
        // Set before the target URL is posted below, so the first load already goes through this
        // client.
        webView.setWebViewClient(webViewClient);
        // Each URL the view model emits is loaded; with this fragment as lifecycle owner, the
        // observer is removed once the fragment is destroyed.
        viewModel
                .targetSubject()
                .observe(this, webView::loadUrl);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing URL argument becomes an empty string passed to loadWebPage.
            String targetUrl = arguments.getString(WebViewActivity.EXTRA_TARGET_URL, "");
            viewModel.loadWebPage(targetUrl);
        }
    }

    @Override
    public void onActionClicked() {
        // The menu button finishes the activity; the right button returns home with RESULT_OK.
        mCallback.onToolbarOpenMenuClicked();
    }

    @Override
    public void onRightClicked() {
        mCallback.onToolbarOpenHomeClicked();
    }

    @Override
    public void onCenterClicked() {
    }


}
