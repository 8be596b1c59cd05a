package com.galtelix.roar.vuforia.model.objects;

import com.galtelix.roar.model.roar.Transform;
import com.galtelix.roar.vuforia.model.textures.Texture;

/**
 * A quad showing a bitmap texture (an image, a text or a button picture).
 */
public class ImagePlainObject extends ClickablePlainObject {

    private static final String TAG = ImagePlainObject.class.getSimpleName();

    public ImagePlainObject(Transform transform, float arActualWidth, float arActualHeight) {
        super(transform, arActualWidth, arActualHeight);
    }

    /**
     * Position and size go from marker units to target units here, as in VideoPlainObject; an
     * image has one texture, so this happens once.
     */
    @Override
    public void initTexture(Texture texture, float arActualWidth, float arActualHeight) {
        mPosX *= arActualWidth;
        mPosY *= arActualHeight;

        mScaleX *= arActualWidth;
        mScaleY *= arActualHeight;

        initTexture2D(texture);
    }
}
