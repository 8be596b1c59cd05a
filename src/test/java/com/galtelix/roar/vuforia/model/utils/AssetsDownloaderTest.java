/*
 * Starts an AssetsDownloader for a model archive the assets do not contain and checks that the
 * model is never filled. An anonymous Model3dObject turns fillModelData into a latch count, and
 * the test waits two seconds for a call that must not come.
 */
package com.galtelix.roar.vuforia.model.utils;

import static org.junit.Assert.assertFalse;

import com.galtelix.roar.model.roar.Transform;
import com.galtelix.roar.vuforia.model.objects.Model3dObject;
import com.galtelix.roar.vuforia.model.objects.Object3DData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AssetsDownloaderTest {

    /** The app's assets hold no chair.zip, so no model file is found. */
    @Test
    public void aModelThatFailsToLoadIsNotHandedToTheModel() throws Exception {
        CountDownLatch filled = new CountDownLatch(1);
        Model3dObject model = new Model3dObject(new Transform(), 1, 1) {
            @Override
            public void fillModelData(Object3DData data) {
                filled.countDown();
            }
        };
        new AssetsDownloader(RuntimeEnvironment.getApplication(), model, "chair.zip").startDownload();

        // await returns false when the two seconds pass with the latch still at one, which is the
        // expected outcome; a call arriving after that would go unnoticed.
        assertFalse(filled.await(2, TimeUnit.SECONDS));
    }
}
