package com.galtelix.roar.youtube;

import static org.junit.Assert.assertEquals;

import com.galtelix.roar.TestBackend;
import com.galtelix.roar.network.NetworkController;
import com.galtelix.roar.network.api.roar.RoarApiController;
import com.galtelix.roar.network.api.roar.RoarRestApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YoutubeLinkExtractorControllerTest {

    @Test
    public void givesTheDirectLinkOrThePagesUrl() throws Exception {
        TestBackend.start();
        RoarRestApi api = NetworkController.getInstance().getApiController(RoarApiController.class).create(RoarRestApi.class);
        YoutubeLinkExtractorController extractor =
                new YoutubeLinkExtractorController.YoutubeLinkExtractorControllerImpl(RuntimeEnvironment.getApplication(), api);

        assertEquals("https://media.theroar.example/youtube/clinic-tour.mp4",
                extractor.extract("https://www.youtube.com/watch?v=clinic-tour"));
        assertEquals("https://www.youtube.com/watch?v=unknown",
                extractor.extract("https://www.youtube.com/watch?v=unknown"));
    }
}
