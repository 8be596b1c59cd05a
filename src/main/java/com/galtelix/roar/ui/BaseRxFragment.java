package com.galtelix.roar.ui;

import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A fragment whose streams, bound with bindUntilDestroyView(), are disposed when its view is
 * destroyed.
 */
public abstract class BaseRxFragment extends Fragment {

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    protected <T> BindTransformer<T> bindUntilDestroyView() {
        return new BindTransformer<>(mDisposables);
    }

    @Override
    public void onDestroyView() {
        mDisposables.clear();
        super.onDestroyView();
    }
}
