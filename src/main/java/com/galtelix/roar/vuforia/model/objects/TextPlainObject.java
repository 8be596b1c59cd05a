/*
 * A text quad that adds nothing to ImagePlainObject and passes its Transform and AR size straight
 * through.
 */
package com.galtelix.roar.vuforia.model.objects;

import com.galtelix.roar.model.roar.Transform;

public class TextPlainObject extends ImagePlainObject {

    private static final String TAG = TextPlainObject.class.getSimpleName();


    public TextPlainObject(Transform transform, float arActualWidth, float arActualHeight) {
        super(transform, arActualWidth, arActualHeight);

    }

}
