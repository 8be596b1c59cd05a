/*
 * Runs RoarDataLoader synchronously through loadInBackground against the test backend and checks
 * the ModelDelegat it returns. A marker's content must become a valid scene in which every checked
 * entity can be found and objects follow in rising Z. An all-digit id must load by roar id.
 * Refused, unknown and unreachable loads must give error models with distinct codes, which are
 * read from a private field of ErrorDataModel by reflection.
 */
package com.galtelix.roar.ui.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galtelix.roar.TestBackend;
import com.galtelix.roar.model.ErrorDataModel;
import com.galtelix.roar.model.ModelDelegat;
import com.galtelix.roar.model.roar.BaseEntity;
import com.galtelix.roar.model.roar.Content;
import com.galtelix.roar.model.roar.Video;
import com.galtelix.roar.vuforia.model.Scene;
import com.galtelix.roar.vuforia.model.objects.AbsObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoarDataLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void markerContentBecomesAValidSceneSortedByZ() throws Exception {
        TestBackend.start();
        // loadInBackground is called directly on the test thread, so its result is complete when
        // it returns.
        ModelDelegat delegate = new RoarDataLoader(context, "clinic-poster", 29).loadInBackground();

        assertEquals(ModelDelegat.VALID_FOR_SHOWN_AR, delegate.getValidationMode());
        Scene scene = (Scene) delegate.getScene();
        Content content = delegate.getRoarContent().getRoar().getArContent();
        List<BaseEntity> entities = new ArrayList<>();
        entities.add(content.getVideos().get(0));
        entities.addAll(content.getButtons());
        entities.addAll(content.getImages());
        entities.addAll(content.getTexts());
        // Each checked entity must have a scene object under its index; the uid serves as the
        // failure message, naming the entity that lacks one.
        for (BaseEntity entity : entities) {
            assertNotNull(entity.getUid(), scene.getSceneObjectByHashCode(entity.getIndex()));
        }
        // Starting below every finite Z lets the first object pass. The loop walks indices until
        // the scene throws IndexOutOfBoundsException, and each Z must be at least the one before
        // it: 0, 0, 1.5 passes, while 1, 0 fails.
        float lastZ = -Float.MAX_VALUE;
        for (int i = 0; ; i++) {
            AbsObject object;
            try {
                object = scene.getSceneObjectByIndex(i);
            } catch (IndexOutOfBoundsException end) {
                break;
            }
            assertTrue(object.getPosZ() >= lastZ);
            lastZ = object.getPosZ();
        }

        List<Video> videos = content.getVideos();
        String url = videos.get(0).getData().getSrc().getDataUrl();
        // The first video's address must point at the local backend on whatever port it took,
        // while the second keeps its external address unchanged.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/media/clinic\\.mp4"));
        assertEquals("https://media.theroar.example/youtube/clinic-tour.mp4", videos.get(1).getData().getSrc().getDataUrl());
    }

    @Test
    public void allDigitIdLoadsByRoarId() throws Exception {
        TestBackend.start();
        ModelDelegat delegate = new RoarDataLoader(context, "102", 29).loadInBackground();

        assertEquals("https://www.theroar.io/r/102", delegate.getRoarContent().getRoar().getSharingLink());
    }

    @Test
    public void refusedUnknownAndUnreachableGiveErrorModels() throws Exception {
        TestBackend.start();
        ModelDelegat refused = new RoarDataLoader(context, "private-flyer", 29).loadInBackground();
        // A refused marker gives code 111 and counts as an error. An unknown one gives 404 and is
        // NOT_VALID, but does not count as an error.
        assertEquals(111, errorCode(refused));
        assertTrue(refused.isError());

        ModelDelegat unknown = new RoarDataLoader(context, "no-such-marker", 29).loadInBackground();
        assertEquals(404, errorCode(unknown));
        assertEquals(ModelDelegat.NOT_VALID, unknown.getValidationMode());
        assertFalse(unknown.isError());

        // With the backend stopped, the load must fail with 400. The finally block starts the
        // backend again even if the assertion fails, so whatever runs later finds it up.
        TestBackend.stop();
        try {
            ModelDelegat unreachable = new RoarDataLoader(context, "clinic-poster", 29).loadInBackground();
            assertEquals(400, errorCode(unreachable));
        } finally {
            TestBackend.start();
        }
    }

    private static int errorCode(ModelDelegat model) throws Exception {
        // getInt throws IllegalArgumentException unless the delegate is an ErrorDataModel, so
        // every delegate passed here must be one.
        java.lang.reflect.Field code = ErrorDataModel.class.getDeclaredField("mErrorCode");
        code.setAccessible(true);
        return code.getInt(model);
    }
}
