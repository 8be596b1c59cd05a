package com.galtelix.roar.ui;

import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A view model whose streams, bound with bindUntilCleared(), are disposed when it is cleared.
 */
public abstract class BaseRxViewModel extends ViewModel {

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    protected <T> BindTransformer<T> bindUntilCleared() {
        return new BindTransformer<>(mDisposables);
    }

    @Override
    protected void onCleared() {
        mDisposables.clear();
        super.onCleared();
    }
}
