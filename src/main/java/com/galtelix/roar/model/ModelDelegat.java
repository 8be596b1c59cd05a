/*
 * The contract behind RoarDataModel and ErrorDataModel, which combines z ordering, rotation and
 * scaling with access to content, scene and marker, touch hit handling and media control. The four
 * validation constants are the only values getValidationMode may return, as the ValidationMode
 * annotation states.
 */
package com.galtelix.roar.model;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.galtelix.roar.model.data.IClickableRoarObject;
import com.galtelix.roar.model.roar.RoarContentNew;
import com.galtelix.roar.vuforia.model.Orderable;
import com.galtelix.roar.vuforia.model.SceneDrawable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("WeakerAccess")
public interface ModelDelegat extends Orderable, Rotateable, Scaleable {
    int NOT_VALID = 0;
    int VALID_FOR_SHOWN_PRODUCT = 1;
    int VALID_FOR_SHOWN_AR = 2;
    /**
     * Its value 3 equals VALID_FOR_SHOWN_PRODUCT | VALID_FOR_SHOWN_AR.
     */
    int VALID_FOR_SHOWN_ALL = 3;

    RoarContentNew getRoarContent();
    SceneDrawable getScene();
    float[] getMarkerSize();
    @ValidationMode int getValidationMode();
    boolean isError();
    /**
     * In RoarDataModel this builds the scene, so its scene-based methods depend on it having run
     * first.
     */
    void initModel(Context context);
    void checkOnClick(int touchX, int touchY, float winCenterX, float winCenterY, @NonNull IClickableRoarObject.ActionCallback callback);
    void checkOnDoubleTap(int touchX, int touchY, float winCenterX, float winCenterY, @NonNull IClickableRoarObject.ActionCallback callback);
    void changeMediaPlayerState(boolean pause);
    void deactivate();
    String getMarkerId();
    void forceShowingWhenMarkerUnavailable();
    boolean isShowingWhenMarkerUnavailable();

    /**
     * SOURCE retention drops the annotation after compilation, so only static checks such as lint
     * enforce the allowed values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NOT_VALID, VALID_FOR_SHOWN_PRODUCT, VALID_FOR_SHOWN_AR, VALID_FOR_SHOWN_ALL})
    @interface ValidationMode {}
}
