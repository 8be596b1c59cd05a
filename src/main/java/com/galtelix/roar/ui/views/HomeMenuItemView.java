/*
 * Builds a home-menu entry by inflating its layout into itself, filling the title and icon from
 * the android:text and android:src XML attributes, and turning every click into an event on a
 * PublishSubject that callers reach through subject(). Each of the four constructors runs the same
 * private inflate step right after its superclass constructor.
 */
package com.galtelix.roar.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtelix.roar.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class HomeMenuItemView extends FrameLayout {

    /**
     * Emits a new Object per click; as a PublishSubject it delivers only to observers subscribed
     * at the moment of the click and replays nothing.
     */
    private PublishSubject<Object> mClicksSubject = PublishSubject.create();

    public HomeMenuItemView(@NonNull Context context) {
        super(context);
        inflate(context, null);
    }

    public HomeMenuItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, attrs);
    }

    public HomeMenuItemView(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, attrs);
    }

    public HomeMenuItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, attrs);
    }

    /**
     * Two separate one-entry TypedArrays are read, so index 0 means text in one and src in the
     * other; both are recycled once read. With no src attribute the icon view keeps whatever the
     * layout gives it.
     */
    private void inflate(@NonNull Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.view_home_menu_item, this);

        TypedArray textAttrs = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
        CharSequence text = textAttrs.getText(0);

        TypedArray srcTypedArray = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.src });
        Drawable src = srcTypedArray.getDrawable(0);

        TextView titleView = findViewById(R.id.view_home_menu_item_title);
        titleView.setText(text);
        ImageView iconView = findViewById(R.id.icon);

        if (src != null) {
            iconView.setImageDrawable(src);
        }

        textAttrs.recycle();
        srcTypedArray.recycle();

        setOnClickListener(view -> mClicksSubject.onNext(new Object()));
    }

    /**
     * The click stream; each item is a bare Object carrying no data.
     */
    public Observable subject() {
        return mClicksSubject;
    }
}
