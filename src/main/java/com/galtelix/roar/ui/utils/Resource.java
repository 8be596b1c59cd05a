/*
 * Immutable holder of a load result in one of three states: loading, success with data, or error
 * with a throwable. The private constructor leaves the static factories as the only way to build
 * one, and each factory pairs a state with its payload. The data and error getters check that
 * pairing and throw IllegalStateException on a mismatch, so callers should branch on state first.
 */
package com.galtelix.roar.ui.utils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Resource<T> {

    public final static int STATE_LOADING = 0;
    public final static int STATE_ERROR = -1;
    public final static int STATE_SUCCESS = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_LOADING, STATE_SUCCESS, STATE_ERROR})
    public @interface State{}

    @NonNull
    public static <T> Resource<T> loading(){
        return new Resource<>(STATE_LOADING, null, null);
    }

    @NonNull
    public static <T> Resource<T> data(@NonNull T data){
        return new Resource<>(STATE_SUCCESS, data, null);
    }

    @NonNull
    public static <T> Resource<T> error(@NonNull Throwable throwable){
        return new Resource<>(STATE_ERROR, null, throwable);
    }

    @State
    private final int mState;
    @Nullable
    private final T mData;
    @Nullable
    private final Throwable mThrowable;

    private Resource (@State int state, @Nullable T data, @Nullable Throwable throwable){
        this.mState = state;
        this.mData = data;
        this.mThrowable = throwable;
    }

    @State
    public int state() {
        return mState;
    }

    @NonNull
    public T data() throws IllegalStateException {
        // Calling data on a loading or error resource throws instead of returning null.
        if(mState != STATE_SUCCESS) {
            throw new IllegalStateException("Should available only for state=STATE_SUCCESS");
        }

        // Covers a success built with null data, which the @NonNull parameter only warns about.
        if(mData == null) {
            throw new IllegalStateException("Shouldn't be null for state=STATE_SUCCESS");
        }

        return mData;
    }

    @NonNull
    public Throwable error () throws IllegalStateException {
        // Calling error on a loading or success resource throws instead of returning null.
        if(mState != STATE_ERROR) {
            throw new IllegalStateException("Should be state=STATE_ERROR");
        }

        if(mThrowable == null) {
            throw new IllegalStateException("Shouldn't be null for state=STATE_ERROR");
        }

        return mThrowable;
    }

    @Override
    public String toString() {

        // Null parts are left out; e.g. a loading resource prints "Resource : { state=0 }".
        StringBuilder builder = new StringBuilder("Resource : { ")
                .append("state=").append(mState)
                .append(mData != null ? ", data=" + mData : "")
                .append(mThrowable != null ? ", throwable=" + mThrowable : "")
                .append(" }");

        return builder.toString();
    }
}
