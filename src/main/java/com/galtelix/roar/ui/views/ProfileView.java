/*
 * Profile panel that inflates the view_profile layout into itself as its content; each of the four
 * constructors does only this after calling the matching FrameLayout constructor, and no XML
 * attributes are read.
 */
package com.galtelix.roar.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtelix.roar.R;

public class ProfileView extends FrameLayout {

    public ProfileView(@NonNull Context context) {
        super(context);
        inflate(context);
    }

    public ProfileView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public ProfileView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    public ProfileView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context);
    }

    /**
     * Uses the static View.inflate with this as root, so the layout's views become children of the
     * frame.
     */
    private void inflate(@NonNull Context context) {
        inflate(context, R.layout.view_profile, this);
    }
}
