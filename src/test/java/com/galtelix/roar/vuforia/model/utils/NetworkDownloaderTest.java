package com.galtelix.roar.vuforia.model.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtelix.roar.TestBackend;
import com.galtelix.roar.vuforia.model.objects.Object3DData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkDownloaderTest {

    private HttpServer mServer;
    private String mBaseUrl;

    /**
     * Serves the shipped chair.zip, and broken.zip: its first 64 bytes, which end inside
     * chair.obj's data.
     */
    @Before
    public void startServer() throws Exception {
        TestBackend.giveDeviceMemory();

        byte[] zip = Files.readAllBytes(Paths.get("stubs/backend/data/media/chair.zip"));
        byte[] broken = Arrays.copyOf(zip, 64);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/media/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith("/chair.zip") ? zip : broken;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/media/";
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void aModelsZipIsUnpackedParsedAndDelivered() throws Exception {
        Delivery delivery = download("chair.zip");

        assertNull(delivery.error);
        Object3DData data = delivery.data;
        assertEquals(8, data.getVerts().capacity() / 3);
        assertEquals(12, data.getFaces().getNumFaces());
        assertEquals(1, data.getTextureData().size());
    }

    @Test
    public void aBrokenZipReachesDeliveryFail() throws Exception {
        Delivery delivery = download("broken.zip");

        assertNotNull(delivery.error);
        assertNull(delivery.data);
    }

    /** Starts the download as Scene does and waits for the callback it reports to. */
    private Delivery download(String name) throws InterruptedException {
        Delivery delivery = new Delivery();
        new NetworkDownloader(RuntimeEnvironment.getApplication(), delivery, mBaseUrl + name).startDownload();
        assertTrue(delivery.done.await(10, TimeUnit.SECONDS));
        return delivery;
    }

    /** Kept by the test: the downloader holds its callback only weakly. */
    private static class Delivery implements IModel3dDownloader.Callback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Object3DData data;
        volatile Exception error;

        @Override
        public void deliveryResult(Object3DData modelData) {
            data = modelData;
            done.countDown();
        }

        @Override
        public void deliveryFail(Exception e) {
            error = e;
            done.countDown();
        }
    }
}
