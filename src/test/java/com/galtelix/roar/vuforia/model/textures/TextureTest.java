/*
 * Loads a video asset into a Texture and expects its state to stay STATE_NOT_DOWNLOADED, because
 * under native graphics the data decodes to no bitmap.
 */
package com.galtelix.roar.vuforia.model.textures;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Native graphics, so data that is no image decodes to no bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextureTest {

    @Test
    public void anAssetThatIsNoImageLeavesTheTextureNotDownloaded() {
        Texture texture = new Texture();
        texture.loadTextureFromApk("intro_0.mp4", RuntimeEnvironment.getApplication().getAssets());

        assertEquals(Texture.STATE_NOT_DOWNLOADED, texture.getState());
    }
}
