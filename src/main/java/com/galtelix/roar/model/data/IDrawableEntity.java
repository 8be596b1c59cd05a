/*
 * Combines texture and Transform state with tap handling for entities backed by an Android
 * Drawable.
 */
package com.galtelix.roar.model.data;

import android.graphics.drawable.Drawable;

import com.galtelix.roar.model.roar.Transform;

public interface IDrawableEntity extends ITexturableEntity<Transform>, IClickableRoarObject {
    Drawable getDrawable();
}
