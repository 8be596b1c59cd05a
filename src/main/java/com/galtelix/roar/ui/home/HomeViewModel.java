/*
 * Records start-button clicks as a LiveData flag that the home screen observes; its Schedulers
 * dependency comes in through the constructor from HomeViewModelFactory.
 */
package com.galtelix.roar.ui.home;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galtelix.roar.ui.Schedulers;

class HomeViewModel extends ViewModel {
    private final MutableLiveData<Boolean> _startButtonClick = new MutableLiveData<>();
    private final LiveData<Boolean> onStartButtonClicked = _startButtonClick;

    private final MutableLiveData<Boolean> _onMenuClicked = new MutableLiveData<>();
    private final LiveData<Boolean> onMenuClicked = _onMenuClicked;

    @NonNull
    private final Schedulers mScheduler;

    HomeViewModel(@NonNull Schedulers scheduler) {
        mScheduler = scheduler;
    }

    /**
     * The argument is ignored and each call sets true again; LiveData dispatches on every
     * setValue, so observers still see repeated clicks although the value never changes.
     */
    void onStartClicked(Object o) {
        _startButtonClick.setValue(true);
    }

    LiveData<Boolean> observeStartButton() {
        return _startButtonClick;
    }
}
