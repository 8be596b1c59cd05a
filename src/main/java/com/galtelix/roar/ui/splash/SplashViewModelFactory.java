/*
 * Creates SplashViewModel with the schedulers it was given, for use with ViewModelProviders; any
 * other requested class is rejected.
 */
package com.galtelix.roar.ui.splash;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galtelix.roar.ui.Schedulers;

public class SplashViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    private Schedulers mSchedulers;

    SplashViewModelFactory(@NonNull Schedulers schedulers) {
        this.mSchedulers = schedulers;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom accepts SplashViewModel or any supertype of it, such as ViewModel, so
        // the unchecked cast in the return holds for every accepted class.
        if(!modelClass.isAssignableFrom(SplashViewModel.class)){
            throw new IllegalArgumentException("Unknown ViewModel class");
        }

        return (T) new SplashViewModel(mSchedulers);
    }
}
