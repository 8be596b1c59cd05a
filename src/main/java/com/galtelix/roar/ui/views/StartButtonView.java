/*
 * Inflates the start button layout into this frame and turns each click on the frame into an item
 * on a PublishSubject. Callers subscribe through subject() rather than setting a click listener.
 */
package com.galtelix.roar.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtelix.roar.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class StartButtonView extends FrameLayout {
    /**
     * A PublishSubject passes on only clicks made after a subscriber joins; earlier clicks are
     * dropped.
     */
    private PublishSubject<Object> mClicksSubject = PublishSubject.create();

    public StartButtonView(@NonNull Context context) {
        super(context);
        inflate(context, null);
    }

    public StartButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, attrs);
    }

    public StartButtonView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, attrs);
    }

    public StartButtonView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, attrs);
    }

    private void inflate(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Calls View's static inflate with this as the root, so the layout's views become children
        // of this frame.
        inflate(context, R.layout.view_start_button, this);
        // Setting another click listener on this view would replace this one and stop emissions.
        setOnClickListener((view) -> {
            mClicksSubject.onNext(new Object());
        });
    }

    /**
     * Returned as a raw Observable; each item is a fresh plain Object that carries no data, only
     * the fact of a click.
     */
    public Observable subject() {
        return mClicksSubject;
    }
}
