/*
 * Navigates by starting the next activity from the held activity and then finishing it, so the
 * splash does not stay on the back stack.
 */
package com.galtelix.roar.ui.splash;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtelix.roar.ui.activities.MainActivity;
import com.galtelix.roar.ui.activities.TutorialActivity;
import com.galtelix.roar.ui.home.HomeActivity;

public class SplashNavigatorImpl implements SplashNavigator {

    /**
     * Nullable because onDestroy clears it, so the open methods must be called before onDestroy.
     */
    @Nullable
    private Activity mContext;

    SplashNavigatorImpl(@NonNull Activity context) {
        this.mContext = context;
    }

    @Override
    public void openHomeScreen() {
        mContext.startActivity(HomeActivity.createIntent(mContext));
        mContext.finish();
    }

    @Override
    public void openTutorial() {
        mContext.startActivity(new Intent(mContext, TutorialActivity.class));
        mContext.finish();
        // Applied right after finish so the switch to the tutorial fades instead of using the
        // default transition.
        mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void openScannerScreen() {
        mContext.startActivityForResult(MainActivity.createIntent(mContext), 1);
        mContext.finish();
    }

    @Override
    public void onDestroy() {
        this.mContext = null;
    }
}
