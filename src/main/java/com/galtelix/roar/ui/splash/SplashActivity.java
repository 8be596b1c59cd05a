/*
 * Shows the splash flow: on first launch it goes straight to the tutorial through the navigator,
 * otherwise it shows the splash fragment, whose completion callback sends the user to the home
 * screen. The navigator is built in onCreate and released in onDestroy.
 */
package com.galtelix.roar.ui.splash;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.galtelix.roar.R;
import com.galtelix.roar.utils.PreferencesUtils;

public class SplashActivity extends AppCompatActivity implements SplashFragment.Callback {

    @NonNull
    private SplashNavigator mNavigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        mNavigator = SplashComponent.provideNavigator(this);

        if (PreferencesUtils.isFirstLaunch(this)) {
            mNavigator.openTutorial();
        } else if(savedInstanceState == null) {
            // The fragment is added only on a fresh start; after recreation the fragment manager
            // restores the existing one, so adding again would stack a duplicate.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, SplashFragment.newInstance())
                    .commit();
        }

    }

    @Override
    public void onSplashComplete() {
        mNavigator.openHomeScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mNavigator.onDestroy();
    }
}
