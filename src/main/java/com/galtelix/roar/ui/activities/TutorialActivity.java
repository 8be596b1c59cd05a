package com.galtelix.roar.ui.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.galtelix.roar.ui.fragments.PermissionsFragment;
import com.galtelix.roar.ui.home.HomeActivity;
import com.galtelix.roar.utils.PreferencesUtils;

/**
 * The first launch: the permissions step. Once the user has answered the request or moves on, the
 * first launch is over and the home screen opens.
 */
public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PermissionsFragment(), PermissionsFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        openHomeScreen();
    }

    @Override
    public void onBackPressed() {
        openHomeScreen();
    }

    private void openHomeScreen() {
        PreferencesUtils.setIsFirsthLaunch(this, false);
        startActivity(HomeActivity.createIntent(this));
        finish();
    }
}
