/*
 * Wires the home screen's ViewModels and navigator. The menu and home view models are scoped to
 * the calling fragment and built by factories that receive fresh schedulers. The navigator view
 * model is scoped to the activity and is shared with HomeActivity. Each provideNavigator call
 * makes a new navigator bound to the given activity.
 */
package com.galtelix.roar.ui.home;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.galtelix.roar.ui.SchedulersFactory;

class HomeComponent {

  static HomeMenuViewModel provideMenuViewModel(@NonNull Fragment fragment) {
    HomeMenuViewModelFactory factory = new HomeMenuViewModelFactory(SchedulersFactory.newInstance());
    return ViewModelProviders.of(fragment, factory).get(HomeMenuViewModel.class);
  }

  static HomeViewModel provideHomeViewModel(@NonNull Fragment fragment) {
    HomeViewModelFactory factory = new HomeViewModelFactory(SchedulersFactory.newInstance());
    return ViewModelProviders.of(fragment, factory).get(HomeViewModel.class);
  }

  static HomeNavigator provideNavigator(@NonNull FragmentActivity activity) {
    return new HomeNavigatorImpl(activity);
  }

  static HomeNavigatorViewModel provideNavigatorViewModel(@NonNull FragmentActivity activity) {
    // Uses the default factory, which needs a no-argument constructor.
    return ViewModelProviders.of(activity).get(HomeNavigatorViewModel.class);
  }
}
