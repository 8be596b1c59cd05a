package com.galtelix.roar.ui;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;

/**
 * An activity whose streams, bound with bindUntilDestroy(), are disposed when it is destroyed.
 */
public abstract class BaseRxActivity extends AppCompatActivity {

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    protected <T> BindTransformer<T> bindUntilDestroy() {
        return new BindTransformer<>(mDisposables);
    }

    @Override
    protected void onDestroy() {
        mDisposables.clear();
        super.onDestroy();
    }
}
