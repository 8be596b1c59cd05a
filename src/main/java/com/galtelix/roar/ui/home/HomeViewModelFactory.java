/*
 * Lets a ViewModelProvider build HomeViewModel, which needs a constructor argument, by passing it
 * the Schedulers given to this factory.
 */
package com.galtelix.roar.ui.home;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galtelix.roar.ui.Schedulers;

public class HomeViewModelFactory  implements ViewModelProvider.Factory {

    @NonNull
    private Schedulers mSchedulers;

    HomeViewModelFactory(@NonNull Schedulers schedulers) {
        super();
        mSchedulers = schedulers;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // This passes for HomeViewModel or any supertype, such as ViewModel.class; any other
        // class, for example HomeNavigatorViewModel, ends in the exception.
        if (modelClass.isAssignableFrom(HomeViewModel.class)) {
            return (T) new HomeViewModel(mSchedulers);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
