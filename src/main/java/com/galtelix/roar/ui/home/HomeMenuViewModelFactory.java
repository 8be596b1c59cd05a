/*
 * Builds HomeMenuViewModel for ViewModelProvider and stores the schedulers passed in by
 * HomeComponent.
 */
package com.galtelix.roar.ui.home;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galtelix.roar.ui.Schedulers;

public class HomeMenuViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    private Schedulers mSchedulers;


    HomeMenuViewModelFactory(@NonNull Schedulers schedulers) {
        this.mSchedulers = schedulers;

    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Accepts HomeMenuViewModel or any of its supertypes; for example, ViewModel.class also
        // yields a HomeMenuViewModel, and any other class throws.
        if (modelClass.isAssignableFrom(HomeMenuViewModel.class)) {
            return (T) new HomeMenuViewModel();
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
