/*
 * Implements RxJava's transformer interfaces for Observable, Single and Completable so that
 * `compose(...)` can bind any of the three to a lifecycle. Each apply adds the subscription's
 * Disposable to a CompositeDisposable shared with the owner. The owner's clear() then disposes
 * every subscription added so far.
 */
package com.galtelix.roar.ui;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Puts each subscription of the stream it is composed into in a CompositeDisposable, which its
 * owner disposes when the owner ends.
 */
public class BindTransformer<T> implements ObservableTransformer<T, T>, SingleTransformer<T, T>, CompletableTransformer {

    /**
     * Belongs to the owner that created this transformer, so every transformer from the same owner
     * feeds one shared set.
     */
    private final CompositeDisposable mDisposables;

    BindTransformer(CompositeDisposable disposables) {
        mDisposables = disposables;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        // doOnSubscribe hands over the Disposable when a subscriber arrives, so each subscription
        // of the composed stream is added, not only the first.
        return upstream.doOnSubscribe(mDisposables::add);
    }

    @Override
    public SingleSource<T> apply(Single<T> upstream) {
        return upstream.doOnSubscribe(mDisposables::add);
    }

    @Override
    public CompletableSource apply(Completable upstream) {
        return upstream.doOnSubscribe(mDisposables::add);
    }
}
