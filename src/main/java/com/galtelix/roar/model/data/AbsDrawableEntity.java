/*
 * Wraps an Android Drawable as a textured, clickable entity. Its Transform starts at depth 1 with
 * the drawable's intrinsic width and height, then propScale is applied with the constructor's
 * factor. The texture index is plain mutable state, and the transform object can be changed but
 * not replaced.
 */
package com.galtelix.roar.model.data;

import android.graphics.drawable.Drawable;

import com.galtelix.roar.model.roar.Transform;

public abstract class AbsDrawableEntity<E extends Drawable> implements IDrawableEntity {

    private E mDrawable;
    private Transform mTransform;
    private int mIndex;

    public AbsDrawableEntity(float scale, E d) {
        mDrawable = d;
        mTransform = new Transform();
        mTransform.setZ(1);
        mTransform.setWidth(mDrawable.getIntrinsicWidth());
        mTransform.setHeight(mDrawable.getIntrinsicHeight());
        mTransform.propScale(scale);
    }

    @Override
    public E getDrawable() {
        return mDrawable;
    }

    @Override
    public int getTextureIndex() {
        return mIndex;
    }

    @Override
    public void setTextureIndex(int index) {
        mIndex = index;
    }

    @Override
    public Transform getTransform() {
        return mTransform;
    }

    @Override
    public void setTransform(Transform transform) {
        // Replacing the transform is refused, so callers must change the object returned by
        // getTransform instead.
        throw new UnsupportedOperationException();
    }

}
