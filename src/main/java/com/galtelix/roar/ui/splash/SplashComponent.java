/*
 * Builds the splash screen's dependencies by hand: the view model is scoped to the given fragment
 * and made by a factory with new schedulers, and the navigator wraps the given activity.
 */
package com.galtelix.roar.ui.splash;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.galtelix.roar.ui.SchedulersFactory;

class SplashComponent {

    static SplashViewModel provideViewModel(@NonNull Fragment fragment){
        return ViewModelProviders.of(fragment, new SplashViewModelFactory(new SchedulersFactory()))
                .get(SplashViewModel.class);
    }

    static SplashNavigator provideNavigator(@NonNull Activity activity){
        return new SplashNavigatorImpl(activity);
    }

}
