/*
 * Inflates the toolbar layout and makes itself the click handler for the menu button, the logo and
 * the right icon container. onClick routes each click by view id to an OnActionClickListener,
 * which must be set before any click or onClick throws. A menu click first swaps the burger and
 * close icons through toggleState, so getState() already reflects the new state when the listener
 * runs. The show methods reveal the right item and the logo, and showWhiteBackground recolours the
 * container.
 */
package com.galtelix.roar.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galtelix.roar.R;

/**
 * Custom toolbar view
 **/
public class ToolbarView extends FrameLayout implements View.OnClickListener {

    /**
     * Required; onClick throws while this is null.
     */
    private OnActionClickListener mCallback;
    private View mMenuButton;
    private View mLogoView;
    private View mRightImage;
    private ImageView mMenuDefaultImageView;
    private ImageView mMenuOpenedImageView;
    private View mContainer;
    /**
     * True while the burger icon is shown. toggleState switches to the close icon and sets
     * this to false.
     */
    private boolean mMenuToggled = true;

    public ToolbarView(@NonNull Context context) {
        super(context);
        inflate(context);
    }

    public ToolbarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public ToolbarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    public ToolbarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context);
    }

    public void setOnActionClickListener(@NonNull final OnActionClickListener listener) {
        mCallback = listener;
    }

    private void inflate(@NonNull Context context) {
        inflate(context, R.layout.view_toolbar, this);

        mMenuButton = findViewById(R.id.toolbar_menu);
        // Starts invisible, and none of this class's methods make it visible again.
        mMenuButton.setVisibility(INVISIBLE);
        mMenuButton.setOnClickListener(this);
        mLogoView = findViewById(R.id.toolbar_logo_icon);
        mLogoView.setOnClickListener(this);
        mRightImage = findViewById(R.id.toolbar_right_icon_container);
        mRightImage.setOnClickListener(this);
        mMenuDefaultImageView = findViewById(R.id.toolbar_burger);
        mMenuOpenedImageView = findViewById(R.id.toolbar_close);
        // Used only by showWhiteBackground to change the background colour.
        mContainer = findViewById(R.id.toolbar_container);
    }

    @Override public void onClick(View v) {
        if (mCallback == null) {
            throw new RuntimeException("OnActionClickListener wasn't added before");
        }
        switch (v.getId()) {
            case R.id.toolbar_logo_icon: {
                mCallback.onCenterClicked();
                break;
            }
            case R.id.toolbar_menu: {
                // Toggling before the callback lets the listener read the new state. Starting from
                // true, the first click leaves getState() false.
                toggleState();
                mCallback.onActionClicked();
                break;
            }
            case R.id.toolbar_right_icon_container: {
                mCallback.onRightClicked();
                break;
            }
            default:
                break;
        }
    }

    public void showAllViews() {
        // Leaves out the menu button, which stays in whatever visibility it already has.
        View[] views = new View[]{
            mRightImage,
            mLogoView
        };
        for (View view : views) {
            view.setVisibility(VISIBLE);
        }
    }

    public void showRightItem() {
        mRightImage.setVisibility(VISIBLE);
    }

    /**
     * Swaps between the burger and close icons and flips the state.
     */
    public void toggleState() {
        if (mMenuToggled) {
            mMenuDefaultImageView.setVisibility(GONE);
            mMenuOpenedImageView.setVisibility(VISIBLE);
        } else {
            mMenuDefaultImageView.setVisibility(VISIBLE);
            mMenuOpenedImageView.setVisibility(GONE);
        }
        mMenuToggled = !mMenuToggled;
    }

    /**
     * True while the burger icon is shown and false while the close icon is shown.
     */
    public boolean getState() {
        return mMenuToggled;
    }

    public void showWhiteBackground() {
        mContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    public interface OnActionClickListener {
        void onActionClicked();

        void onCenterClicked();

        void onRightClicked();
    }
}
