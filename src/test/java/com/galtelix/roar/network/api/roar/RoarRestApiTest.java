/*
 * Calls the Retrofit API interface directly against the test backend, without the intent service,
 * and checks how responses become model objects. setUp starts the backend and builds the Retrofit
 * instance from NetworkController's RoarApiController. Each test then runs its calls synchronously
 * with execute(). The tests cover a marker's full content, that content after a trip through a
 * Parcel, and the conversion of an error body for an unknown marker.
 */
package com.galtelix.roar.network.api.roar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.galtelix.roar.TestBackend;
import com.galtelix.roar.model.roar.Button;
import com.galtelix.roar.model.roar.Content;
import com.galtelix.roar.model.roar.FbLikeButton;
import com.galtelix.roar.model.roar.PhoneButton;
import com.galtelix.roar.model.roar.RoarContentNew;
import com.galtelix.roar.model.roar.UrlButton;
import com.galtelix.roar.network.NetworkController;
import com.galtelix.roar.network.model.Error;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.annotation.Annotation;

import retrofit2.Response;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class RoarRestApiTest {

    /**
     * Kept as a field because the error test needs its body converters as well as the API.
     */
    private Retrofit retrofit;
    private RoarRestApi api;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        retrofit = NetworkController.getInstance().getApiController(RoarApiController.class);
        api = retrofit.create(RoarRestApi.class);
    }

    @Test
    public void markerContentHoldsEveryEntity() throws Exception {
        // execute() runs on the test thread. body() is null on an error status, so this test
        // depends on the marker existing.
        RoarContentNew roar = api.getContentNew("clinic-poster", 29, null).execute().body();

        assertTrue(roar.isValid());
        Content content = roar.getRoar().getArContent();
        assertEquals(2, content.getVideos().size());
        assertEquals(2, content.getImages().size());
        assertEquals(1, content.getTexts().size());
        assertEquals(1, content.getModels().size());
        assertEquals(1, content.getAudios().size());
        assertEquals("/media/chair.zip", content.getModels().get(0).getData().getSrc().getDataUrl());
        // Buttons come back as their concrete subclasses. The order checked below (url, phone,
        // then like) is the order of the returned list.
        Button[] buttons = content.getButtons().toArray(new Button[0]);
        assertEquals(3, buttons.length);
        assertEquals(UrlButton.class, buttons[0].getClass());
        assertEquals(PhoneButton.class, buttons[1].getClass());
        assertEquals(FbLikeButton.class, buttons[2].getClass());

        // A second lookup by roar id instead of marker name. Only its sharing link is checked.
        RoarContentNew byRoarId = api.getContentByRoarIdWithoutRecognitions("102", 29, null).execute().body();
        assertEquals("https://www.theroar.io/r/102", byRoarId.getRoar().getSharingLink());
    }

    @Test
    public void markerContentKeepsItsFieldsThroughAParcel() throws Exception {
        RoarContentNew roar = api.getContentNew("clinic-poster", 29, null).execute().body();
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(roar, 0);
        // Rewinds to the start of the parcel; without this, readParcelable would begin after the
        // data just written.
        parcel.setDataPosition(0);

        Content content = parcel.<RoarContentNew>readParcelable(RoarContentNew.class.getClassLoader()).getRoar().getArContent();
        assertEquals(2, content.getVideos().size());
        // Checks a nested flag, not only list sizes, so a field dropped by the parcel code would
        // be caught.
        assertTrue(content.getVideos().get(0).getData().getConfig().isAutorepeat());
        assertEquals(3, content.getButtons().size());
    }

    @Test
    public void unknownMarkerGivesTheBackendsError() throws Exception {
        Response<RoarContentNew> response = api.getContentNew("no-such-marker", 29, null).execute();

        // An error status leaves body() null and puts the payload in errorBody().
        assertFalse(response.isSuccessful());
        // Uses the same Retrofit instance's converter, so the error JSON is parsed the same way
        // response bodies are. No annotations are needed to select it.
        Error error = retrofit.<Error>responseBodyConverter(Error.class, new Annotation[0])
                .convert(response.errorBody());
        assertEquals(404, error.getCode());
        assertEquals("Roar not found", error.getMessage());
    }
}
