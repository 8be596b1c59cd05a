/*
 * Hosts one WebViewFragment that loads the URL from the launching intent, and acts as the
 * fragment's Callback, finishing when a toolbar button is pressed.
 */
package com.galtelix.roar.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.galtelix.roar.R;

public class WebViewActivity extends AppCompatActivity implements WebViewFragment.Callback {
    public static final String EXTRA_TARGET_URL = "extra_target_url";

    public static Intent createIntent(@NonNull Context context, @NonNull String targetUrl) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_TARGET_URL, targetUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding one again would stack a duplicate.
        if (savedInstanceState == null) {
            String targetUrl = getIntent().getStringExtra(EXTRA_TARGET_URL);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, WebViewFragment.newInstance(targetUrl))
                    .commitNow();
        }
    }

    @Override
    public void onToolbarOpenMenuClicked() {
        // Finishes without setting a result, so the caller sees RESULT_CANCELED.
        finish();
    }

    @Override
    public void onToolbarOpenHomeClicked() {
        // RESULT_OK lets the caller tell the home button apart from the menu button.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
