/*
 * A horizontal-by-default LinearLayout holding one ImageView created in code. setLevel passes a
 * level to that image so a level-aware drawable on it can pick its look.
 */
package com.galtelix.roar.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class UdtMarkerQualityView extends LinearLayout {

    private ImageView mStatusView;

    public UdtMarkerQualityView(Context context) {
        this(context, null);
    }

    public UdtMarkerQualityView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UdtMarkerQualityView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStatusView = new ImageView(context);
        addView(mStatusView);
    }

    public void setLevel(int level) {
        // Only affects a drawable the image holds; the image is created without one.
        mStatusView.setImageLevel(level);
    }
}
