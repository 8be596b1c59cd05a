/*
 * Emits a single true value 1.5 seconds after viewCreated, which the splash fragment observes
 * through openHomeScreen. The timer is bound to the view model's lifetime by bindUntilCleared, and
 * postValue is used because the value arrives on a computation thread.
 */
package com.galtelix.roar.ui.splash;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtelix.roar.ui.BaseRxViewModel;
import com.galtelix.roar.ui.Schedulers;

import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

class SplashViewModel extends BaseRxViewModel {

    private final MutableLiveData<Boolean> _splashComplete = new MutableLiveData<>();
    private final LiveData<Boolean> onSplashComplete = _splashComplete;

    @NonNull
    private final Schedulers mScheduler;

    SplashViewModel(@NonNull Schedulers schedulers) {
        this.mScheduler = schedulers;
    }

    @SuppressLint("CheckResult")
    void viewCreated() {
        // Each call starts a new timer, so calling it again, for example after the view is
        // recreated, posts true again.
        Single.timer(1500, TimeUnit.MILLISECONDS, mScheduler.computation())
                .map(item -> true)
                .compose(bindUntilCleared())
                .subscribeOn(mScheduler.computation())
                .observeOn(mScheduler.computation())
                .subscribe(_splashComplete::postValue);
    }

    LiveData<Boolean> openHomeScreen(){
        return onSplashComplete;
    }

}
