package com.galtelix.roar.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.galtelix.roar.model.data.IClickableRoarObject;
import com.galtelix.roar.model.roar.RoarContentNew;
import com.galtelix.roar.vuforia.model.Scene;

public class ErrorDataModel implements ModelDelegat {
    private int mErrorCode;

    private ErrorDataModel(@NonNull int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance, and it is
     * typed as the interface.
     */
    public static ModelDelegat getDelegateProxy(int error) {
        return new ErrorDataModel(error);
    }

    @Override
    public float[] getMarkerSize() {
        // A fresh zero-size array is returned on each call.
        return new float[]{0, 0};
    }

    @Override
    public float getZOrder() {
        return 0;
    }

    @Override
    public int getValidationMode() {
        return ModelDelegat.NOT_VALID;
    }

    @Override
    public RoarContentNew getRoarContent() {
        return null;
    }

    @Override
    public Scene getScene() {
        return null;
    }

    @Override
    public boolean isError() {
        // Only the code 111 reports an error; any other stored code yields false while the object
        // still reports NOT_VALID.
        return mErrorCode == 111;
    }

    @Override
    public void initModel(Context context) { }

    @Override
    public void checkOnClick(final int touchX, final int touchY, float winCenterX, float winCenterY, @NonNull IClickableRoarObject.ActionCallback callback) {
    }

    @Override
    public void checkOnDoubleTap(final int touchX, final int touchY, float winCenterX, float winCenterY, @NonNull IClickableRoarObject.ActionCallback callback) {
    }

    @Override
    public void pushBaseZOrder(float weight) { }

    @Override
    public boolean rotate(float rx, float ry, float rz) {
        return false;
    }

    @Override
    public boolean scale(float multiplyFactor) {
        return false;
    }

    @Override
    public void changeMediaPlayerState(boolean pause) { }

    @Override
    public void deactivate() { }

    @Override
    public String getMarkerId() {
        return null;
    }

    @Override
    public void forceShowingWhenMarkerUnavailable() { }

    @Override
    public boolean isShowingWhenMarkerUnavailable() {
        return false;
    }
}
