/*
 * Shows the how-to-use screen by putting HowToUseFragment in its container and acting on the
 * fragment's two callbacks. Back finishes this activity. The home action starts HomeActivity and
 * then finishes this one.
 */
package com.galtelix.roar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.galtelix.roar.R;
import com.galtelix.roar.ui.home.HomeActivity;
import com.galtelix.roar.ui.ui.howtouse.HowToUseFragment;

/**
 * Hosts HowToUseFragment: its back action closes the screen and its right item opens home.
 */
public class HowToUseActivity extends AppCompatActivity implements HowToUseFragment.Callback {

    public static Intent getIntent(@NonNull Context context) {
        return new Intent(context, HowToUseActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_use_activity);
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, HowToUseFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onHowToUseBackpressed() {
        finish();
    }

    @Override
    public void onHowToUseOpenHomeScreen() {
        // With CLEAR_TOP, if HomeActivity is already in the task, the activities above it are
        // removed instead of a new home being stacked on top. finish() then drops this screen as
        // well.
        startActivity(HomeActivity.createIntent(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
